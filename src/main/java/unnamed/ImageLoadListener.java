package unnamed;

/**
 * Receives the outcome of an image load request.
 *
 * @param <T> The type of model being used to load the image.
 * @param <R> The type of resource that is loaded.
 */
public interface ImageLoadListener<T, R> {

    /**
     * @param e 异常
     * @param model
     * @param target
     * @param isFirstResource 是否首次
     * @return boolean
     */
    boolean onLoadFailed(Exception e, T model, LoadTarget<R> target, boolean isFirstResource);

    /**
     * @param resource        The loaded resource.
     * @param model           The model representing the resource.
     * @param target          The target of the load.
     * @param isFirstResource whether this is the first resource to be loaded.
     * @return {@code true} if the listener has handled updating the target, and {@code false} otherwise.
     */
    boolean onResourceReady(R resource, T model, LoadTarget<R> target, boolean isFirstResource, boolean fileCache);
}
