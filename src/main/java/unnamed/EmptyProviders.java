/*
 * Holds one shared zero-length array of dependency providers for reuse.
 */
package unnamed;

public final class EmptyProviders {
    public static final DependencyProvider<?>[] EMPTY_ARRAY = {};
}
