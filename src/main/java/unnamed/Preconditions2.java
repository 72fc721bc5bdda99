package unnamed;

/**
 * Null check for parameters: the exception names the parameter.
 */
public final class Preconditions2 {

    public static void checkNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }
}
