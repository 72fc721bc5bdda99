package unnamed;

/**
 * Stand-in for the ad-measurement SDK's argument and state checks (ad SDK, not rebuilt).
 */
public final class AdSessionChecks {

    public static void requireNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The caller's cast already ensures the session is this SDK's own.
     */
    public static void validateImplementation(AdSessionImpl session) {
    }

    /**
     * The stand-in SDK needs no initialization.
     */
    public static void checkInitialized(AdSessionImpl session) {
    }

    public static void checkNotFinished(AdSessionImpl session) {
        if (session.isFinished()) {
            throw new IllegalStateException("AdSession is finished");
        }
    }

    public static void checkNotStarted(AdSessionImpl session) {
        if (session.isStarted()) {
            throw new IllegalStateException("AdSession is started");
        }
    }
}
