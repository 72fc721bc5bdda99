package unnamed;

/**
 * A response handed to a ResponseInterceptor.
 */
public interface HttpResponse {
}
