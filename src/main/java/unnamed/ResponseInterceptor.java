/*
 * Computes a follow-up request from a response, with null meaning there is none. NONE is the
 * holder's singleton, EMPTY always answers null, and DEFAULT is a DefaultInterceptor.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * Produces a follow-up request for a response, or {@code null} if there is none.
 */
public interface ResponseInterceptor {

    final class NullHolder {
        static final NullHolder INSTANCE = new NullHolder();

        private NullHolder() {
        }

        private static final class NullInterceptor implements ResponseInterceptor {
            public NullInterceptor() {
            }

            @Override
            public HttpRequest intercept(NetworkRoute chain, HttpResponse response) {
                // Rejects a null response with an exception; the chain is not checked and is
                // ignored.
                Intrinsics.checkNotNullParameter(response, "response");
                return null;
            }
        }
    }

    NullHolder NONE = NullHolder.INSTANCE;
    ResponseInterceptor EMPTY = new NullHolder.NullInterceptor();
    ResponseInterceptor DEFAULT = new DefaultInterceptor(null, 1, null);

    HttpRequest intercept(NetworkRoute chain, HttpResponse response);
}
