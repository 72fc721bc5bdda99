/*
 * A single Robolectric run that grants storage, seeds the Pictures folder, resolves and builds the
 * launcher activity, then draws its decor view into a bitmap. Native graphics mode makes drawing
 * produce real pixels. The qualifiers fix a 360 by 640 dp screen at hdpi, 1.5 pixels per dp, so
 * the image comes out about 540 by 960. The file is named after the activity, so a rerun
 * overwrites it.
 */
package com.lanlavo.collage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The start command (see README): boots the app under Robolectric from the manifest's launcher,
 * with storage granted and photos in the device's Pictures folder (those of -Dphotos=FOLDER, else
 * a few generated ones), writes a PNG of the screen to target/screens/ and prints the activity
 * showing. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the media permission and the older storage pair are granted, so the start does not
        // stop at a request, whichever of them the app checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        placePhotos(System.getProperty("photos"));

        // Restricting the query to this package finds the manifest's launcher, and setClassName
        // makes the intent explicit. With no launcher declared, info is null and the start fails.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // Idling runs the work posted during setup, so the drawing shows the settled screen.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Showing: " + activity.getClass().getName() + " (screen: " + png.getAbsolutePath() + ")");
    }

    /** Copies the images of folder (or writes four plain ones) into Pictures/&lt;folder name&gt;. */
    private static void placePhotos(String folder) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // listFiles returns null when the property is unset or the path is not a directory, and
        // both cases fall back to the generated 64 by 48 images in Pictures/Samples.
        File[] files = folder == null ? null : new File(folder).listFiles();
        File target = new File(pictures, files == null ? "Samples" : new File(folder).getName());
        target.mkdirs();
        if (files == null) {
            int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
            for (int i = 0; i < colors.length; i++) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(colors[i]);
                OutputStream out = new FileOutputStream(new File(target, "sample" + i + ".png"));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            return;
        }
        byte[] buffer = new byte[65536];
        for (File file : files) {
            // Only regular files are copied; subfolders are skipped, not descended into.
            if (!file.isFile()) {
                continue;
            }
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(new File(target, file.getName()));
            // Copies up to 64 KiB per read until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        }
    }
}
