package unnamed;

/**
 * The encoding an ImageRequest names for its payload.
 */
public interface PayloadEncoding {
}
