/*
 * Holds per-instance render settings (filter id, adjust values, intensity, on/off), set through
 * its setters before renderPreview, and offers static builders that FilterHelper also uses. Each
 * render picks either a GPU path, which runs the filter chain from createGpuFilter, or a CPU path
 * in applyCpu, which folds the same steps into one ColorMatrix and adds vignette and grain per
 * pixel. Both paths map adjust values through the same fade and vignette helpers. A GPU failure
 * returns the input unchanged rather than trying the CPU path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.PointF;

import com.lanlavo.image.data.CloudFilterInfo;
import com.lanlavo.image.data.IFilterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The filter engine. A filter id of FilterSets and the adjust values become a GPUImage filter
 * group; without OpenGL ES 2 the same colour matrix, fade, vignette and grain are applied in
 * plain Java on the pixels.
 */
public class FilterManager {
    /**
     * Fragment shader template: %s receives the grain strength, and each pixel's RGB is offset by
     * a pseudo-random value in -0.5..0.5, computed from its texture coordinate, times that
     * strength; alpha is kept.
     */
    private static final String GRAIN_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float n = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n"
            + "    gl_FragColor = vec4(c.rgb + n * %s, c.a);\n"
            + "}";

    private final Context context;
    /**
     * Null means no adjustments, and both render paths then skip the adjust steps.
     */
    private LayoutBounds adjustValues;
    private int filterId = FilterSets.ORIGINAL;
    private int intensity = 100;
    /**
     * When false, renderPreview returns its input untouched.
     */
    private boolean filterEnabled = true;

    public FilterManager(Context context) {
        this.context = context;
    }

    /**
     * Sets both together; a later setSelectedFilter can replace the id.
     */
    public void setAdjustValuesAndFilter(LayoutBounds adjustValues, int filterId) {
        this.adjustValues = adjustValues;
        this.filterId = filterId;
    }

    public void setSelectedFilter(IFilterInfo filterInfo) {
        // A null filter leaves the current id as it was.
        if (filterInfo != null) {
            filterId = filterInfo.getId();
        }
    }

    /** The filter's intensity in percent (the alpha of the filter list). */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public void setAdjustValues(LayoutBounds adjustValues) {
        this.adjustValues = adjustValues;
    }

    public LayoutBounds getDefaultAdjust() {
        // Never returns null: without stored values a new default LayoutBounds is made, and it is
        // not stored.
        return adjustValues != null ? adjustValues : new LayoutBounds();
    }

    /** No cloud filter packs are shipped: the caller falls back to a local filter. */
    public GPUImageFilter createCloudFilter(CloudFilterInfo filterInfo, int width, int height, LayoutBounds adjust) {
        return null;
    }

    public GPUImageFilter createLocalFilter(int id, int width, int height, LayoutBounds adjust, boolean withIntensity) {
        // Width and height are not used; withIntensity false renders the filter at full strength.
        return createGpuFilter(id, withIntensity ? intensity : 100, adjust);
    }

    /** Runs on a worker thread: the GPU render when there is GL, else the plain-Java one. */
    public Bitmap renderPreview(Bitmap bitmap) {
        // Disabled rendering or a null input returns the same object, not a copy.
        if (!filterEnabled || bitmap == null) {
            return bitmap;
        }
        return render(bitmap, filterId, adjustValues, intensity);
    }

    /** A thumbnail: the bitmap through one filter at full intensity. */
    public Bitmap renderFilter(Bitmap bitmap, int id) {
        // Adjust values and this instance's intensity are ignored, so thumbnails show each filter
        // alone at 100.
        return render(bitmap, id, null, 100);
    }

    private Bitmap render(Bitmap bitmap, int id, LayoutBounds adjust, int intensity) {
        // A new GPUImage is made for each render. If it or the render throws, the unfiltered input
        // comes back; the CPU path runs only when GL is reported unsupported.
        if (DeviceCapabilities.getInstance().isSupported(context)) {
            try {
                GPUImage gpuImage = new GPUImage(context);
                gpuImage.setFilter(createGpuFilter(id, intensity, adjust));
                return gpuImage.getBitmapWithFilterApplied(bitmap);
            } catch (Throwable t) {
                return bitmap;
            }
        }
        return applyCpu(bitmap, id, adjust, intensity);
    }

