/*
 * Throws a NullPointerException with the given message when the value is null, and otherwise
 * returns the value unchanged for inline use.
 */
package unnamed;

/**
 * Null check for provided values: the message is the whole text of the exception.
 */
public final class Preconditions {

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
