/*
 * A single-pass filter whose step uniform, in texture coordinates, sets how far apart the nine
 * samples sit. The public constructor uses spacing 1; the package constructor allows wider
 * spacing.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * A 3x3 average of neighbouring pixels spaced spacing pixels apart (spacing 1 smooths the photo
 * before the wider blur).
 */
public class BlurSampleFilter extends GPUFilter {
    static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 step;\n"
            + "void main() {\n"
            + "    lowp vec4 sum = vec4(0.0);\n"
            + "    for (int x = -1; x <= 1; x++) {\n"
            + "        for (int y = -1; y <= 1; y++) {\n"
            + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * step);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / 9.0;\n"
            + "}";
    private final float spacing;
    private int stepLocation;

    public BlurSampleFilter() {
        this(1f);
    }

    BlurSampleFilter(float spacing) {
        super(SHADER);
        this.spacing = spacing;
    }

    @Override
    public void onInit() {
        super.onInit();
        stepLocation = GLES20.glGetUniformLocation(getProgram(), "step");
    }

    @Override
    public void onDraw() {
        if (getOutputWidth() > 0 && getOutputHeight() > 0) {
            // Converts pixels to texture coordinates: spacing 1 on a 1080 wide output gives a step
            // of 1/1080, one texel. The uniform is not set until the output size is known.
            setFloatVec2(stepLocation, new float[] {spacing / getOutputWidth(), spacing / getOutputHeight()});
        }
    }
}
