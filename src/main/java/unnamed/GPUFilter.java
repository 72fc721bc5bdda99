/*
 * A GPUImageFilter subclass whose no-argument onDraw() runs just before every draw, so a subclass
 * can set its uniforms there for that frame.
 */
package unnamed;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A GPUImage filter made from a fragment shader, with an onDraw() hook that runs before each draw
 * (uniforms set there reach that same draw).
 */
public class GPUFilter extends GPUImageFilter {
    public GPUFilter() {
        super();
    }

    public GPUFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public void onDraw() {
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The hook has to run before super.onDraw; if the two were swapped, uniforms set in the
        // hook would reach only the following draw.
        onDraw();
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
