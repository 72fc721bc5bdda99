/*
 * Wraps an AdSessionImpl in a tracker that create registers as a listener on the session's
 * publisher, after checking that the session is non-null, of the expected implementation and
 * initialized. Callers use start and then finish; finish first tries to activate an inactive
 * session and ends it only if it is active afterwards.
 */
package unnamed;

public final class AdSessionTracker {

    private final AdSessionImpl adSession;

    private AdSessionTracker(AdSessionImpl adSession) {
        this.adSession = adSession;
    }

    public static AdSessionTracker create(AdSessionInterface adSession) {
        // The cast comes before the null check, but casting null succeeds in Java, so
        // requireNotNull still sees the null and reports it.
        AdSessionImpl adSessionImpl = (AdSessionImpl) adSession;
        AdSessionChecks.requireNotNull(adSession, "AdSession is null");
        AdSessionChecks.validateImplementation(adSessionImpl);
        AdSessionChecks.checkInitialized(adSessionImpl);

        AdSessionTracker tracker = new AdSessionTracker(adSessionImpl);

        Publisher publisher = adSessionImpl.getPublisher();
        publisher.addListener(tracker);
        return tracker;
    }

    public void finish() {
        AdSessionChecks.checkInitialized(adSession);
        AdSessionChecks.checkNotFinished(adSession);

        if (!adSession.isActive()) {
            try {
                adSession.activate();
            } catch (Exception e) {

            }
        }

        if (adSession.isActive()) {
            adSession.finishSession();
        }
    }

    public void start() {
        AdSessionChecks.checkNotStarted(adSession);
        AdSessionChecks.checkNotFinished(adSession);
        adSession.startSession();
    }


}
