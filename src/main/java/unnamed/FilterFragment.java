/*
 * Edit-panel fragment that shows either a filter preview list or an AdjustView in one container,
 * and reports the current FilterSetData and AdjustValues to the host activity through
 * FilterProcessListener. onAttach requires the host to implement that listener. onCreate seeds the
 * state from arguments, and onCreateView builds the preview and picks the panel. A slider change
 * updates adjustValues and notifies at once only when editMode is 5 or a collage is active;
 * otherwise the notification waits for the seek to finish. The whole view sits in a wrapper that
 * swallows touches while touchEnabled is false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;
import com.lanlavo.image.view.AdjustView;

import photoeditorfree.photoeditorpro.photoeditor.R;

public class FilterFragment extends BaseEditFragment
        implements View.OnClickListener, FilterPreviewCallback, AdjustView.FilterColorListener {
    public static final String TAG;

    /**
     * onApplyClicked fires from either of two click ids; onFilterProcess receives the filter set,
     * the adjust values and the preview's alpha progress.
     */
    public interface FilterProcessListener {
        void onApplyClicked();
        void onFilterProcess(FilterSetData filterSet, AdjustValues adjustValues, int alphaProgress);
    }

    /**
     * An inner, non-static class, so each wrapper reads its own fragment's touchEnabled flag on
     * every event.
     */
    public class TouchBlockingFrameLayout extends FrameLayout {
        public TouchBlockingFrameLayout(Context context) {
            this(context, null);
        }

        public TouchBlockingFrameLayout(Context context, AttributeSet attributeSet) {
            this(context, attributeSet, 0);
        }

        public TouchBlockingFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
            super(context, attributeSet, defStyleAttr);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            // While touch is disabled this returns true without dispatching, so children get
            // nothing and the event counts as consumed.
            return !FilterFragment.this.touchEnabled || super.dispatchTouchEvent(motionEvent);
        }
    }

    static {
        TAG = FilterFragment.class.getSimpleName();
    }

    /**
     * Resets replace this object instead of clearing it, so the listener is always handed the
     * current instance.
     */
    private AdjustValues adjustValues;
    protected AdjustView.AdjustType adjustType;
    private ViewGroup container;
    private IFilterInfo filterInfo;
    private FilterPreviewView filterPreview;
    private FilterSetData filterSet;
    private FilterProcessListener processListener;
    private boolean touchEnabled;
    /**
     * Chooses which panel onCreateView shows; it is the only piece of state that onCreate reads
     * back after recreation.
     */
    private boolean useAdjustView;

    public FilterFragment() {
        this.touchEnabled = true;
        this.adjustType = AdjustView.AdjustType.LIGHTNESS;
        this.adjustValues = new AdjustValues();
    }

    /**
     * Returns early when the fragment is not added. Clearing the container keeps a single panel at
     * a time, and the tag is what isAdjustViewShown later searches for. Finishing a seek goes to
     * notifyListenerIfNotAllowed, which is the deferred path.
     */
    private void addAdjustView() {
        if (!isAdded()) return;
        container.removeAllViews();
        AdjustView adjustView = new AdjustView(getActivity());
        adjustView.setOnFilterColorListener(this);
        adjustView.setTag("hzZLNF8H5h");
        adjustView.setSeekBarListener(new AdjustView.SeekBarListener() {
            @Override
            public void onSeekFinished() {
                FilterFragment.this.notifyListenerIfNotAllowed();
            }
        });
        adjustView.applyValues(FilterFragment.this.adjustValues, Integer.parseInt(adjustType.toString()));
        container.addView(adjustView);
    }

    /**
     * Sends only when a listener is set and the fragment is added; it reads filterPreview's alpha,
     * so filterPreview must already exist from onCreateView.
     */
    private void notifyListener() {
        if (this.processListener != null) {
            if (isAdded()) {
                this.processListener.onFilterProcess(this.filterSet, this.adjustValues, this.filterPreview.getAlphaProgress());
            }
        }
    }

    /**
     * Live path for slider changes, taken only when editMode is 5 or CollageUtil reports active.
     */
    private void notifyListenerIfAllowed() {
        if (AppConfig.editMode == 5 || CollageUtil.isActive()) {
            this.notifyListener();
        }
    }

    /**
     * The exact complement of notifyListenerIfAllowed, so one gesture produces updates on only one
     * path. With editMode 5, a saturation drag notifies on each change and the seek's end sends
     * nothing; otherwise the drag only updates adjustValues and the seek's end sends a single
     * update.
     */
    private void notifyListenerIfNotAllowed() {
        if (AppConfig.editMode == 5 || CollageUtil.isActive()) {
            return;
        }
        this.notifyListener();
    }

    @Override
    public void onSaturationChanged(int saturation) {
        adjustValues.setSaturation(saturation);
        notifyListenerIfAllowed();
    }

    @Override
    public void onContrastChanged(int contrast) {
        adjustValues.setContrast(contrast);
        notifyListenerIfAllowed();
    }

    @Override
    public void onFadeChanged(int fadeProgress) {
        adjustValues.fade = fadeProgress;
        notifyListenerIfAllowed();
    }

    @Override
    public void onReset() {
        // When the values are already default, nothing is replaced and no update is sent;
        // onResetAll below always notifies.
        if (!adjustValues.isDefault()) {
            adjustValues = new AdjustValues();
            notifyListener();
        }
    }

    @Override
    public void onResetAll() {
        adjustValues = new AdjustValues();
        notifyListener();
    }

    @Override
    public void onTypeSelected(AdjustView.AdjustType adjustType) {
        // Stored without notifying; it is used the next time addAdjustView builds the view.
        this.adjustType = adjustType;
    }

    @Override
    public void onVignetteChanged(int vignetteProgress) {
        adjustValues.vignette = vignetteProgress;
        notifyListenerIfAllowed();
    }

    @Override
    public void onWarmthChanged(int warmth) {
        adjustValues.warmth = warmth;
        notifyListenerIfAllowed();
    }

    @Override
    public void onLightnessChanged(int lightness) {
        adjustValues.setLightness(lightness);
        notifyListenerIfAllowed();
    }

    @Override
    public void onGrainChanged(int grain) {
        adjustValues.grain = grain;
        notifyListenerIfAllowed();
    }

    @Override
    public void onHueChanged(int hue) {
        adjustValues.setHue(hue);
        notifyListenerIfAllowed();
    }

    /**
     * Fails fast with ClassCastException when the host activity does not implement
     * FilterProcessListener, so processListener is set whenever attach succeeds.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof FilterProcessListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet FilterProcessListener");
        } else {
            processListener = (FilterProcessListener) activity;
        }
    }

    @Override
    public void onAlphaChanged() {
        // Alpha changes notify unconditionally, whatever the edit mode.
        notifyListener();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only these two ids trigger apply; a click on any other view is ignored.
        if (id != R.id.mc && id != R.id.ee) {
            return;
        }
        if (this.processListener != null) {
            this.processListener.onApplyClicked();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, so the default remains when there are no arguments or they carry no
        // filter set.
        this.filterSet = FilterSets.getDefault();
        // On recreation only useAdjustView is restored; adjustValues keeps its constructor
        // defaults and imagePath is not read.
        if (savedInstanceState != null) {
            this.useAdjustView = savedInstanceState.getBoolean("MgziF1FTNy");
            return;
        }
        Bundle args = this.getArguments();
        if (args == null) {
            return;
        }
        FilterSetData argFilterSet = args.getParcelable("4axrWBI6cp");
        if (argFilterSet != null) {
            this.filterSet = argFilterSet;
        }
        this.useAdjustView = args.getBoolean("MgziF1FTNy");
        // Missing keys fall back to the literals given here, so arguments holding only a filter
        // set give AdjustValues(150, 100, 100, 180, 0, 0, 0, 0).
        int lightnessValue = args.getInt("lrL93ZpDiI", 150);
        int saturationValue = args.getInt("1BisDpsxHi", 100);
        int contrastValue = args.getInt("BD3o27EZ8z", 100);
        int hueValue = args.getInt("ezavIJeqwc", 180);
        int warmthValue = args.getInt("vw17V8", 0);
        int fadeValue = args.getInt("MLX2SC", 0);
        int vignetteValue = args.getInt("UfftH7", 0);
        int grainValue = args.getInt("PJArCf", 0);
        this.adjustValues = new AdjustValues(lightnessValue, saturationValue, contrastValue, hueValue, warmthValue, fadeValue, vignetteValue, grainValue);
        // Used by the thumbnail adapter; when it is null, thumbnails show each filter's static
        // drawable.
        imagePath = args.getString("hWHoz9Kbfn");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dj, container, false);
        root.findViewById(R.id.mc).setOnClickListener(this);
        this.container = (ViewGroup) root.findViewById(R.id.ek);

        if (this.filterSet != null) {
            this.filterSet.isLocalSet();
        }

        // Created even when the adjust view is shown, because notifyListener and showFilterPanel
        // both dereference it.
        filterPreview = new FilterPreviewView(this.getActivity(), this);
        filterPreview.setGlobalUsed(true);
        filterPreview.setTag("fXkTIf3BjY");

        if (useAdjustView) {
            this.addAdjustView();
        } else {
            this.showFilterPanel(filterSet);
        }

        // Wrapping the root lets setTouchEnabled block touches on the whole panel at once.
        FrameLayout layout = new TouchBlockingFrameLayout(this.getActivity());
        layout.addView(root);
        return layout;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves filterInfo as well as the flag, though onCreate reads back only the flag.
        bundle.putParcelable("gtiM92kppp", this.filterInfo);
        bundle.putBoolean("MgziF1FTNy", this.useAdjustView);
    }

    public boolean isAdjustViewShown() {
        if (!isAdded()) return false;
        // A child tagged with the other tag takes precedence and yields false, even if an adjust
        // view is also present.
        if(container.getChildCount() == 0) return false;
        View child = container.findViewWithTag("57gVuDCGG3");
        if(child != null) {
            return false;
        }
        child = container.findViewWithTag("hzZLNF8H5h");
        return child != null;
    }

    /**
     * Replaces the container's contents with the preview list at full width and wrap-content
     * height.
     */
    public void showFilterPanel(FilterSetData filterSet) {
        // Binds the filters with the FeatureFlags intensity before the list is swapped into the
        // container.
        filterPreview.bindFilters(filterSet, FeatureFlags.getInstance().getIntensity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.removeAllViews();
        container.addView(filterPreview, params);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        // Read by the wrapper on each touch, so the change applies from the next event.
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public FilterThumbnailAdapter createThumbnailAdapter(FilterSetData filterSetData, Context context) {
        // When there is an image path and the device is not limited, each thumbnail is rendered by
        // running the image through the filter. The uri's query is the filter id, so every filter
        // gets its own uri for the same file (id 7 adds query 7). Disk caching is off, and the
        // static drawable serves as the placeholder.
        return new FilterThumbnailAdapter(filterSetData, context) {
            @Override
            public void bindThumbnail(ImageView imageView, IFilterInfo filterInfo) {
                if (FilterFragment.this.imagePath != null && !DeviceCapabilities.getInstance().isLimited()) {
                    ThumbnailRequest request = ThumbnailRequest.create(null, FilterFragment.this.filterManager, filterInfo, null);
                    ImageLoader.with(FilterFragment.this)
                            .load(new Uri.Builder().scheme("file").path(FilterFragment.this.imagePath).query(String.valueOf(filterInfo.getId())).build())
                            .centerCrop()
                            .dontAnimate()
                            .diskCacheStrategy(CacheStrategy.NONE)
                            .transform(new FilterTransformation(request, FilterFragment.this.filterManager, FilterFragment.this.getContext()))
                            .placeholder(filterInfo.loadDrawable(imageView.getContext()))
                            .into(imageView);
                } else {
                    imageView.setImageDrawable(filterInfo.loadDrawable(imageView.getContext()));
                }
            }
        };
    }
}
