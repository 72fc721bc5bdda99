/*
 * Stores the style integer; apply has no other effect.
 */
package unnamed;

/**
 * Keeps the style last applied; the call names no view to apply it to.
 */
public class StyleApplier {

    private int style;

    public void apply(int style) {
        this.style = style;
    }
}
