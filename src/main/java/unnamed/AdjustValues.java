/*
 * Gives the LayoutBounds fields their adjust names; the constructor stores lightness, saturation,
 * contrast and hue in left, top, right and bottom.
 */
package unnamed;

/**
 * The adjust values as the edit screens name them; all state lives in LayoutBounds.
 */
public class AdjustValues extends LayoutBounds {
    public AdjustValues() {
    }

    /**
     * The other four values go into the inherited fields of the same name.
     */
    public AdjustValues(int lightness, int saturation, int contrast, int hue, int warmth, int fade, int vignette, int grain) {
        left = lightness;
        top = saturation;
        right = contrast;
        bottom = hue;
        this.warmth = warmth;
        this.fade = fade;
        this.vignette = vignette;
        this.grain = grain;
    }
}
