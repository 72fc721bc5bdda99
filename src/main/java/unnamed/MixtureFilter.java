/*
 * GPU filter that feeds a float uniform named mixturePercent to its shader, with 0.5 as the
 * default. The uniform location is looked up in onInit, and the stored value is sent again on each
 * onDraw.
 */
package unnamed;

import android.opengl.GLES20;

public class MixtureFilter extends GPUFilter {

    private int mixturePercentLocation;
    private float mixturePercent;

    public MixtureFilter(String fragmentShader) {
        this(fragmentShader, 0.5f);
    }

    public MixtureFilter(String fragmentShader, float mixturePercent) {
        super(fragmentShader);
        this.mixturePercent = mixturePercent;
    }

    @Override
    public void onInit() {
        super.onInit();
        mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }


    @Override
    public void onDraw() {
        super.onDraw();
        // Re-sending the stored value on every draw lets a value set before onInit still reach the
        // shader.
        setMixturePercent(mixturePercent);
    }

    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
        setFloat(mixturePercentLocation, mixturePercent);
    }

}
