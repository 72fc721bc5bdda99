/*
 * Draws its input unchanged through GPUFilter, first recording the input texture id in a static
 * field that other code can read.
 */
package unnamed;

import java.nio.FloatBuffer;

/**
 * First step of GpuBlurFilterGroup: passes the photo on and remembers its texture for the blend.
 */
public class BlurSourceFilter extends GPUFilter {
    /**
     * Starts at -1 until the first draw; the field is static, so it holds the texture of whichever
     * instance drew last.
     */
    static int sourceTexture = -1;

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        sourceTexture = textureId;
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
