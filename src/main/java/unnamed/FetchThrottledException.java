/*
 * Fetch failure that records how many milliseconds to wait before retrying; the one-argument
 * constructor supplies a default message.
 */
package unnamed;

public class FetchThrottledException extends FetchException {

    private final long retryAfterMillis;

    public FetchThrottledException(long retryAfterMillis) {
        this("Fetch was throttled.", retryAfterMillis);
    }

    public FetchThrottledException(String message, long retryAfterMillis) {
        super(message);
        this.retryAfterMillis = retryAfterMillis;
    }
}
