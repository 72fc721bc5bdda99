/*
 * Abstract response body that exposes its content type, its length and a readable source.
 */
package unnamed;

public abstract class HttpResponseBody {

    public abstract ContentType contentType();

    public abstract long contentLength();

    public abstract BufferedInput source();
}
