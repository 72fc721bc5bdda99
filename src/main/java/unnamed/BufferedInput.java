package unnamed;

/**
 * The source a response body is read from.
 */
public interface BufferedInput {
}
