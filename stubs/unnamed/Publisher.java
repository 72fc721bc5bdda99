package unnamed;

import java.util.Date;

/**
 * Stand-in for the ad-measurement SDK's session publisher (ad SDK, not rebuilt): the real one
 * passes these to a measurement script; this one drops them.
 */
public class Publisher {

    public void addListener(AdSessionTracker tracker) {
    }

    public void deliver(String result, long timestamp) {
    }

    public void publishTimestamp(Date timestamp) {
    }
}
