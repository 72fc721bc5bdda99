package unnamed;

/**
 * A request; ResponseInterceptor returns one as the follow-up of a response.
 */
public interface HttpRequest {
}
