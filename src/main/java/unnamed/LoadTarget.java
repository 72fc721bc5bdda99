package unnamed;

/**
 * What an image load is shown in (see ImageLoadListener).
 */
public interface LoadTarget<R> {
}
