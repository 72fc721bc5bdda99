package unnamed;

/**
 * Type of the providers that EmptyProviders keeps an empty array of.
 */
public interface DependencyProvider<T> {
}
