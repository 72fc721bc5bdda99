package unnamed;

/**
 * Stand-in for the ad-measurement SDK's ad session (ad SDK, not rebuilt). It keeps the started,
 * active and finished flags, and is listed in TaskManager from start to finish. Its one Publisher
 * takes the trackers, the results and the timestamps that the real session sends to its script.
 */
public class AdSessionImpl implements AdSessionInterface {

    private final String keyword;
    private final Publisher publisher = new Publisher();
    private boolean started;
    private boolean active;
    private boolean finished;

    public AdSessionImpl(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public Publisher getResultSink() {
        return publisher;
    }

    public Publisher getSessionPublisher() {
        return publisher;
    }

    public void startSession() {
        started = true;
        TaskManager.getInstance().add(this);
    }

    /**
     * Only a started session can be activated.
     */
    public void activate() {
        if (!started) {
            throw new IllegalStateException("AdSession is not started");
        }
        active = true;
    }

    public void finishSession() {
        finished = true;
        active = false;
        TaskManager.getInstance().remove(this);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFinished() {
        return finished;
    }
}
