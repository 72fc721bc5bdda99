/*
 * Builds a GPUImage filter group that runs four blur stages in a fixed order: source, sample, size
 * and blend. The blur size scales with the image's shorter side.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class GpuBlurFilterGroup extends GPUImageFilterGroup {

    private static float computeBlurSize(final int width, final int height) {
        // If either side is -1, the default size of 2 is used.
        if (width == -1 || height == -1) {
            return 2f; // default
        }
        // The size scales with the shorter side and has a floor of 1: 1280x720 gives 2*720/640 =
        // 2.25, while 320x240 gives 0.75, which is raised to 1.
        float blurSize = 2f * Math.min(width, height) / 640f;
        if (blurSize < 1) {
            blurSize = 1;
        }
        new StringBuilder()
                .append("width*height=")
                .append(width).append("*").append(height)
                .append(", blurSize = ").append(blurSize);
        return blurSize;
    }

    private static List<GPUImageFilter> createFilterList(final int width, final int height, final boolean isFaceBlur) {
        final List<GPUImageFilter> generalFilters = new ArrayList<>(4);
        generalFilters.add(new BlurSourceFilter());
        generalFilters.add(new BlurSampleFilter());
        final float blurSize = computeBlurSize(width, height);
        generalFilters.add(new BlurSizeFilter(blurSize));
        generalFilters.add(new BlurBlendFilter(isFaceBlur));
        return generalFilters;
    }

    public GpuBlurFilterGroup(int imageWidth, int imageHeight, boolean isFaceBlur) {
        super(createFilterList(imageWidth, imageHeight, isFaceBlur));
    }
}
