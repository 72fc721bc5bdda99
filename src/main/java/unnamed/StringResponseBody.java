/*
 * Response body that holds a content type string, a length and a BufferedInput source. contentType
 * parses the string again on each call and returns null when no type was given. A null source is
 * rejected at construction.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class StringResponseBody extends HttpResponseBody {

    private final String contentTypeString;
    private final long contentLength;
    private final BufferedInput source;

    public StringResponseBody(String contentTypeString, final long contentLength, final BufferedInput source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.contentTypeString = contentTypeString;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public ContentType contentType() {
        return contentTypeString == null ? null : ContentType.Companion.parse(contentTypeString);
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public BufferedInput source() {
        return source;
    }
}
