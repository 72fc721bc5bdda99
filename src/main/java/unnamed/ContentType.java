/*
 * Wraps a media-type string that has passed a shape check. The Companion's parse returns null when
 * the check fails, and toString gives the text back unchanged, including any surrounding spaces.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * A media type such as "text/plain; charset=utf-8".
 */
public final class ContentType {

    public static final Companion Companion = new Companion();

    /**
     * The whole string must match: "text/plain; charset=utf-8" passes, while "text" and
     * "text/plain extra" fail. Nothing after the ";" is checked.
     */
    private static final Pattern TYPE = Pattern.compile("\\s*[\\w!#$&^.+-]+/[\\w!#$&^.+-]+\\s*(;.*)?");

    private final String text;

    private ContentType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Returns null if the text is not "type/subtype", optionally followed by ";parameters".
         */
        public ContentType parse(String text) {
            return TYPE.matcher(text).matches() ? new ContentType(text) : null;
        }
    }
}
