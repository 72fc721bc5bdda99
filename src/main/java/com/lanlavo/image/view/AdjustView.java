/*
 * Builds a panel of eight adjustment toggles, a reset button and one shared seek bar, and keeps
 * one stored value per adjustment. Selecting an adjustment checks its toggle, sets the bar's range
 * and progress from the stored value, and tags the bar with the adjustment. Moving the bar turns
 * progress back into that stored value and reports it to the fragment's FilterColorListener.
 * setOnFilterColorListener must run before any click or bar change, because both use the listener
 * without a null check.
 */
package com.lanlavo.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AdjustSeekBar;
import unnamed.LayoutBounds;

public class AdjustView extends LinearLayout implements View.OnClickListener {
    public enum AdjustType {
        LIGHTNESS(0),
        CONTRAST(1),
        SATURATION(2),
        HUE(3),
        FADE(4),
        WARMTH(5),
        GRAIN(6),
        VIGNETTE(7);

        /**
         * The index used by fromValue and returned by toString as a decimal string.
         */
        private int value;

        private AdjustType(int value) {
            this.value = value;
        }

        /**
         * Any number outside 0..7 falls back to LIGHTNESS, so an unknown type never yields null.
         */
        public static AdjustType fromValue(int value) {
            switch (value) {
                case 0:
                    return LIGHTNESS;
                case 1:
                    return CONTRAST;
                case 2:
                    return SATURATION;
                case 3:
                    return HUE;
                case 4:
                    return FADE;
                case 5:
                    return WARMTH;
                case 6:
                    return GRAIN;
                case 7:
                    return VIGNETTE;
                default:
                    return LIGHTNESS;
            }
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    private CheckedTextView lightnessView;
    private CheckedTextView contrastView;
    private CheckedTextView saturationView;
    private CheckedTextView hueView;
    private CheckedTextView fadeView;
    private CheckedTextView warmthView;
    private CheckedTextView grainView;
    private CheckedTextView vignetteView;
    private TextView valueText;
    /**
     * Stored values use offsets that differ from the bar progress. Lightness runs 0..300, contrast
     * and saturation 0..200, and hue 0..360. Warmth, fade, grain and vignette equal the progress,
     * -100..100.
     */
    private int lightnessValue;

    private AdjustSeekBar seekBar;

    private int contrastValue;
    private int saturationValue;
    private int hueValue;
    private int warmthValue;
    private int fadeValue;
    private int grainValue;
    private int vignetteValue;
    /**
     * An optional listener told when a drag ends. It may stay null.
     */
    private SeekBarListener seekBarListener;
    private Context context;

    /**
     * Copies all eight values from layoutBounds, then shows the given adjustment. The values are
     * taken in the stored scale, so a lightness of 150 shows as progress 0. A null layoutBounds
     * leaves both values and selection untouched. An unknown type number selects lightness.
     */
    public void applyValues(LayoutBounds layoutBounds, int type) {
        if (layoutBounds != null) {
            lightnessValue = layoutBounds.getLightness();
            contrastValue = layoutBounds.getContrast();
            saturationValue = layoutBounds.getSaturation();
            hueValue = layoutBounds.getHue();
            warmthValue = layoutBounds.warmth;
            fadeValue = layoutBounds.fade;
            grainValue = layoutBounds.grain;
            vignetteValue = layoutBounds.vignette;

            selectAdjustment(AdjustType.fromValue(type));
        }
    }

    /**
     * Callbacks receive stored-scale values, not raw progress. While isBusy returns true, clicks
     * and bar changes are ignored.
     */
    public interface FilterColorListener {
        void onReset();

        void onLightnessChanged(int lightness);

        void onContrastChanged(int contrast);

        void onSaturationChanged(int saturation);

        void onHueChanged(int hue);

        void onWarmthChanged(int warmth);

        void onFadeChanged(int fade);

        void onGrainChanged(int grain);

        void onVignetteChanged(int vignette);

        void onTypeSelected(AdjustType type);

        boolean isBusy();
    }

    private FilterColorListener colorListener;

    /**
     * Fails fast with ClassCastException if the fragment does not implement FilterColorListener. A
     * null fragment also fails, with a NullPointerException while building the message.
     */
    public void setOnFilterColorListener(Fragment frag) {
        if (!(frag instanceof FilterColorListener)) {
            throw new ClassCastException(frag.toString() + " must implemenet ImageFilterColorFragment.OnFilterColorListener");
        }
        colorListener = (FilterColorListener) frag;
    }

    /**
     * resetValues must run before initViews, because initViews selects lightness and reads
     * lightnessValue. Left at 0, that value would put the bar at -150.
     */
    public AdjustView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so initViews can search either
        // this view or root.
        View view = inflater.inflate(R.layout.dd, this, true);

        resetValues();
        initViews(view);
    }

