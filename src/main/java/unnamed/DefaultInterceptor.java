/*
 * Ignores the route and the response it is given and returns null on every call, so no follow-up
 * request is produced.
 */
package unnamed;

/**
 * The default interceptor. It would answer an authentication challenge with credentials, which
 * nothing here has, so it gives no follow-up request. The constructor takes a lookup, a mask of the
 * arguments left to their defaults and a marker; none is kept.
 */
public class DefaultInterceptor implements ResponseInterceptor {

    public DefaultInterceptor(Object lookup, int defaults, Object marker) {
    }

    @Override
    public HttpRequest intercept(NetworkRoute chain, HttpResponse response) {
        return null;
    }
}
