/*
 * Wraps a platform SeekBar that always starts at 0 and shifts values by min on the way in and out.
 * Its three callbacks are relayed to one optional listener, which sees the shifted values.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar over a signed range min..max (0 in the middle for the adjust values); progress is
 * reported in that range.
 */
public class AdjustSeekBar extends FrameLayout {
    public interface OnSeekBarChangeListener {
        void onProgressChanged(AdjustSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(AdjustSeekBar seekBar);

        void onStopTrackingTouch(AdjustSeekBar seekBar);
    }

    private final SeekBar seekBar;
    private int min;
    private OnSeekBarChangeListener listener;

    public AdjustSeekBar(int min, int max, Context context) {
        super(context);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_VERTICAL));
        // This runs before the listener is attached, and min must be stored before any progress is
        // set or reported.
        setRange(min, max);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The value is converted back: with min -100 and max 100 the inner bar runs
                    // 0..200, so an inner progress of 100 reports 0.
                    listener.onProgressChanged(AdjustSeekBar.this, progress + AdjustSeekBar.this.min, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(AdjustSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(AdjustSeekBar.this);
                }
            }
        });
    }

    public void setRange(int min, int max) {
        this.min = min;
        seekBar.setMax(max - min);
    }

    public void setProgress(int progress) {
        // SeekBar clamps a value that lands outside 0..max, so anything below min or above max
        // sticks to the nearest end.
        seekBar.setProgress(progress - min);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Null is allowed, since every relay checks for it.
        this.listener = listener;
    }
}