    public AdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated from XML, it builds the same children as the plain constructor.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dd, this, true);
        resetValues();
        initViews(view);
    }

    /**
     * These defaults put every bar at progress 0. For example, lightness 150 minus 150 gives 0,
     * and hue 180 minus 180 gives 0.
     */
    private void resetValues() {
        lightnessValue = 150;
        contrastValue = 100;
        saturationValue = 100;
        hueValue = 180;
        warmthValue = 0;
        fadeValue = 0;
        grainValue = 0;
        vignetteValue = 0;
    }

    /**
     * Unchecks all eight toggles, then checks only the chosen one, so exactly one stays checked.
     */
    protected void selectAdjustment(AdjustType type) {
        // The tag tells the listener and resetAll which stored value a progress change
        // belongs to.
        seekBar.setTag(type);
        lightnessView.setChecked(false);
        contrastView.setChecked(false);
        saturationView.setChecked(false);
        hueView.setChecked(false);
        warmthView.setChecked(false);
        fadeView.setChecked(false);
        grainView.setChecked(false);
        vignetteView.setChecked(false);

        // The listener is removed while range and progress are set, then a fresh one is attached.
        // Changes made here therefore never reach onProgressChanged or the colour listener.
        seekBar.setOnSeekBarChangeListener(null);
        switch (type) {
            case LIGHTNESS:
                lightnessView.setChecked(true);
                seekBar.setRange(-150, 150);
                // Example: stored lightness 200 with range -150..150 gives progress 50.
                seekBar.setProgress(lightnessValue - 150);
                break;
            case CONTRAST:
                contrastView.setChecked(true);
                seekBar.setRange(-100, 100);
                seekBar.setProgress(contrastValue - 100);
                break;
            case SATURATION:
                saturationView.setChecked(true);
                seekBar.setRange(-100, 100);
                seekBar.setProgress(saturationValue - 100);
                break;
            case HUE:
                hueView.setChecked(true);
                seekBar.setRange(-180, 180);
                seekBar.setProgress(hueValue - 180);
                break;
            case WARMTH:
                warmthView.setChecked(true);
                seekBar.setRange(-100, 100);
                // For warmth, fade, grain and vignette, the stored value is used as progress
                // directly.
                seekBar.setProgress(warmthValue);
                break;
            case FADE:
                fadeView.setChecked(true);
                seekBar.setRange(-100, 100);
                seekBar.setProgress(fadeValue);
                break;
            case GRAIN:
                grainView.setChecked(true);
                seekBar.setRange(-100, 100);
                seekBar.setProgress(grainValue);
                break;
            case VIGNETTE:
                vignetteView.setChecked(true);
                seekBar.setRange(-100, 100);
                seekBar.setProgress(vignetteValue);
                break;
        }
        seekBar.setOnSeekBarChangeListener(createSeekBarListener());
    }

    public void initViews(View root) {
        lightnessView = findViewById(R.id.m8);
        lightnessView.setOnClickListener(this);

        contrastView = findViewById(R.id.m4);
        contrastView.setOnClickListener(this);

        saturationView = findViewById(R.id.m_);
        saturationView.setOnClickListener(this);

        hueView = findViewById(R.id.m7);
        hueView.setOnClickListener(this);

        warmthView = findViewById(R.id.mb);
        warmthView.setOnClickListener(this);

        fadeView = findViewById(R.id.m5);
        fadeView.setOnClickListener(this);

        grainView = findViewById(R.id.m6);
        grainView.setOnClickListener(this);

        vignetteView = findViewById(R.id.ma);
        vignetteView.setOnClickListener(this);

        CheckedTextView resetView = findViewById(R.id.m9);
        resetView.setOnClickListener(this);

        valueText = findViewById(R.id.mv);

        // The bar is built in code and needs the context, which is why both constructors assign
        // context before calling initViews. Its initial -100..100 range is replaced at once by
        // selectAdjustment.
        seekBar = new AdjustSeekBar(-100, 100, context);
        ViewGroup seekBarContainer = root.findViewById(R.id.lp);
        seekBarContainer.addView(seekBar);

        // Sets the bar's tag for the first time. resetAll and onProgressChanged cast that tag to
        // AdjustType, so it must exist before either of them runs.
        selectAdjustment(AdjustType.LIGHTNESS);
    }

    /**
     * Restores all eight defaults but moves the bar only for the adjustment currently shown. The
     * other adjustments show their default when they are next selected. onReset is called last,
     * after every value has been restored.
     */
    protected void resetAll() {
        // Reads the adjustment that selectAdjustment stored in the bar's tag.
        AdjustType currentType = (AdjustType) seekBar.getTag();
        resetValues();
        switch (currentType) {
            case LIGHTNESS:
                seekBar.setProgress(lightnessValue - 150);
                break;
            case CONTRAST:
                seekBar.setProgress(contrastValue - 100);
                break;
            case SATURATION:
                seekBar.setProgress(saturationValue - 100);
                break;
            case HUE:
                seekBar.setProgress(hueValue - 180);
                break;
            case WARMTH:
                seekBar.setProgress(warmthValue);
            case FADE:
                seekBar.setProgress(fadeValue);
            case GRAIN:
                seekBar.setProgress(grainValue);
            case VIGNETTE:
                seekBar.setProgress(vignetteValue);
                break;
        }
        colorListener.onReset();
    }

    @Override
    public void onClick(View v) {
        // The id is read first, but nothing happens while the host reports busy.
        int id = v.getId();
        if (colorListener.isBusy())
            return;
        AdjustType type;
        switch (id) {
            case R.id.m8:
                type = AdjustType.LIGHTNESS;
                break;
            case R.id.m4:
                type = AdjustType.CONTRAST;
                break;
            case R.id.m_:
                type = AdjustType.SATURATION;
                break;
            case R.id.m5:
                type = AdjustType.FADE;
                break;
            case R.id.m7:
                type = AdjustType.HUE;
                break;
            case R.id.mb:
                type = AdjustType.WARMTH;
                break;
            case R.id.m6:
                type = AdjustType.GRAIN;
                break;
            case R.id.ma:
                type = AdjustType.VIGNETTE;
                break;
            // The reset action detaches the bar listener around resetAll. Otherwise the progress
            // set there would be reported as a user change before onReset.
            default:
                // Any other view (the reset button) resets every adjustment to its default
                seekBar.setOnSeekBarChangeListener(null);
                resetAll();
                seekBar.setOnSeekBarChangeListener(createSeekBarListener());
                return;
        }

        seekBar.setOnSeekBarChangeListener(null);
        selectAdjustment(type);
        seekBar.setOnSeekBarChangeListener(createSeekBarListener());

        // Called only after the bar shows the new adjustment, so the host sees a consistent state.
        colorListener.onTypeSelected(type);
    }

    /**
     * Returns a new listener each time. Callers attach it after finishing their own progress
     * changes.
     */
    public AdjustSeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new AdjustSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(AdjustSeekBar seekbar) {
                // The value text is shown when a drag starts and hidden when it ends, so it is
                // visible only while dragging.
                valueText.setVisibility(View.INVISIBLE);
                if (seekBarListener == null)
                    return;
                seekBarListener.onSeekFinished();
            }

            @Override
            public void onProgressChanged(AdjustSeekBar seekbar, int progress, boolean fromUser) {
                // The tag tells which stored value this progress belongs to. While busy, the bar
                // moves but the stored values and value text do not update.
                AdjustType type = (AdjustType) seekbar.getTag();
                if (colorListener.isBusy())
                    return;
                switch (type) {
                    case LIGHTNESS:
                        // The inverse of the offset in selectAdjustment. For example, progress -50
                        // on lightness stores 100.
                        lightnessValue = progress + 150;
                        colorListener.onLightnessChanged(lightnessValue);
                        break;
                    case CONTRAST:
                        contrastValue = progress + 100;
                        colorListener.onContrastChanged(contrastValue);
                        break;
                    case SATURATION:
                        saturationValue = progress + 100;
                        colorListener.onSaturationChanged(saturationValue);
                        break;
                    case HUE:
                        hueValue = progress + 180;
                        colorListener.onHueChanged(hueValue);
                        break;
                    case WARMTH:
                        warmthValue = progress;
                        colorListener.onWarmthChanged(warmthValue);
                        break;
                    case FADE:
                        fadeValue = progress;
                        colorListener.onFadeChanged(fadeValue);
                        break;
                    case GRAIN:
                        grainValue = progress;
                        colorListener.onGrainChanged(grainValue);
                        break;
                    case VIGNETTE:
                        vignetteValue = progress;
                        colorListener.onVignetteChanged(vignetteValue);
                        break;
                }
                // Shows raw progress, not the stored value. For example, hue stored at 180
                // displays 0.
                valueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(AdjustSeekBar seekbar) {
                valueText.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Passing null is allowed, and onStopTrackingTouch then skips the callback.
     */
    public void setSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * Called once each time the user lifts a finger from the bar, after the value text is hidden.
     */
    public interface SeekBarListener {
        void onSeekFinished();
    }
}
