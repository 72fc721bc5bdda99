/*
 * Narrows javax.inject.Provider to a typed interface that adds no methods.
 */
package unnamed;

import javax.inject.Provider;

public interface TypedProvider<T> extends Provider<T> {}
