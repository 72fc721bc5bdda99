/*
 * A GPUFilter whose shader reads two textures: the blurred frame as its normal input and, on unit
 * 3, whatever texture id the static BlurSourceFilter.sourceTexture holds at draw time. The
 * faceBlur flag is fixed at construction and pushed as a uniform on every draw.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * Last step of GpuBlurFilterGroup: mixes the blurred picture with the sharp source. A face blur
 * blurs an ellipse in the middle and keeps the rest sharp; otherwise the middle stays sharp and
 * the blur grows towards the edges.
 */
public class BlurBlendFilter extends GPUFilter {
    /**
     * d is 0 within 0.2 of the centre, 1 beyond 0.45, and smooth in between. faceBlur 0 uses d and
     * faceBlur 1 uses 1 - d, so a corner (distance about 0.71) is fully blurred in edge mode and
     * fully sharp in face mode.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D sourceTexture;\n"
            + "uniform lowp float faceBlur;\n"
            + "void main() {\n"
            + "    lowp vec4 blurred = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 sharp = texture2D(sourceTexture, textureCoordinate);\n"
            + "    highp float d = smoothstep(0.2, 0.45, distance(textureCoordinate, vec2(0.5)));\n"
            + "    gl_FragColor = mix(sharp, blurred, mix(d, 1.0 - d, faceBlur));\n"
            + "}";
    private final boolean faceBlur;
    private int sourceLocation, faceLocation;

    public BlurBlendFilter(boolean faceBlur) {
        super(SHADER);
        this.faceBlur = faceBlur;
    }

    @Override
    public void onInit() {
        super.onInit();
        sourceLocation = GLES20.glGetUniformLocation(getProgram(), "sourceTexture");
        faceLocation = GLES20.glGetUniformLocation(getProgram(), "faceBlur");
    }

    @Override
    public void onDraw() {
        setFloat(faceLocation, faceBlur ? 1f : 0f);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, BlurSourceFilter.sourceTexture);
        GLES20.glUniform1i(sourceLocation, 3);
    }
}
