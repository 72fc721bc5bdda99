package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.lanlavo.collage.activities.CollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditorfree.photoeditorpro.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScratchTest {
    @Test
    public void saveWithText() throws Exception {
        CollageActivity activity = EditorMenuTest.openEditor(0, 2);
        EditorMenuTest.click(activity, R.id.dp);
        ((android.widget.EditText) activity.findViewById(R.id.editor_input)).setText("Hello");
        TextSticker t = (TextSticker) activity.getCollageLayout().getSelectedItem();
        t.setTextColor(0xFF1E88E5);
        System.out.println("DBG center " + t.getCenter()[0] + "," + t.getCenter()[1] + " pv " + activity.getCollageLayout().getWidth());
        EditorMenuTest.click(activity, R.id.dd);
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("DBG next " + next + " extras " + (next == null ? null : next.getExtras()));
        if (next != null) {
            for (String k : next.getExtras().keySet()) System.out.println("DBG " + k + "=" + next.getExtras().get(k));
        }
    }
}
