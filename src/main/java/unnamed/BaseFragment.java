/*
 * Supplies a 500 ms click gate and builders for the subclasses' panels. newPanel makes the
 * vertical container, newRow adds a horizontal row to it, and addButton fills rows with
 * equal-width coloured labels.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Base of the editor's panels: a click debounce, and the coloured buttons their rows are made of.
 */
public class BaseFragment extends Fragment {

    private long lastClickTime;

    /**
     * False for a click within 500 ms of the last accepted one.
     */
    protected boolean canClick() {
        long now = System.currentTimeMillis();
        // A rejected click does not move lastClickTime: after a click accepted at time t, taps at
        // t+300 and t+600 give false then true. Since the field starts at 0, the first click is
        // always accepted.
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Adds a button of the given colour to a row; the label is dark on light colours and white
     * on dark ones.
     */
    protected TextView addButton(LinearLayout row, String label, int color, View.OnClickListener listener) {
        TextView button = new TextView(row.getContext());
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(color);
        // This is weighted luma on a 0..255 scale: white gives 255 and gets black text, and black
        // gives 0 and gets white text.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        button.setTextColor(luminance > 150 ? Color.BLACK : Color.WHITE);
        int pad = (int) (8 * row.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row evenly among its buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(2, 2, 2, 2);
        row.addView(button, params);
        return button;
    }

    protected LinearLayout newRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    protected LinearLayout newPanel() {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xEE263238);
        // The panel is clickable, so taps on its empty space are consumed instead of reaching the
        // views underneath.
        panel.setClickable(true);
        return panel;
    }
}
