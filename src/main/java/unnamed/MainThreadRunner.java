/*
 * Runs resources on the main thread. A resource submitted while no other is running executes at
 * once; one submitted while another is running is posted to a main-looper handler and runs later.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainThreadRunner {

    private final Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback());
    private boolean running;

    public void submit(Resource<?> resource) {
        ThreadUtils.assertMainThread();
        // A submit made from inside a running execute is queued as message 1 instead of nesting a
        // second execute.
        if (running) {
            handler.obtainMessage(1, resource).sendToTarget();
        } else {
            running = true;
            resource.execute();
            running = false;
        }
    }

    /**
     * Handles only what == 1; any other code returns false so the handler treats it as unhandled.
     */
    private static class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                Resource<?> resource = (Resource<?>) message.obj;
                resource.execute();
                return true;
            } else {
                return false;
            }
        }
    }
}