    /** The colour matrix (4x4, row-major, RGBA) of a filter id; null for Original or unknown ids. */
    static float[] colorMatrix(int id) {
        // Each matrix has 16 entries, four per output channel in R, G, B, A order, weighting input
        // R, G, B, A; the last row is always 0,0,0,1, so alpha passes through.
        switch (id) {
            case FilterSets.MONO:
                // The three colour rows are identical, so every pixel comes out with equal R, G
                // and B.
                return new float[] {0.2125f, 0.7154f, 0.0721f, 0, 0.2125f, 0.7154f, 0.0721f, 0,
                        0.2125f, 0.7154f, 0.0721f, 0, 0, 0, 0, 1};
            case FilterSets.SEPIA:
                return new float[] {0.3588f, 0.7044f, 0.1368f, 0, 0.2990f, 0.5870f, 0.1140f, 0,
                        0.2392f, 0.4696f, 0.0912f, 0, 0, 0, 0, 1};
            case FilterSets.COOL:
                return new float[] {0.85f, 0, 0, 0, 0, 1, 0, 0, 0, 0.05f, 1.15f, 0, 0, 0, 0, 1};
            case FilterSets.WARM:
                return new float[] {1.15f, 0.05f, 0, 0, 0, 1.03f, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 1};
            case FilterSets.VINTAGE:
                return new float[] {0.68f, 0.35f, 0.07f, 0, 0.15f, 0.79f, 0.06f, 0,
                        0.12f, 0.23f, 0.55f, 0, 0, 0, 0, 1};
            case FilterSets.VIVID:
                return new float[] {1.39f, -0.36f, -0.04f, 0, -0.11f, 1.14f, -0.04f, 0,
                        -0.11f, -0.36f, 1.46f, 0, 0, 0, 0, 1};
            default:
                return null;
        }
    }

