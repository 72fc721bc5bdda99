/*
 * Hosts the collage editor. onCreate takes the chosen images from the shared config and closes at
 * once when there are none. Unless the intent extra is false, it clears any leftover layout,
 * stickers, texts and filter state. It then builds the presenter around the photo view and doodle
 * holder. The presenter reports back through a message listener that sets the busy flag and the
 * progress text; while busy, cell gestures and saving are refused. Panels are fragments added and
 * removed by tag, back closes them in a fixed order before leaving, and onDestroy has the
 * presenter save the current items.
 */
package com.lanlavo.collage.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanlavo.collage.MainPage;
import com.lanlavo.collage.view.PhotoView;
import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

import unnamed.AdRemovalState;
import unnamed.AdjustValues;
import unnamed.AppConfig;
import unnamed.BackgroundFragment;
import unnamed.BaseCollagePresenter;
import unnamed.BaseRenderTask;
import unnamed.BottomMenuFragment;
import unnamed.CollageBitmapItem;
import unnamed.CollageImageView;
import unnamed.CollageItem;
import unnamed.CollageListener;
import unnamed.CollagePresenter;
import unnamed.CollageRenderTask;
import unnamed.DoodleHolder;
import unnamed.FeatureFlags;
import unnamed.FilterFragment;
import unnamed.FilterSets;
import unnamed.GuideView;
import unnamed.ImageEditCropFragment;
import unnamed.ImageEditor;
import unnamed.ImageItem;
import unnamed.LayoutBounds;
import unnamed.LayoutConfig;
import unnamed.MessageDialogs;
import unnamed.PicItem;
import unnamed.TextPanelFragment;
import unnamed.TextSticker;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * The collage editor: the presenter builds the chosen photos into a layout, the photo view holds
 * the stickers and texts over it, the bottom menu opens the panels. Extra "uXiUdxPT" false keeps
 * the current layout and filter (coming back from the blur brush).
 */
