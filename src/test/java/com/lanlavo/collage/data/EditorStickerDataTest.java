/*
 * Runs two unrelated checks under Robolectric. A StickerData sent through a Parcel and back via
 * CREATOR must keep every field, its map entry included. A Triangle laid out at 40 by 20 must
 * paint a shape that points down. Native graphics mode makes drawing write real pixels into the
 * bitmap.
 */
package com.lanlavo.collage.data;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.view.View;

import com.lanlavo.base.view.Triangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The sticker record survives a parcel; the pointer triangle draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickerDataTest {

    @Test
    public void stickerDataParcelRoundTrip() {
        StickerData data = new StickerData();
        data.label = "heart";
        data.order = 3;
        // The top bit is set, so as an int this value is negative and must come back unchanged.
        data.color = 0xFF00FF00;
        data.attributes.put("shape", "round");
        data.imagePath = "/stickers/heart.png";
        data.category = "love";
        data.type = 7;
        // This value is beyond the int range, so it only survives if it is written and read as a
        // long.
        data.timestamp = 1234567890123L;
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Writing left the position at the end; reading starts from the current position, so it
        // must be rewound first.
        parcel.setDataPosition(0);
        StickerData copy = StickerData.CREATOR.createFromParcel(parcel);
        assertEquals("heart", copy.label);
        assertEquals(3, copy.order);
        assertEquals(0xFF00FF00, copy.color);
        assertEquals("round", copy.attributes.get("shape"));
        assertEquals("/stickers/heart.png", copy.imagePath);
        assertEquals("love", copy.category);
        assertEquals(7, copy.type);
        assertEquals(1234567890123L, copy.timestamp);
        // Equal size and position mean the reader consumed exactly the bytes the writer produced,
        // so a field written but not read back fails here.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void triangleFillsTheOfferedSizePointingDown() {
        Triangle triangle = new Triangle(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        triangle.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        triangle.layout(0, 0, 40, 20);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        triangle.draw(new Canvas(bitmap));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(20, 1));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(20, 17));
        // Both bottom corners stay transparent (0), so the wide edge is at the top and the point
        // is at the bottom.
        assertEquals(0, bitmap.getPixel(2, 18));
        assertEquals(0, bitmap.getPixel(37, 18));
    }
}
