package unnamed;

/**
 * The route a response came over, handed to a ResponseInterceptor.
 */
public interface NetworkRoute {
}
