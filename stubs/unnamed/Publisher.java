package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the ad-measurement SDK's session publisher (ad SDK, not rebuilt): the real one
 * passes these to a measurement script; this one keeps the trackers and the last values.
 */
public class Publisher {

    private final List<AdSessionTracker> listeners = new ArrayList<>();
    private String lastResult;
    private long lastResultTime;
    private Date lastTimestamp;

    public void addListener(AdSessionTracker tracker) {
        listeners.add(tracker);
    }

    public void deliver(String result, long timestamp) {
        lastResult = result;
        lastResultTime = timestamp;
    }

    public void publishTimestamp(Date timestamp) {
        lastTimestamp = timestamp;
    }
}
