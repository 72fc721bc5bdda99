/*
 * Holds a photo's eight adjust values in public fields. The named getters and setters only
 * translate between the adjust names and the bounds fields. isDefault is true only when all eight
 * equal their starting values; for example, a lightness of 151 alone makes it false.
 */
package unnamed;

/**
 * The eight adjust values of a photo. The four main ones are kept under the bounds names the menu
 * passes on: left = lightness (0..300, default 150), right = contrast (0..200, 100), top =
 * saturation (0..200, 100), bottom = hue (0..360, 180). Warmth, fade, grain and vignette run
 * -100..100 around 0.
 */
public class LayoutBounds {
    /**
     * These field defaults must stay equal to the values isDefault compares against.
     */
    public int left = 150;
    public int top = 100;
    public int right = 100;
    public int bottom = 180;
    public int warmth;
    public int fade;
    public int grain;
    public int vignette;

    public int getLightness() {
        return left;
    }

    public int getContrast() {
        return right;
    }

    public int getSaturation() {
        return top;
    }

    public int getHue() {
        return bottom;
    }

    public void setLightness(int lightness) {
        left = lightness;
    }

    public void setContrast(int contrast) {
        right = contrast;
    }

    public void setSaturation(int saturation) {
        top = saturation;
    }

    public void setHue(int hue) {
        bottom = hue;
    }

    public boolean isDefault() {
        return left == 150 && top == 100 && right == 100 && bottom == 180
                && warmth == 0 && fade == 0 && grain == 0 && vignette == 0;
    }
}
