/*
 * Keeps one process-wide timestamp that only moves forward and publishes each advance to every
 * session from TaskManager. initialize must run once with a Context before anything is published;
 * it starts the device state provider and registers this tracker as its listener. The timestamp
 * advances when power-save mode switches on or when updateTimestamp is called, and getTimestamp
 * hands out a copy.
 */
package unnamed;

import android.content.Context;

import java.util.Date;

public class TimestampTracker implements DeviceStateProvider.Listener {
    protected Clock    clock;
    private   Date   timestamp;
    private   DeviceStateProvider    provider;
    private   boolean initialized;
    private   boolean powerSaveEnabled;
    private static TimestampTracker instance = new TimestampTracker(new DeviceStateProvider());

    private TimestampTracker(DeviceStateProvider provider) {
        this.clock = new Clock();
        this.provider = provider;
    }

    public static TimestampTracker getInstance() {
        return instance;
    }

    private void notifyTimestampChanged() {
        // Nothing is published before initialize or before the first timestamp exists.
        if (this.initialized && this.timestamp != null) {
            for (AdSessionImpl session : TaskManager.getInstance().getSessions()) {
                session.getSessionPublisher().publishTimestamp(this.getTimestamp());
            }
        }

    }

    @Override
    public void onPowerSaveModeChanged(boolean enabled) {
        // Only an off-to-on switch updates; repeated reports of enabled do nothing.
        if (!this.powerSaveEnabled && enabled) {
            this.updateTimestamp();
        }

        this.powerSaveEnabled = enabled;
    }

    public void initialize(Context context) {
        if (!this.initialized) {
            this.provider.init(context);
            this.provider.setListener(this);
            this.provider.start();
            this.powerSaveEnabled = this.provider.isPowerSaveMode();
            this.initialized = true;
        }

    }

    public Date getTimestamp() {
        return this.timestamp != null ? (Date) this.timestamp.clone() : null;
    }

    public void updateTimestamp() {
        Date nextTimestamp = this.clock.now();
        // A reading not later than the stored one, such as after a clock set back, is ignored.
        if (this.timestamp == null || nextTimestamp.after(this.timestamp)) {
            this.timestamp = nextTimestamp;
            this.notifyTimestampChanged();
        }

    }
}
