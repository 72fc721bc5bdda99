/*
 * Shows a short toast only while the referenced context is still alive; a collected context shows
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtil {

    public static void show(WeakReference<? extends Context> ref, String message) {
        Context context = ref.get();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