public class CollageActivity extends ParentActivity
        implements FilterFragment.FilterProcessListener, ImageEditor.ImageEditListener {
    public static final String TAG_SHADOW_BACKGROUND = "Doozyx8";
    public static final int REQ_SHARE = 34817;
    /**
     * Tags of the editing panels that closeEditPanel removes and that back counts as open panels.
     */
    private static final String[] EDIT_PANELS = {"Doozyxe", "Doozyxf", "Doozyxg", "Doozyxi", "Doozyxm"};

    public BaseCollagePresenter collagePresenter;
    public LayoutConfig collageConfig = new LayoutConfig();
    public ImageItem[] images;
    public boolean pendingRefresh;
    /**
     * True from the start of a build or save until the listener gets a finish or error message; it
     * blocks cell gestures and saving and makes interceptTouch claim touches.
     */
    public boolean isBusy;
    /**
     * Eight density-independent pixels converted to pixels, e.g. 24 on a density 3 screen; set in
     * onCreate.
     */
    public float snapThreshold;
    public int currentTab;
    public int editMode;
    public GuideView guideView;

    private PhotoView photoView;
    private DoodleHolder doodleHolder;
    private CollageListener listener;
    private RelativeLayout collageFrame;
    private TextView progressView;
    private View dimView;
    private TextSticker activeItem;
    /**
     * Cell under the finger at ACTION_DOWN, or -1 when the press landed on no cell.
     */
    private int downCell = -1;
    /**
     * Decided once per gesture at ACTION_DOWN and kept through its moves and release, so a gesture
     * that began on an item never becomes a cell gesture midway.
     */
    private boolean cellGesture;
    /**
     * Index into images of the selected cell, or -1 for none.
     */
    public int selectedCell = -1;
    private static final String TAG_CROP = "ImageEditCropFragment";
    /**
     * Photo the crop editor was opened on; onEdit writes the result back into this slot.
     */
    private int editIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engine_collage);
        images = AppConfig.getInstance().getImages();
        // Without photos there is nothing to lay out, so the screen closes before any view is
        // looked up.
        if (images == null || images.length == 0) {
            finish();
            return;
        }
        // Defaults to true: only a caller that passes false keeps the saved layout, stickers,
        // texts and filter.
        boolean needDraw = getIntent().getBooleanExtra("uXiUdxPT", true);
        if (needDraw) {
            // a new collage: nothing of an earlier one is kept
            AppConfig.getInstance().setPendingLayout(null);
            AppConfig.getInstance().setStickers(null);
            AppConfig.getInstance().setTexts(null);
            FeatureFlags.getInstance().update(null, null, 100);
        }
        // A copy taken at creation; isCollageMode and isSingleMode read the static value live
        // instead.
        editMode = AppConfig.editMode;
        snapThreshold = 8 * getResources().getDisplayMetrics().density;
        collageFrame = findViewById(R.id.engine_frame);
        progressView = findViewById(R.id.engine_progress);
        dimView = findViewById(R.id.engine_dim);
        guideView = findViewById(R.id.engine_guide);
        findViewById(R.id.engine_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.engine_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSharePanel(0);
            }
        });

        photoView = new PhotoView(this);
        // Touches on the photo view that hit no handle and no item are cell touches, unless doodling.
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Any of busy, doodle editing, or a hit on a handle or item keeps this gesture
                    // away from the cells.
                    cellGesture = !isBusy && !doodleHolder.canEdit() && !onHandleOrItem(event.getX(), event.getY());
                }
                // Short-circuit: cellTouch never sees events of an unclaimed gesture, and
                // returning false lets the photo view handle them itself.
                return cellGesture && cellTouch.onTouch(v, event);
            }
        });
        doodleHolder = new DoodleHolder(this);
        listener = new CollageListener() {
            @Override
            public void handleMessage(Message msg) {
                onEditorMessage(msg);
            }
        };
        collagePresenter = new CollagePresenter(needDraw, this, images, listener, photoView, doodleHolder);
        // Only on a fresh start; after recreation the fragment manager restores the menu, and
        // adding it again would make a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.engine_menu, new BottomMenuFragment(), "menu")
                    .commitNowAllowingStateLoss();
        }
        // Busy until the presenter's finish or error message clears it.
        isBusy = true;
        collagePresenter.onFinish();
    }

    private void onEditorMessage(Message msg) {
        switch (msg.what) {
            // arg1 is formatted into the progress text.
            case CollageListener.MSG_PROGRESS:
                progressView.setVisibility(View.VISIBLE);
                progressView.setText(getString(R.string.engine_progress, msg.arg1));
                break;
            // Build finished: touches and saving are allowed again.
            case 44053:
                isBusy = false;
                progressView.setVisibility(View.GONE);
                break;
            case 2755:
                // The built layout goes into the frame with cellTouch as its touch listener.
                collagePresenter.attachLayout(collageFrame, cellTouch, null);
                // after the progress that attaching posts
                listener.sendEmptyMessage(44053);
                break;
            // Failure also clears busy so the editor does not stay locked; arg1 picks the error
            // shown.
            case 2759:
                isBusy = false;
                progressView.setVisibility(View.GONE);
                MessageDialogs.showErrorCode(this, msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * On the cells: a tap selects a cell and shows its border handles, a drag from one cell onto
     * another swaps their photos.
     */
    private final View.OnTouchListener cellTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Looked up for every event, though only press and release use it.
            int cell = findCell(event.getX(), event.getY());
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downCell = cell;
                // A new cell gesture drops any selected item.
                photoView.deselect();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downCell >= 0 && cell >= 0) {
                // Reached only when both the press and the release hit a cell. Example: down on
                // cell 0 and up on cell 2 swaps photos 0 and 2; down and up on cell 1 selects cell
                // 1.
                if (cell != downCell) {
                    clearSelection();
                    collagePresenter.swapPhotos(downCell, cell);
                } else {
                    selectCell(cell);
                }
            }
            // Always consumed, so the rest of the gesture keeps coming here.
            return true;
        }
    };

    private boolean onHandleOrItem(float x, float y) {
        // Buttons first, then enabled handles, then items; the first hit wins.
        if (photoView.isOnButton(x, y)) {
            return true;
        }
        for (CollageBitmapItem handle : photoView.getHandles()) {
            if (handle.enabled && handle.bounds.contains(x, y)) {
                return true;
            }
        }
        for (CollageItem item : photoView.getItems()) {
            if (item.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    private int findCell(float x, float y) {
        // The first cell in image order whose region holds the point wins; coordinates are
        // truncated, so x 10.9 tests as 10. Photos with no cell are skipped.
        for (int i = 0; i < images.length; i++) {
            if (images[i].cell != null && images[i].cell.region.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    public void selectCell(int index) {
        // Cell views have id index plus one, so photo 0 is view id 1; a missing view leaves the
        // selection as it was.
        CollageImageView view = collagePresenter.rootLayout.findViewById(index + 1);
        if (view == null) {
            return;
        }
        selectedCell = index;
        photoView.updateHandles(view, collagePresenter.rootLayout, true);
        guideView.setState(1);
    }

    private void clearSelection() {
        photoView.hideHandles(true);
        selectedCell = -1;
        guideView.setState(0);
    }

    /** Changes the grid to template index mode of the current photo count. */
    public void changeLayout(int mode) {
        clearSelection();
        collagePresenter.resetEditor(mode, false);
        // Busy from here until the presenter's result message, as in onCreate.
        isBusy = true;
        collagePresenter.onFinish();
    }

    /**
     * Committed on the next loop like every panel change: a menu click may add one panel and ask
     * to close the others in the same call, and the close must not find the new one yet.
     */
    public void addFragment(int containerId, Fragment fragment, String tag) {
        // A finishing activity takes no new panels.
        if (isFinishing()) {
            return;
        }
        // Allowing state loss lets a panel change happen after the state is saved without
        // throwing; such a change may not survive recreation.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void removeFragment(String tag) {
        Fragment f = findFragment(tag);
        if (f != null && !isFinishing()) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    public boolean isFragmentAdded(String tag) {
        Fragment f = findFragment(tag);
        return f != null && f.isAdded();
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void closeEditPanel() {
        for (String tag : EDIT_PANELS) {
            removeFragment(tag);
        }
        // Also ends doodle editing, so touches on the photo view can reach the cells again.
        doodleHolder.setCanEdit(false);
    }

    public PhotoView getCollageLayout() {
        return photoView;
    }

    public DoodleHolder getEditView() {
        return doodleHolder;
    }

    public void setDimLevel(int level) {
        // level is a percent: 40 gives alpha 0.4, and 0 or less hides the view.
        dimView.setAlpha(level / 100f);
        dimView.setVisibility(level > 0 ? View.VISIBLE : View.GONE);
    }

    public boolean isCollageMode() {
        return AppConfig.editMode == 0;
    }

    public boolean isSingleMode() {
        return AppConfig.editMode == 5;
    }

    /** While the editor is busy it takes the touch itself, so nothing is edited half-built. */
    public boolean interceptTouch(boolean claim) {
        return isBusy || claim;
    }

    public void setImages(ImageItem[] images) {
        this.images = images;
    }

    /** The text item being edited; its text panel opens. */
    public void setActiveItem(TextSticker item) {
        activeItem = item;
        showTextPanel();
    }

    public TextSticker getActiveItem() {
        return activeItem;
    }

    public void editText(TextSticker item) {
        setActiveItem(item);
    }

    /** Opens the text panel anew, bound to the selected (or active) text item. */
    public void showTextPanel() {
        // Tab 0 is the text tab.
        currentTab = 0;
        // Removed and added again so a fresh panel binds to the current item; both commits run on
        // the next loop in this order.
        removeFragment("Doozyxm");
        addFragment(R.id.gg, new TextPanelFragment(), "Doozyxm");
    }

    public void showStickerPanel() {
        currentTab = 1;
    }

    public void showTab(int tab, boolean animate) {
        currentTab = tab;
    }

    public void selectTab(int tab) {
        currentTab = tab;
    }

    /**
     * Opens the photo editor on photo index: crop ratios (edit mode type; 0 and 1 keep a 1:1
     * frame), save and the blur brush. value is the filter intensity, 0 for the collage's own.
     */
    public void openImageEditor(int index, int type, int value, boolean adjust) {
        selectedCell = index;
        // The selection follows index even when the editor then does not open: an index outside
        // images or a crop editor already showing stops here.
        if (index < 0 || index >= images.length || isFragmentAdded(TAG_CROP)) {
            return;
        }
        editIndex = index;
        ImageItem item = images[index];
        Bundle args = new Bundle();
        // A saved earlier edit is the starting image, so repeated crops build on each other;
        // otherwise the source path.
        args.putString("4FIe6HwlIg", item.getEditedPath() != null ? item.getEditedPath() : item.path);
        args.putString("lKfgpuTFEf", item.getName());
        args.putInt("KgPriFEWHq", type);
        args.putBoolean("l1iQ5H1eEM", adjust);
        args.putParcelable("CSwN6KEIBI", FeatureFlags.getInstance().getFilterSet());
        // Zero or less falls back to the intensity stored in the feature flags; e.g. value 0 with
        // a stored 70 passes 70.
        args.putInt("pLy4VxOaE5", value > 0 ? value : FeatureFlags.getInstance().getIntensity());
        LayoutBounds b = FeatureFlags.getInstance().getAdjustValues();
        // Adjust values are passed only when some are stored; keys and values pair by position, so
        // both arrays must keep the same order and length.
        if (b != null) {
            int[] values = {b.getLightness(), b.getSaturation(), b.getContrast(), b.getHue(), b.warmth, b.fade, b.vignette, b.grain};
            String[] keys = {"DfiBtmJXwq", "6DvCZVbdAg", "7z39KnUB7d", "81Zv2Xu3K7", "hCHu2W", "DPsT0G", "TOiH2o", "wzS0Oz"};
            for (int i = 0; i < keys.length; i++) {
                args.putInt(keys[i], values[i]);
            }
        }
        ImageEditCropFragment editor = new ImageEditCropFragment();
        editor.setArguments(args);
        addFragment(android.R.id.content, editor, TAG_CROP);
    }

    /** The photo editor's bar: save the crop, the blur brush, back. */
    @Override
    public void onImageReady() {
        // The crop editor must already be added when this is called; the bar buttons in its view
        // get their listeners here.
        final ImageEditCropFragment editor = (ImageEditCropFragment) findFragment(TAG_CROP);
        View root = editor.getView();
        root.findViewById(R.id.image_crop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.saveImage(0);
            }
        });
        root.findViewById(R.id.image_crop_blur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBlur(editIndex);
            }
        });
        root.findViewById(R.id.image_crop_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment(TAG_CROP);
            }
        });
    }

    /** The crop menu: the photo editor on the selected photo (the first when none is). */
    public void startCrop(int ratio) {
        // With no selection the first photo is used.
        openImageEditor(selectedCell >= 0 ? selectedCell : 0, ratio, 0, false);
    }

    /** The blur brush on photo index; it reopens the editor, keeping the layout. */
    public void openBlur(int index) {
        removeFragment(TAG_CROP);
        // The index goes along so the blur screen works on the same photo; this screen finishes
        // rather than waiting below it.
        startActivity(new Intent(this, BlurActivity.class).putExtra("2dRQmtIk", index));
        finish();
    }

    @Override
    public void onApplyClicked() {
        removeFragment(FilterFragment.TAG);
    }

    /** Stores the filter choice for the whole collage and shows every photo through it. */
    @Override
    public void onFilterProcess(FilterSetData filterSet, AdjustValues adjustValues, int alphaProgress) {
        // Stored first, so getSelectedFilter below reads the new choice.
        FeatureFlags.getInstance().update(filterSet, adjustValues, alphaProgress);
        IFilterInfo filter = FeatureFlags.getInstance().getSelectedFilter();
        for (CollageItem item : photoView.getItems()) {
            // Every photo item gets the filter's id, or the original type when no filter is
            // selected.
            if (item instanceof PicItem) {
                ((PicItem) item).filterType = filter != null ? filter.getId() : FilterSets.ORIGINAL;
            }
        }
        collagePresenter.reloadPhotos();
    }

    @Override
    public void onError(Throwable throwable, String message) {
        removeFragment(TAG_CROP);
        MessageDialogs.showErrorCode(this, 141);
    }

    /** The edited photo (a saved crop, or the source again) goes into the collage. */
    @Override
    public void onEdit(int mode, String path, AdjustValues adjustValues, FilterSetData filterSet, int quality) {
        // Uses the index stored when the editor opened, not the current selection.
        ImageItem item = images[editIndex];
        // A null path, or one equal to the source, leaves any earlier edited path in place.
        if (path != null && !path.equals(item.path)) {
            item.editedPath = path;
        }
        removeFragment(TAG_CROP);
        collagePresenter.reloadPhotos();
    }

    @Override
    public void onSave(Uri croppedUri, String originalPath, AdjustValues adjustValues, FilterSetData filterSet, int quality,
            Bitmap.CompressFormat format) {
        // the plain crop: the collage's filter is applied to it with every other photo
        onEdit(0, originalPath, adjustValues, filterSet, quality);
    }

    public void openProPanel(int from, int item) {
    }

    /** Opens the photo editing panel (filters, or adjust) on photo index, as the collage's menu does. */
    public void openLayoutPanel(int from, int count, int index, boolean adjust) {
        ((BottomMenuFragment) findFragment("menu")).showImageFragment(images[index], adjust);
    }

    /** Opens the picker to choose photos (again or more); the new choice reopens the editor. */
    public void addImages() {
        // Single mode picks one photo; every other mode picks several.
        AppConfig.getInstance().setMultiSelect(!isSingleMode());
        // Started by class name; the picker reopens this screen with the new photos.
        startActivity(new Intent().setClassName(this, "com.lanlavo.collage.activities.GallerySelector"));
    }

    public void toggleBackgroundLock() {
        AppConfig.getInstance().setBackgroundLocked(!AppConfig.getInstance().isBackgroundLocked());
    }

    public void changeShapeStyle(boolean keep, int style, boolean toggle, Object source) {
        AppConfig config = AppConfig.getInstance();
        // With toggle the style flips between 0 and 1 and style is ignored; otherwise style is set
        // as given.
        config.setShapeStyle(toggle ? (config.getShapeStyle() == 0 ? 1 : 0) : style);
        collagePresenter.onRefresh(2);
    }

    public void refreshButtons() {
        View row = findViewById(R.id.ih);
        if (row != null) {
            row.requestLayout();
        }
    }

    public void onItemsRestored() {
        photoView.invalidate();
    }

    public void onOutOfMemory(String where) {
        MessageDialogs.showErrorCode(this, 141);
    }

    /** The blur background at the given level; apply also redraws it. */
    public void updateBlur(int level, boolean apply) {
        AppConfig.getInstance().setBlurLevel(level);
        if (apply) {
            collagePresenter.applyBlur(true);
        }
    }

    public boolean hasRemovedWatermark() {
        return AdRemovalState.isRemoved();
    }

    /** Saves the collage; on success the share screen opens on the file. */
    public void openSharePanel(int from) {
        // One build or save at a time; the flag set below is cleared by the listener's messages.
        if (isBusy) {
            return;
        }
        clearSelection();
        collagePresenter.refreshLayout(2);
        isBusy = true;
        CollageRenderTask task = new CollageRenderTask(this, images, listener, photoView, collagePresenter, doodleHolder);
        // The output size comes from the render task's save setting for this context.
        task.maxSize = BaseRenderTask.getSaveSize(this);
        task.startSave();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the share screen's result code 34819 leads home; any other result stays in the
        // editor.
        if (requestCode == REQ_SHARE && resultCode == 34819) {
            // Clear top brings an existing home page forward and removes the screens above it.
            startActivity(new Intent(this, MainPage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes in this order: the crop editor, then whatever the bottom menu handles, then
        // all open edit and background panels at once, and only then the screen.
        if (isFragmentAdded(TAG_CROP)) {
            removeFragment(TAG_CROP);
            return;
        }
        BottomMenuFragment menu = (BottomMenuFragment) findFragment("menu");
        if (menu != null && menu.handleBackPressed()) {
            return;
        }
        boolean panelOpen = isFragmentAdded(BackgroundFragment.TAG);
        for (String tag : EDIT_PANELS) {
            panelOpen |= isFragmentAdded(tag);
        }
        if (panelOpen) {
            closeEditPanel();
            removeFragment(BackgroundFragment.TAG);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate left early for lack of photos.
        if (collagePresenter != null) {
            // stickers, texts and doodles wait in the settings for the editor that reopens
            collagePresenter.saveItems();
            collagePresenter.destroy();
        }
        super.onDestroy();
    }
}
