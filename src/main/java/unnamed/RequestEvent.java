/*
 * Wraps an ImageRequest payload, which getData returns as type T.
 */
package unnamed;

/**
 * An event whose data is the payload of an ImageRequest.
 */
public interface RequestEvent<T> {

    T getData();
}
