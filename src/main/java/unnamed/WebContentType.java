/*
 * Three web content kinds whose toString gives the lowercase label, so NATIVE prints "native".
 */
package unnamed;

public enum WebContentType {
    HTML("html"),
    NATIVE("native"),
    JAVASCRIPT("javascript");

    private final String label;

    private WebContentType(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
