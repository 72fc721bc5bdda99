/*
 * A TextView whose visibility follows setState; it uses GONE rather than INVISIBLE, so a hidden
 * hint takes no layout space.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The hint over the collage: state 1 (a cell is selected) shows it, any other state hides it.
 */
public class GuideView extends TextView {
    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        setVisibility(state == 1 ? VISIBLE : GONE);
    }
}
