/*
 * Watches power saving. init keeps the application context, and start registers a receiver for the
 * power-save change broadcast. Each broadcast reads the current mode and passes it to the
 * listener. init must run before start and isPowerSaveMode, since context is null until then.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Watches the power-save mode and tells its listener each time it changes.
 */
public class DeviceStateProvider {

    public interface Listener {
        void onPowerSaveModeChanged(boolean enabled);
    }

    private Context context;
    private Listener listener;

    public void init(Context context) {
        // The application context is kept, so the receiver registered on it is tied to the app
        // rather than to an activity.
        this.context = context.getApplicationContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        // The receiver is not kept, so it cannot be unregistered here, and calling start twice
        // delivers each change twice.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The listener may be set after start; changes that arrive before then are
                // dropped.
                if (listener != null) {
                    // The mode is read again from PowerManager rather than from the intent.
                    listener.onPowerSaveModeChanged(isPowerSaveMode());
                }
            }
        }, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    public boolean isPowerSaveMode() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