    static GPUImageFilter createGpuFilter(int id, int intensity, LayoutBounds adjust) {
        // The first filter is always there: the colour matrix mixed with the original at
        // intensity/100 (e.g. 40 gives 40% filter), or a pass-through filter for Original.
        List<GPUImageFilter> filters = new ArrayList<>();
        float[] matrix = colorMatrix(id);
        filters.add(matrix == null ? new GPUImageFilter() : new GPUImageColorMatrixFilter(intensity / 100f, matrix));
        // Adjust steps are added only when the values differ from the defaults, always in this
        // order: brightness, contrast, saturation, hue, white balance, fade, vignette, grain.
        if (adjust != null && !adjust.isDefault()) {
            // Lightness 150 is neutral, 300 gives +1 and 0 gives -1; contrast and saturation are
            // percentages where 100 is unchanged; hue is centred on 180, so 180 rotates by 0
            // degrees.
            filters.add(new GPUImageBrightnessFilter((adjust.getLightness() - 150) / 150f));
            filters.add(new GPUImageContrastFilter(adjust.getContrast() / 100f));
            filters.add(new GPUImageSaturationFilter(adjust.getSaturation() / 100f));
            filters.add(new GPUImageHueFilter(adjust.getHue() - 180));
            // Temperature moves from 5000 by 20 per unit of warmth, e.g. warmth 50 gives 6000,
            // with tint 0.
            filters.add(new GPUImageWhiteBalanceFilter(5000 + adjust.warmth * 20, 0));
            GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
            // Only the output minimum changes: black is lifted to fade(adjust) while white stays
            // at 1.
            levels.setMin(0f, 1f, 1f, fade(adjust), 1f);
            filters.add(levels);
            float start = vignetteStart(adjust);
            // The centred vignette blends toward its colour from start out to start + 0.45 of the
            // distance from the centre.
            filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), vignetteColor(adjust), start, start + 0.45f));
            filters.add(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
                    String.format(Locale.US, GRAIN_SHADER, Math.abs(adjust.grain) / 400f)));
        }
        // A lone pass-through or matrix filter is returned directly instead of being wrapped in a
        // one-item group.
        return filters.size() == 1 ? filters.get(0) : new GPUImageFilterGroup(filters);
    }

    private static float fade(LayoutBounds adjust) {
        // Negative fade counts as 0; 100 gives 0.3, a lift of at most 30% toward white.
        return Math.max(0, adjust.fade) * 0.3f / 100f;
    }

    private static float vignetteStart(LayoutBounds adjust) {
        // Vignette 0 gives 0.75 and plus or minus 100 give 0.3; the sign only picks the colour. At
        // 0.75 the band starts beyond the corners (about 0.707 from the centre), which is why the
        // CPU path skips it.
        return 0.75f - 0.45f * Math.abs(adjust.vignette) / 100f;
    }

    private static float[] vignetteColor(LayoutBounds adjust) {
        // Negative vignette fades the edges to white; zero or positive fades them to black.
        float c = adjust.vignette < 0 ? 1f : 0f;
        return new float[] {c, c, c};
    }

    /** The plain-Java render: a new bitmap, or the input itself when there is nothing to change. */
    static Bitmap applyCpu(Bitmap src, int id, LayoutBounds adjust, int intensity) {
        float[] filter = colorMatrix(id);
        // Same skip rule as the GPU path: with no matrix and no adjustments the input object is
        // returned.
        boolean adjusted = adjust != null && !adjust.isDefault();
        if (filter == null && !adjusted) {
            return src;
        }
        ColorMatrix cm = new ColorMatrix();
        if (filter != null) {
            // The filter is mixed with the identity, each entry a*filter + (1-a)*identity, e.g.
            // intensity 40 makes a Mono diagonal 0.4*0.2125 + 0.6 = 0.685. ColorMatrix is 4x5
            // row-major, so entry r,c sits at r*5+c and the offset column stays 0.
            float a = intensity / 100f;
            float[] m = cm.getArray();
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 4; c++) {
                    m[r * 5 + c] = a * filter[r * 4 + c] + (1 - a) * (r == c ? 1 : 0);
                }
            }
        }
        if (adjusted) {
            // Offsets are in 0..255 pixel units, so lightness 300 adds 255 to each channel. Each
            // postConcat applies its matrix after those already in cm, in the same order as the
            // GPU chain.
            float b = (adjust.getLightness() - 150) / 150f * 255;
            cm.postConcat(new ColorMatrix(new float[] {1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0}));
            // Contrast pivots on 127.5: k scales and o keeps 127.5 fixed, e.g. k 1.2 gives o
            // -25.5.
            float k = adjust.getContrast() / 100f, o = 127.5f * (1 - k);
            cm.postConcat(new ColorMatrix(new float[] {k, 0, 0, 0, o, 0, k, 0, 0, o, 0, 0, k, 0, o, 0, 0, 0, 1, 0}));
            ColorMatrix saturation = new ColorMatrix();
            saturation.setSaturation(adjust.getSaturation() / 100f);
            cm.postConcat(saturation);
            cm.postConcat(hueMatrix(adjust.getHue() - 180));
            // Warmth is a plain red and blue gain here, e.g. 50 gives red x1.1 and blue x0.9, not
            // a temperature filter.
            float w = adjust.warmth / 500f;
            cm.postConcat(new ColorMatrix(new float[] {1 + w, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1 - w, 0, 0, 0, 0, 0, 1, 0}));
            // Fade blends each channel toward white, out = (1-f)*c + f*255, the same lift as the
            // GPU levels step.
            float f = fade(adjust);
            cm.postConcat(new ColorMatrix(new float[] {1 - f, 0, 0, 0, f * 255, 0, 1 - f, 0, 0, f * 255,
                    0, 0, 1 - f, 0, f * 255, 0, 0, 0, 1, 0}));
        }
        float[] m = cm.getArray();
        int w = src.getWidth(), h = src.getHeight();
        // All pixels are read into one array of w*h packed ARGB ints.
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        // Without adjustments, start 1 and colour 0 turn the vignette off, and grain 0 skips the
        // noise.
        float start = adjusted ? vignetteStart(adjust) : 1f;
        float vc = adjusted ? vignetteColor(adjust)[0] * 255 : 0;
        float grain = adjusted ? Math.abs(adjust.grain) / 400f * 255 : 0;
        float[] out = new float[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, p = px[i];
                // Alpha is unpacked with an unsigned shift so 255 stays positive; it feeds the
                // matrix's fourth column.
                float r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, bl = p & 0xff, a = p >>> 24;
                for (int c = 0; c < 3; c++) {
                    out[c] = m[c * 5] * r + m[c * 5 + 1] * g + m[c * 5 + 2] * bl + m[c * 5 + 3] * a + m[c * 5 + 4];
                }
                // u and v are the pixel centre in 0..1, the same space as the shader's texture
                // coordinate.
                float u = (x + 0.5f) / w, v = (y + 0.5f) / h;
                float d = start < 0.75f ? (float) Math.hypot(u - 0.5f, v - 0.5f) : 0;
                // t ramps from 0 to 1 across the 0.45-wide band and pct = t*t*(3-2t) smooths it,
                // e.g. t 0.5 gives 0.5 and t 0.25 gives 0.15625.
                float t = Math.max(0, Math.min(1, (d - start) / 0.45f));
                float pct = t * t * (3 - 2 * t);
                double n = 0;
                if (grain > 0) {
                    // Same formula as the shader: fractional part minus 0.5, scaled by grain
                    // already in 0..255 units, so grain 100 gives noise up to about plus or minus
                    // 32.
                    double s = Math.sin(u * 12.9898 + v * 78.233) * 43758.5453;
                    n = (s - Math.floor(s) - 0.5) * grain;
                }
                int rgb = 0;
                for (int c = 0; c < 3; c++) {
                    // Each channel blends toward the vignette colour by pct, gets the noise added,
                    // then is rounded and clamped to 0..255 and packed R, G, B from high to low.
                    int val = (int) Math.round(out[c] + (vc - out[c]) * pct + n);
                    rgb = (rgb << 8) | Math.max(0, Math.min(255, val));
                }
                // The source alpha is kept as it was.
                px[i] = (p & 0xff000000) | rgb;
            }
        }
        // This path always returns a new ARGB_8888 bitmap; the source pixels are only read.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    private static ColorMatrix hueMatrix(float degrees) {
        // Rotates hue by the given degrees; at 0 degrees c is 1 and s is 0, and the matrix reduces
        // to the identity.
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        return new ColorMatrix(new float[] {
                0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
                0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
                0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
