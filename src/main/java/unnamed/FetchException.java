/*
 * A checked exception carrying only a message, so callers must handle or declare it.
 */
package unnamed;

/**
 * A fetch that failed.
 */
public class FetchException extends Exception {

    public FetchException(String message) {
        super(message);
    }
}
