/*
 * Passes the sample spacing given at construction straight to BlurSampleFilter, adding no
 * behaviour of its own.
 */
package unnamed;

/**
 * The wide blur of GpuBlurFilterGroup: the 3x3 average spread blurSize pixels apart.
 */
public class BlurSizeFilter extends BlurSampleFilter {
    public BlurSizeFilter(float blurSize) {
        super(blurSize);
    }
}
