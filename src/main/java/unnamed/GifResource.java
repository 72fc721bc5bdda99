package unnamed;

/**
 * The animated-image content an ImageResourceWrapper can hold.
 */
public interface GifResource {
}
