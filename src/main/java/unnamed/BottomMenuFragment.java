/*
 * Builds the editor's bottom option row and turns taps on its items into adding or removing panel
 * fragments in the host CollageActivity. onCreateView reads the image list and AppConfig.editMode,
 * fixes the per-mode state, and passes one of three id arrays to populateOptions. For each
 * inflated item, populateOptions sets an icon, a label, an alpha and an id, and makes this
 * fragment the click listener. onClick then runs a fixed chain of per-id blocks. The block
 * matching the tapped id opens, toggles or triggers its feature, while most other blocks remove
 * their own fragments by tag and uncheck their items. handleBackPressed closes the first open
 * panel it finds, and a touch listener with a polling handler stores the row's scroll offset in
 * AppConfig so the next instance restores it.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Checkable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanlavo.collage.activities.CollageActivity;

import java.lang.ref.WeakReference;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Bottom option bar. Builds one row of items from the id list picked by AppConfig.editMode. Each
 * click toggles that item's panel fragment and removes or unchecks the others.
 */
public class BottomMenuFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener
{
    /**
     * Set from the image count in onCreateView. handleLayoutClick uses it to send a single image
     * straight to the image fragment or the layout panel instead of taking the purchase-dependent
     * path.
     */
    private boolean hasOneImage;
    /**
     * Image count at creation; populateOptions dims cp and cr in mode 1 when it is 0.
     */
    private int imageCount;
    /**
     * Limit read from AppConfig. In mode 1, reaching it clears canAddMore, and the limit message
     * for modes 0, 1 and 4 is formatted with it.
     */
    private int maxImages;
    /**
     * Last item checked through setViewChecked. It is cleared only when that same item is
     * unchecked.
     */
    private Checkable selectedView;

    /**
     * Target of the second scale step in onAnimationEnd, which pivots on its centre.
     */
    private CollageImageView previewView;
    /**
     * When visible, showTempLayoutPanel hides it on the next open, clears the stored flag and asks
     * the panel to show its badge.
     */
    private ImageView tempImage;

    /**
     * Host set in onAttach. Every panel add and remove, and every lookup of the edit view or
     * collage layout, goes through it.
     */
    private CollageActivity activity;
    private View clickedView;

    /**
     * Row the items are inflated into. Every item lookup searches it, so an id missing from the
     * current mode's array returns null.
     */
    private LinearLayout optionsLayout;
    /**
     * Copied from activity.isCollageMode() in onCreateView. It picks the cp and cr labels and
     * decides whether handleLayoutClick opens the image fragment or the layout panel.
     */
    private boolean isInCollage;
    /**
     * Prefix for every Logger key sent from this fragment. onCreateView replaces it per mode, e.g.
     * "FreeP" in mode 1 turns the suffix "403" into "FreeP403".
     */
    private String tagPrefix = "CP";

    /**
     * Set in onCreateView before populateOptions runs, because the add-image item is dimmed from
     * it. addImagesOrShowLimit also reads it.
     */
    private boolean canAddMore = true;
    /**
     * Value read from PrefsStore in the db branch of populateOptions, handed to TempLayoutFragment
     * when that panel opens; it stays null when the row has no db item.
     */
    private String tempLayout;

    private float dimAlpha = -0.3f;
    /**
     * Counts scale steps; onAnimationEnd only acts while it is 1, so the follow-up animation
     * starts a single time.
     */
    private int animStep = 1;
    /**
     * Scroll container of the row; it is only assigned when the main layout inflates, because the
     * fallback layout skips the scroll setup.
     */
    private HorizontalScrollView optionsScroll;

    // Menu items in shape mode
    private final int[] MENU_IDS_SHAPE = new int[]{
            R.id.da,
            R.id.cm,
            R.id.cp,
            R.id.cr,
            R.id.dm,
            R.id.dp,
            R.id.ca,
            R.id.dd,
            R.id.co
    };

    // Menu items in free mode
    private final int[] MENU_IDS_FREE = new int[]{
            R.id.c_,
            R.id.cp,
            R.id.cr,
            R.id.dh,
            R.id.cd,

            R.id.dp,
            R.id.dm,
            R.id.co,
            R.id.c9
    };

    // Menu items in collage mode
    private final int[] MENU_IDS_CP = new int[]{
            R.id.db,
            R.id.cc,
            R.id.dh,
            R.id.c_,
            R.id.cp,
            R.id.cr,

            R.id.dm,
            R.id.dp,
            R.id.co
            , R.id.c9
    };

    /**
     * Checks or unchecks an option item and keeps selectedView in step. The passed view may itself
     * be Checkable or may hold a Checkable first child, so both are tried. Any other view,
     * including null from a failed findViewById, changes nothing because instanceof is false for
     * null.
     */
    private void setViewChecked(View view, boolean checked)
    {
        Checkable checkable = null;

        // The view itself or its first child may be the checkable one
        if (view instanceof Checkable)
            checkable = (Checkable) view;
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;

            if (group.getChildCount() > 0)
            {
                View firstChild = group.getChildAt(0);
                if (firstChild instanceof Checkable)
                    checkable = (Checkable) firstChild;
            }
        }

        if (checkable != null)
        {
            checkable.setChecked(checked);

            // Unchecking a view that is not the current selection leaves selectedView alone, so
            // unchecking other items during onClick keeps the tapped one recorded.
            if (checked)
                selectedView = checkable;
            else if (selectedView == checkable)
                selectedView = null;
        }
    }

    /**
     * The first tap adds CollageSelectorFragment to container gg and checks c_; a tap while it is
     * added removes it and unchecks c_. In mode 4 it does nothing until cell style is unlocked.
     */
    private void toggleCollageSelector()
    {
        Logger.log(tagPrefix + "427");

        if (AppConfig.editMode == 4 && !AppConfig.getInstance().isCellStyleUnlocked())
            return;

        // Null when the current array has no c_, in which case selecting or deselecting it does
        // nothing.
        View childView = optionsLayout.findViewById(R.id.c_);

        if (!activity.isFragmentAdded(CollageSelectorFragment.TAG))
        {
            CollageSelectorFragment selectorFragment = new CollageSelectorFragment();
            activity.addFragment(R.id.gg, selectorFragment, CollageSelectorFragment.TAG);

            selectView(childView);
        }
        else
        {
            activity.removeFragment(CollageSelectorFragment.TAG);

            deselectView(childView);
        }
    }

    /**
     * Same toggle pattern for CollageFilterFragment under tag "Doozyxc" in gg, tied to item cc. It
     * is refused in mode 4 while filters are locked.
     */
    private void showFilterPanel()
    {
        Logger.log(tagPrefix + "40f");

        if (AppConfig.editMode == 4 && !AppConfig.getInstance().isFilterUnlocked())
            return;

        View filterView = optionsLayout.findViewById(R.id.cc);

        if (!activity.isFragmentAdded("Doozyxc"))
        {
            Logger.log(tagPrefix + "41b");

            CollageFilterFragment filterFragment = new CollageFilterFragment();
            activity.addFragment(R.id.gg, filterFragment, "Doozyxc");

            if (filterView != null)
                selectView(filterView);
        }
        else
        {
            activity.removeFragment("Doozyxc");

            deselectView(filterView);
        }
    }

    /**
     * Toggles TextPanelFragment under tag "Doozyxm" in gg, tied to item dh. It returns early in
     * mode 4 with text locked, and always in modes 9 and 10; the log key is sent on both paths.
     */
    private void showTextPanel()
    {
        if ((AppConfig.editMode == 4 && !AppConfig.getInstance().isTextUnlocked())
                || (AppConfig.editMode == 9 || AppConfig.editMode == 10))
        {
            Logger.log(tagPrefix + "401");
            return;
        }

        Logger.log(tagPrefix + "401");

        View textView = optionsLayout.findViewById(R.id.dh);

        if (!activity.isFragmentAdded("Doozyxm"))
        {
            // Removes the activity's shadow background panel first so it is not stacked under the
            // text panel.
            activity.removeFragment(activity.TAG_SHADOW_BACKGROUND);

            final TextPanelFragment textFragment = new TextPanelFragment();
            activity.addFragment(R.id.gg, textFragment, "Doozyxm");

            selectView(textView);
        }
        else
        {
            activity.removeFragment("Doozyxm");
            deselectView(textView);
        }
    }

    /**
     * Sets the activity's dim level back to 0; tapping item ca calls it.
     */
    private void resetDimAlpha()
    {
        Logger.log(tagPrefix + "41e");

        activity.setDimLevel(0);
    }

    /**
     * Toggles two panels that share the activity's edit view: EditPanelFragment in container gc
     * under "Doozyxe", and ItemPanelFragment in gh under "Doozyxf". Each is toggled by its own
     * tag. If only one of them is open, the next tap closes that one and opens the other.
     */
    private void showEditPanel()
    {
        Logger.log(tagPrefix + "409");

        final View editView = optionsLayout.findViewById(R.id.co);

        if (!activity.isFragmentAdded("Doozyxe"))
        {
            activity.removeFragment(activity.TAG_SHADOW_BACKGROUND);

            EditPanelFragment editFragment = new EditPanelFragment();
            editFragment.setEditView(activity.getEditView());

            activity.addFragment(R.id.gc, editFragment, "Doozyxe");

            // Editing is switched on only when the panel opens; the close branch leaves the flag
            // as it was.
            activity.getEditView().setCanEdit(true);

            if (editView != null)
                selectView(editView);
        }
        else
        {
            activity.removeFragment("Doozyxe");
            deselectView(editView);
        }

        if (!activity.isFragmentAdded("Doozyxf"))
        {
            ItemPanelFragment itemFragment = new ItemPanelFragment();
            itemFragment.setEditView(activity.getEditView());

            activity.addFragment(R.id.gh, itemFragment, "Doozyxf");
        }
        else
            activity.removeFragment("Doozyxf");
    }

    /**
     * Serves both cp and cr, which differ only in doAdjust. That flag is passed on as the
     * from-layout-panel flag or as the last argument of openLayoutPanel. Checks run in order. In
     * mode 8 a tap while the filter panel is open closes it. Mode 5, and mode 0 with one image, go
     * straight to the single-image path. Mode 4 with layout 0 locked, or an empty image list,
     * stops with the item unchecked.
     */
    private void handleLayoutClick(View layoutView, boolean doAdjust)
    {
        if (AppConfig.editMode == 8)
        {
            if (activity.isFragmentAdded(FilterFragment.TAG))
            {
                activity.removeFragment(FilterFragment.TAG);
                deselectView(layoutView);
                return;
            }
        }

        if (isInCollage)
        {
            Logger.log(tagPrefix + "411");
        }
        else
        {
            Logger.log(tagPrefix + "403");
        }

        int editMode = AppConfig.editMode;
        // Mode 5 and single-image mode 0 skip the lock and empty-list checks. In collage mode a
        // null or empty list passes null to showImageFragment, which then leaves the image name
        // out of the bundle.
        if (editMode == 5 || (editMode == 0 && hasOneImage))
        {
            selectView(layoutView);

            if (isInCollage)
            {
                ImageItem[] imageItems = AppConfig.getInstance().getImages();
                showImageFragment(imageItems != null && imageItems.length > 0 ? imageItems[0] : null, doAdjust);
            }
            else
                activity.openLayoutPanel(0, 1, 0, doAdjust);
            return;
        }

        if (editMode == 4 && AppConfig.getInstance().isLayoutLocked(0))
        {
            deselectView(layoutView);
            return;
        }

        // Null and length 0 are treated alike: the item is unchecked and message e7 is shown.
        final ImageItem[] imageItems = AppConfig.getInstance().getImages();
        if (imageItems == null || imageItems.length <= 0)
        {
            deselectView(layoutView);
            ToastUtil.show(new WeakReference<>(activity), getString(R.string.e7));
            return;
        }

        selectView(layoutView);

        // Mode 8 is excluded, so a single image there still reaches the purchase split below.
        if (hasOneImage && AppConfig.editMode != 8)
        {
            if (isInCollage)
                showImageFragment(imageItems[0], doAdjust);
            else
                activity.openLayoutPanel(0, 1, 0, doAdjust);
            return;
        }

        // Without a purchase the first image goes to the filter fragment. With one, AdjustFragment
        // opens in adjust mode in gc under "Doozyxi".
        if (!PurchaseManager.getInstance().isPurchased())
        {
            int imageIndex = 0;

            if (activity != null)
                showImageFragment(imageItems[imageIndex], doAdjust);
        }
        else
        {
            if (activity != null)
            {
                AdjustFragment adjustFragment = new AdjustFragment();
                adjustFragment.setAdjustMode(true);

                activity.addFragment(R.id.gc, adjustFragment, "Doozyxi");
            }
        }
    }

    private void showBackgroundPanel()
    {
        // A second tap keeps the open panel instead of stacking another under the same tag.
        if (activity.isFragmentAdded(BackgroundFragment.TAG))
            return;
        // Placed in container gc. onClick removes it by the same tag whenever an item other than
        // da is tapped.
        BackgroundFragment bgFragment = new BackgroundFragment();
        activity.addFragment(R.id.gc, bgFragment, BackgroundFragment.TAG);
    }

    /**
     * Triggered by item cm. It opens the layout panel with the same fixed arguments as the
     * single-image path, with the last one false.
     */
    private void resetBackground()
    {
        Logger.log(tagPrefix + "403");
        activity.openLayoutPanel(0, 1, 0, false);
    }

    /**
     * Runs for item c9. With room left it asks the activity to add images. At the limit it shows
     * message eh formatted with a count: 1 in mode 9, maxImages in modes 0, 1 and 4. Mode 4 with
     * filters locked returns silently, and any other mode shows nothing.
     */
    private void addImagesOrShowLimit()
    {
        Logger.log(tagPrefix + "416");

        if (canAddMore)
        {
            activity.addImages();
        }
        else
        {
            if (AppConfig.editMode == 4
                    && !AppConfig.getInstance().isFilterUnlocked())
            {
                return;
            }

            switch (AppConfig.editMode)
            {
                case 9:
                    ToastUtil.show(new WeakReference<>(activity), String.format(getString(R.string.eh), 1));
                    break;

                case 0:
                case 1:
                case 4:
                    ToastUtil.show(new WeakReference<>(activity), String.format(getString(R.string.eh), maxImages));
                    break;
            }
        }
    }

    /**
     * Starts the activity's crop flow with the fixed request value 18, after logging under the
     * current prefix.
     */
    private void showCropAction()
    {
        Logger.log(tagPrefix + "417");
        activity.startCrop(18);
    }

    /**
     * In mode 8 it edits the first collage item when that item is a TextSticker, and otherwise
     * does nothing. In other modes it creates a TextSticker sized to the collage layout, adds and
     * selects it, makes it the active item and starts editing.
     */
    private void addTextItem()
    {
        if (AppConfig.editMode == 8)
        {
            // Edit the first item if it is a text sticker
            final CollageItem firstItem = activity.getCollageLayout().getItems().get(0);
            if (firstItem instanceof TextSticker)
            {
                TextSticker stickerItem = (TextSticker) firstItem;

                activity.setActiveItem(stickerItem);
                stickerItem.startEditing();
            }
        }
        else
        {
            Logger.log(tagPrefix + "/banner/Text");

            if (activity == null || activity.getCollageLayout() == null)
                return;

            TextSticker textItem = new TextSticker(activity);

            // The canvas size comes from the layout params, not from a measured size, so the
            // sticker uses the width and height declared on the collage layout.
            textItem.canvasWidth = activity.getCollageLayout().getLayoutParams().width;

            int textItemHeight = textItem.canvasHeight = activity.getCollageLayout().getLayoutParams().height;

            textItem.setCanvasSize(textItem.canvasWidth, textItemHeight);
            // Bounds are updated before getWidth and getHeight are read for placement.
            textItem.prepare();
            textItem.updateBounds();
            // Centred horizontally; vertically the centred top is halved, which puts the sticker
            // in the upper half. For a 1000×800 canvas and a 200×100 sticker: x = 500 - 100 = 400,
            // y = (400 - 50) / 2 = 175.
            textItem.moveTo(textItem.canvasWidth / 2 - textItem.getWidth() / 2,
                    (textItem.canvasHeight / 2 - textItem.getHeight() / 2) / 2);
            textItem.initialWidth = textItem.getWidth();

            activity.getCollageLayout().addItem(textItem);
            activity.getCollageLayout().selectItem(textItem);

            activity.setActiveItem(textItem);
            textItem.startEditing();
        }
    }

    /**
     * Builds the FilterFragment arguments from FeatureFlags: the filter set, the selected filter
     * and, when adjust values exist, eight ints for bounds and effects. It also passes whether the
     * mode is 8, the image name (falling back to its path) and the caller's flag. Mode 8 places
     * the fragment in gg and all other modes in gc, both under FilterFragment.TAG, which
     * handleLayoutClick, onClick and handleBackPressed use to close it.
     */
    public void showImageFragment(ImageItem selectedImage, boolean isFromLayoutPanel)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("4axrWBI6cp", FeatureFlags.getInstance().getFilterSet());
        bundle.putParcelable("gtiM92kppp", FeatureFlags.getInstance().getSelectedFilter());

        LayoutBounds bounds = FeatureFlags.getInstance().getAdjustValues();
        // With no adjust values, the eight int keys are left out of the bundle entirely.
        if (bounds != null)
        {
            bundle.putInt("1BisDpsxHi", bounds.top);
            bundle.putInt("ezavIJeqwc", bounds.bottom);
            bundle.putInt("lrL93ZpDiI", bounds.left);
            bundle.putInt("BD3o27EZ8z", bounds.right);
            bundle.putInt("vw17V8", bounds.warmth);
            bundle.putInt("MLX2SC", bounds.fade);
            bundle.putInt("UfftH7", bounds.vignette);
            bundle.putInt("PJArCf", bounds.grain);
        }

        bundle.putBoolean("pxkTGGLCh1", AppConfig.editMode == 8);
        if (selectedImage != null)
        {
            String selectedImageName = selectedImage.getName();

            if (selectedImageName == null)
                selectedImageName = selectedImage.path;

            bundle.putString("hWHoz9Kbfn", selectedImageName);
        }
        bundle.putBoolean("MgziF1FTNy", isFromLayoutPanel);

        Fragment filterFragment = new FilterFragment();
        filterFragment.setArguments(bundle);

        if (AppConfig.editMode == 8)
            activity.addFragment(R.id.gg, filterFragment, FilterFragment.TAG);
        else
            activity.addFragment(R.id.gc, filterFragment, FilterFragment.TAG);
    }

    /**
     * Inflates one item per id into optionsLayout. The branch for each id sets the icon, label,
     * alpha and view id. An id matched by no branch keeps the inflated defaults. Items are added
     * to the row unconditionally, except dj and cp, which the check at the end of the loop gates.
     */
    private void populateOptions(LayoutInflater inflater, int[] menuIDs, boolean inCollage)
    {
        int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.ds);
        // Up to six items share the full width. Longer lists use width / 5.5, so about five and a
        // half are visible and the row scrolls. For 1080 px and 9 ids: 1080 / 5.5 = 196.36,
        // truncated to 196 px; for 5 ids, 1080 / 5 = 216.
        int baseItemWidth = displayWidth / menuIDs.length;
        if (menuIDs.length > 6)
        {
            baseItemWidth = (int) (displayWidth / 5.5f);
        }

        // Local to this call and set only by the cp and cr branches. Each array lists cp before
        // cr, so when cp is reached only its own branch can have set it.
        boolean hasEditItem = false;

        for (int i = 0; i < menuIDs.length; i++)
        {
            final int rsId = menuIDs[i];

            // Reference comparison: the divider appears only when this exact MENU_IDS_CP array is
            // passed. It is added even when cp itself ends up left out of the row.
            if (menuIDs == MENU_IDS_CP
                    && rsId == R.id.cp)
            {
                // Vertical divider in front of the layout item
                View lineView = new View(optionsLayout.getContext());
                lineView.setBackgroundColor(Color.WHITE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                params.topMargin = params.bottomMargin = (int) DisplayUtil.dpToPx(optionsLayout.getContext(), 15.0f);

                optionsLayout.addView(lineView, params);
            }

            // Inflated with the row as parent but not attached, so the add is left to the gating
            // check at the end of the loop.
            View optionItem = inflater.inflate(R.layout.a_, optionsLayout, false);
            optionItem.setLayoutParams(new ViewGroup.LayoutParams(baseItemWidth, itemHeight));

            // The click listener and the final id are set on the inner TextView, so onClick and
            // every findViewById lookup see that TextView, not the inflated root.
            TextView tvOption = (TextView) optionItem.findViewById(R.id.dr);
            tvOption.setOnClickListener(this);

            // In collage mode cp is always kept. Outside it, cp is kept only when the image count
            // is not 1; getImages is non-null here because onCreateView returns before
            // populateOptions when it is null. It is dimmed in mode 1 with no images, and in
            // collage mode also when layout 0 is locked in mode 4.
            if (rsId == R.id.cp)
            {
                if (inCollage)
                {
                    hasEditItem = true;

                    Drawable pfDrawableLayout = getResources().getDrawable(R.drawable.hy);

                    if ((AppConfig.editMode == 1 && 0 == imageCount)
                            || (AppConfig.editMode == 4 && AppConfig.getInstance().isLayoutLocked(0))
                    )
                    {
                        // Dimming is done through the view alpha (0.5 here, 1 below), so the icon
                        // and the label fade together.
                        tvOption.setAlpha(.5f);

                        if (pfDrawableLayout != null)
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableLayout, null, null);
                    }
                    else
                    {
                        tvOption.setAlpha(1f);

                        if (pfDrawableLayout != null)
                        {
                            pfDrawableLayout.setAlpha(255);
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableLayout, null, null);
                        }
                    }

                    tvOption.setText(R.string.gs);
                }
                else if (AppConfig.getInstance().getImages().length != 1)
                {
                    hasEditItem = true;

                    Drawable pfDrawableReplace = getResources().getDrawable(R.drawable.g7);

                    if ((AppConfig.editMode == 1 && 0 == imageCount))
                    {
                        tvOption.setAlpha(.5f);

                        if (pfDrawableReplace != null)
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableReplace, null, null);
                    }
                    else
                    {
                        tvOption.setAlpha(1f);

                        if (pfDrawableReplace != null)
                        {
                            pfDrawableReplace.setAlpha(255);
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableReplace, null, null);
                        }
                    }

                    tvOption.setText(R.string.bo);
                }
                // The id is set even when the item is not added, and a lookup for cp then returns
                // null.
                tvOption.setId(R.id.cp);
            }
            else if (rsId == R.id.cr)
            {
                // Same rules as cp, but cr is always added to the row: with exactly one image
                // outside collage mode it is the adjust item.
                if (inCollage)
                {
                    hasEditItem = true;

                    Drawable pfDrawableLayout = getResources().getDrawable(R.drawable.ch);

                    if ((AppConfig.editMode == 1 && 0 == imageCount)
                            || (AppConfig.editMode == 4 && AppConfig.getInstance().isLayoutLocked(0))
                    )
                    {
                        tvOption.setAlpha(.5f);

                        if (pfDrawableLayout != null)
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableLayout, null, null);
                    }
                    else
                    {
                        tvOption.setAlpha(1f);

                        if (pfDrawableLayout != null)
                        {
                            pfDrawableLayout.setAlpha(255);
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableLayout, null, null);
                        }
                    }

                    tvOption.setText(R.string.a4);
                }
                else if (AppConfig.getInstance().getImages().length != 1)
                {
                    hasEditItem = true;

                    Drawable pfDrawableReplace = getResources().getDrawable(R.drawable.g7);

                    if ((AppConfig.editMode == 1 && 0 == imageCount))
                    {
                        tvOption.setAlpha(.5f);

                        if (pfDrawableReplace != null)
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableReplace, null, null);
                    }
                    else
                    {
                        tvOption.setAlpha(1f);

                        if (pfDrawableReplace != null)
                        {
                            pfDrawableReplace.setAlpha(255);
                            tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawableReplace, null, null);
                        }
                    }

                    tvOption.setText(R.string.bo);
                }
                else
                {
                    // Single image outside collage mode: cr keeps full alpha, with the same icon
                    // and label pair that collage mode uses.
                    tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ch, 0, 0);
                    tvOption.setText(R.string.a4);
                }
                tvOption.setId(R.id.cr);
            }
            else if (rsId == R.id.c_)
            {
                Drawable pfDrawable = getResources().getDrawable(R.drawable.hq);

                // Half alpha marks the locked state. toggleCollageSelector refuses the same condition.
                if ((AppConfig.editMode == 4 && !AppConfig.getInstance().isCellStyleUnlocked()))
                {
                    tvOption.setAlpha(.5f);
                    if (pfDrawable != null)
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                }
                else
                {
                    tvOption.setAlpha(1f);
                    if (pfDrawable != null)
                    {
                        pfDrawable.setAlpha(255);
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                    }
                }

                tvOption.setText(R.string.af);
                tvOption.setId(R.id.c_);
            }
            else if (rsId == R.id.dh)
            {
                // dh is dimmed in mode 9 and in mode 4 while text is locked; showTextPanel returns
                // early in both of these states.
                Drawable pfDrawable = getResources().getDrawable(R.drawable.i2);

                boolean allowInsertText = true;
                if ((AppConfig.editMode == 4 && !AppConfig.getInstance().isTextUnlocked())
                        || AppConfig.editMode == 9)
                {
                    allowInsertText = false;
                }

                if (!allowInsertText)
                {
                    tvOption.setAlpha(.5f);
                    if (pfDrawable != null)
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                }
                else
                {
                    tvOption.setAlpha(1f);
                    if (pfDrawable != null)
                    {
                        pfDrawable.setAlpha(255);
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                    }
                }

                tvOption.setText(R.string.fo);
                tvOption.setId(R.id.dh);
            }
            else if (rsId == R.id.db)
            {
                // db follows the filter lock for its alpha, as cc does.
                Drawable pfDrawable = getResources().getDrawable(R.drawable.i0);

                if ((AppConfig.editMode == 4 && !AppConfig.getInstance().isFilterUnlocked()))
                {
                    tvOption.setAlpha(.5f);
                    if (pfDrawable != null)
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                }
                else
                {
                    tvOption.setAlpha(1f);
                    if (pfDrawable != null)
                    {
                        pfDrawable.setAlpha(255);
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                    }
                }

                // Copies the current TempLayout value into default preferences when it differs
                // from the stored one, and raises the "q6feWYEy" flag. showTempLayoutPanel lowers
                // that flag when it hides tempImage. A null value leaves both keys untouched.
                tempLayout = PrefsStore.getInstance(AppContextHolder.getContext()).getString("other", "TempLayout");
                if (tempLayout != null && !tempLayout.equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("FlnyYACn", "")))
                {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putString("FlnyYACn", tempLayout);
                    editor.putBoolean("q6feWYEy", true);
                    editor.apply();
                }

                if (AppConfig.editMode != 4)
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("q6feWYEy", true);

                tvOption.setText(R.string.cu);
                tvOption.setId(R.id.db);
            }
            else if (rsId == R.id.cc)
            {
                // Same filter-lock dimming as db.
                Drawable pfDrawable = getResources().getDrawable(R.drawable.hs);

                if ((AppConfig.editMode == 4 && !AppConfig.getInstance().isFilterUnlocked()))
                {
                    tvOption.setAlpha(.5f);
                    if (pfDrawable != null)
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                }
                else
                {
                    tvOption.setAlpha(1f);
                    if (pfDrawable != null)
                    {
                        pfDrawable.setAlpha(255);
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                    }
                }

                tvOption.setText(R.string.aq);
                tvOption.setId(R.id.cc);
            }
            else if (rsId == R.id.cd)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eu, 0, 0);
                tvOption.setId(R.id.cd);

                // Only a non-null, empty list dims cd. In both branches the label and icon pair
                // (aq with eu, or ea with et) follows the background lock.
                ImageItem[] items = AppConfig.getInstance().getImages();
                if (items != null && items.length == 0)
                {
                    Drawable iconDrawable;
                    if (!AppConfig.getInstance().isBackgroundLocked())
                    {
                        iconDrawable = getResources().getDrawable(R.drawable.eu);
                        tvOption.setText(R.string.aq);
                    }
                    else
                    {
                        tvOption.setText(R.string.ea);
                        iconDrawable = getResources().getDrawable(R.drawable.et);
                    }

                    tvOption.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
                    tvOption.setAlpha(0.5f);
                }
                else
                {
                    Drawable iconDrawable;
                    if (!AppConfig.getInstance().isBackgroundLocked())
                    {
                        tvOption.setText(R.string.aq);
                        iconDrawable = getResources().getDrawable(R.drawable.eu);
                    }
                    else
                    {
                        tvOption.setText(R.string.ea);
                        iconDrawable = getResources().getDrawable(R.drawable.et);
                    }
                    iconDrawable.setAlpha(255);
                    tvOption.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
                }
            }
            else if (rsId == R.id.co)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ge, 0, 0);
                tvOption.setText(R.string.bu);
                tvOption.setId(R.id.co);
            }
            else if (rsId == R.id.dp)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qx, 0, 0);
                tvOption.setText(R.string.gw);
                tvOption.setId(R.id.dp);
            }
            else if (rsId == R.id.dj && PurchaseManager.getInstance().isEnabled()
                    && !PurchaseManager.getInstance().isPurchased()
                    && PurchaseManager.getInstance().canShow(getActivity()))
            {
                // Reached only when purchases are enabled, not yet bought, and canShow agrees. The
                // add check at the end of the loop needs only canShow.
                tvOption.setText(R.string.fw);
                tvOption.setId(R.id.dj);
            }
            else if (rsId == R.id.da)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.h6, 0, 0);
                tvOption.setText(R.string.ca);
                tvOption.setId(R.id.da);
            }
            else if (rsId == R.id.ca)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hr, 0, 0);
                tvOption.setText(R.string.ap);
                tvOption.setId(R.id.ca);
            }
            else if (rsId == R.id.c9)
            {
                Drawable pfDrawable = activity.getResources().getDrawable(R.drawable.i1);

                // Dimmed once the image limit set in onCreateView is reached. addImagesOrShowLimit then
                // shows the limit message instead of adding images.
                if (canAddMore)
                {
                    pfDrawable.setAlpha(255);
                    tvOption.setAlpha(1f);
                }
                else
                    tvOption.setAlpha(0.5f);

                tvOption.setCompoundDrawablesWithIntrinsicBounds(null, pfDrawable, null, null);
                tvOption.setText(R.string.an);
                tvOption.setId(R.id.c9);
            }
            else if (rsId == R.id.dm)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qj, 0, 0);
                tvOption.setText(R.string.gr);
                tvOption.setId(rsId);
            }
            else if (rsId == R.id.cm)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.g7, 0, 0);
                tvOption.setText(R.string.bo);
                tvOption.setId(rsId);
            }
            else if (rsId == R.id.dd)
            {
                tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.oi, 0, 0);
                tvOption.setText(R.string.d3);
                tvOption.setId(R.id.dd);
            }
            else if (rsId == R.id.c3)
            {
                // Icon and label follow the shape style the same way setShapeIcon does: style 1
                // gives h6 with cc, styles 2 and 4 give pg with cb, and any other style keeps the
                // inflated defaults.
                int shapeStyle = AppConfig.getInstance().getShapeStyle();
                switch (shapeStyle)
                {
                    case 1:
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.h6, 0, 0);
                        tvOption.setText(R.string.cc);
                        break;

                    case 2:
                    case 4:
                        tvOption.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pg, 0, 0);
                        tvOption.setText(R.string.cb);
                        break;
                }

                PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("LNCSFjkc", true);

                tvOption.setId(rsId);
            }

            // The layout item is only added once it has been set up
            if (rsId == R.id.dj && PurchaseManager.getInstance().canShow(getActivity()))
            {
                // dj is added whenever canShow agrees, even if its label branch above did not run.
                optionsLayout.addView(optionItem);
            }
            else if (rsId == R.id.cp && hasEditItem)
            {
                optionsLayout.addView(optionItem);
            }
            else if (rsId != R.id.dj && rsId != R.id.cp)
            {
                // Every other id is added, including ids none of the branches matched.
                optionsLayout.addView(optionItem);
            }
        }
    }

    /**
     * Toggles TempLayoutFragment under "Doozyxk" in gg, tied to item db. It returns early in mode
     * 4 while filters are locked. Opening removes the shadow background first and hands over the
     * stored tempLayout.
     */
    public void showTempLayoutPanel()
    {
        Logger.log(tagPrefix + "425");

        View tempLayoutView = optionsLayout.findViewById(R.id.db);

        if (AppConfig.editMode == 4
                && !AppConfig.getInstance().isFilterUnlocked())
        {
            return;
        }

        if (!activity.isFragmentAdded("Doozyxk"))
        {
            activity.removeFragment(activity.TAG_SHADOW_BACKGROUND);

            TempLayoutFragment tempLayoutFragment = new TempLayoutFragment();

            // While tempImage is visible, an open hides it, writes false to "q6feWYEy" and asks
            // the panel for its badge. Once tempImage is gone, later opens skip this block.
            if (tempImage != null && tempImage.getVisibility() == View.VISIBLE)
            {
                tempImage.setVisibility(View.GONE);

                PreferenceManager.getDefaultSharedPreferences(getActivity()).
                        edit().putBoolean("q6feWYEy", false).apply();

                tempLayoutFragment.setShowNewBadge(true);
            }

            tempLayoutFragment.setTempLayout(tempLayout);

            activity.addFragment(R.id.gg, tempLayoutFragment, "Doozyxk");

            selectView(tempLayoutView);
        }
        else
        {
            activity.removeFragment("Doozyxk");

            deselectView(tempLayoutView);
        }
    }

    /**
     * When the first animation ends, this chains a second scale, from 0.8 to 1.0 over 500 ms,
     * around previewView's centre. animStep moves to 2, so the end of the second animation does
     * nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (animStep == 1)
        {
            animStep++;
            Animation newAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                    previewView.getWidth() / 2, previewView.getHeight() / 2);
            newAnimation.setDuration(500);
            previewView.startAnimation(newAnimation);
            newAnimation.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    /**
     * The host is cast to CollageActivity before super runs, so any other host throws
     * ClassCastException on attach.
     */
    @Override
    public void onAttach(Activity activity)
    {
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Every block below runs on every click, in a fixed order. The block matching the tapped id
     * opens, toggles or triggers its feature, and most other blocks remove their own fragments by
     * tag and uncheck their items. Several tags are removed from more than one block, so the order
     * of the blocks decides which fragments are still added when the click finishes.
     */
    @Override
    public void onClick(View clickedView)
    {
        // Ignored while the activity reports busy, or once the fragment is detached, since every
        // block needs the host.
        if (activity.isBusy)
            return;

        if (!isAdded() || getActivity() == null)
            return;

        this.clickedView = clickedView;

        if (clickedView.getId() == R.id.dh)
        {
            showTextPanel();
        }
        else
        {
            View textView = optionsLayout.findViewById(R.id.dh);

            activity.removeFragment("Doozyxm");
            deselectView(textView);
        }

        if (clickedView.getId() == R.id.db)
        {
            showTempLayoutPanel();
        }
        else
        {
            View tempLayoutView = optionsLayout.findViewById(R.id.db);

            activity.removeFragment("Doozyxk");
            activity.removeFragment("Doozyxc");
            activity.removeFragment("Doozyxm");

            deselectView(tempLayoutView);
        }

        if (clickedView.getId() == R.id.c_)
        {
            toggleCollageSelector();
        }
        else
        {
            View childView = optionsLayout.findViewById(R.id.c_);

            activity.removeFragment("Doozyx8");
            activity.removeFragment(CollageSelectorFragment.TAG);
            deselectView(childView);
        }

        // cp and cr share handleLayoutClick; only cr asks for the adjust path, and the else branch
        // of each closes FilterFragment.TAG.
        if (clickedView.getId() == R.id.cp)
        {
            handleLayoutClick(clickedView, false);
        }
        else
        {
            activity.removeFragment(FilterFragment.TAG);
            deselectView(optionsLayout.findViewById(R.id.cp));
        }

        if (clickedView.getId() == R.id.cr)
        {
            handleLayoutClick(clickedView, true);
        }
        else
        {
            activity.removeFragment(FilterFragment.TAG);
            deselectView(optionsLayout.findViewById(R.id.cr));
        }

        if (clickedView.getId() == R.id.cc)
        {
            showFilterPanel();
        }
        else
        {
            View filterView = optionsLayout.findViewById(R.id.cc);

            activity.removeFragment("Doozyx8");
            activity.removeFragment(CollageSelectorFragment.TAG);
            activity.removeFragment("Doozyxc");
            deselectView(filterView);
        }

        if (clickedView.getId() == R.id.da)
        {
            // A second tap on da keeps the open panel; a tap on any other item removes it.
            showBackgroundPanel();
        }
        else
            activity.removeFragment(BackgroundFragment.TAG);

        // cd flips the background lock in place rather than opening a panel. With no images it
        // only shows message et. Otherwise the label and icon are switched to the state after the
        // toggle, then the activity flips the lock. For example, when currently locked, it shows
        // eu with aq, the pair populateOptions uses for unlocked.
        if (clickedView.getId() == R.id.cd)
        {
            Logger.log(tagPrefix + "406");

            TextView tvLock = (TextView) optionsLayout.findViewById(R.id.cd);
            ImageItem[] items = AppConfig.getInstance().getImages();
            if (items != null && items.length == 0)
            {
                ToastUtil.show(new WeakReference<>(activity), getString(R.string.et));
            }
            else
            {
                if (AppConfig.getInstance().isBackgroundLocked())
                {
                    tvLock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.eu, 0, 0);
                    tvLock.setText(R.string.aq);
                }
                else
                {
                    tvLock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.et, 0, 0);
                    tvLock.setText(R.string.ea);
                }
                tvLock.invalidate();
                activity.toggleBackgroundLock();

            }
        }

        if (clickedView.getId() == R.id.co)
        {
            showEditPanel();
        }
        else if (clickedView.getId() == R.id.c9)
        {
            addImagesOrShowLimit();
        }

        // After the activity changes the shape style, setShapeIcon redraws c3 from the new style.
        if (clickedView.getId() == R.id.c3)
        {
            Logger.log(tagPrefix + "400");

            activity.changeShapeStyle(false, 0, true, null);
            setShapeIcon();
        }

        // dp checks its item and adds a text item. Having no panel to toggle, it stays checked
        // until a click on another item runs the else branch.
        if (clickedView.getId() == R.id.dp)
        {
            View textView = optionsLayout.findViewById(R.id.dp);
            if (textView != null)
                selectView(textView);

            addTextItem();
        }
        else
        {
            final View textView = optionsLayout.findViewById(R.id.dp);
            deselectView(textView);
        }

        // dm checks its item and starts the crop flow; a click on another item unchecks it.
        if (clickedView.getId() == R.id.dm)
        {
            View cropView = optionsLayout.findViewById(R.id.dm);
            if (cropView != null)
                selectView(cropView);

            showCropAction();
        }
        else
        {
            final View cropView = optionsLayout.findViewById(R.id.dm);
            deselectView(cropView);
        }

        if (clickedView.getId() == R.id.cm)
        {
            resetBackground();
        }

        // proView is null when the row has no dj, hence the guard before selecting.
        if (clickedView.getId() == R.id.dj)
        {
            View proView = optionsLayout.findViewById(R.id.dj);
            if (proView != null)
                selectView(proView);

            activity.openProPanel(0, 0);
        }
        else
        {
            final View proView = optionsLayout.findViewById(R.id.dj);
            deselectView(proView);
        }

        // dd follows the same pattern as dp and dm, with the share panel as its action.
        if (clickedView.getId() == R.id.dd)
        {
            View shareView = optionsLayout.findViewById(R.id.dd);
            if (shareView != null)
                selectView(shareView);

            activity.openSharePanel(0);
        }
        else
        {
            final View shareView = optionsLayout.findViewById(R.id.dd);
            deselectView(shareView);
        }

        if (clickedView.getId() == R.id.ca)
        {
            resetDimAlpha();
        }
    }

    /**
     * Inflates the row, sets the per-mode state and fills it. The image list must be non-null, or
     * error "b" is reported and no view is returned. Only modes 0, 1 and 5 fill the row; any other
     * mode returns the inflated layout without items.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = null;

        try
        {
            rootView = inflater.inflate(R.layout.ba, container, false);
            optionsScroll = (HorizontalScrollView) rootView.findViewById(R.id.c3);
            ViewTreeObserver viewTreeObserver = optionsScroll.getViewTreeObserver();
            // Runs on the first layout pass, when the row has its size. It restores the saved
            // offset, then unregisters so later layouts do not jump back.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {
                    // Restore the last scroll position of the menu
                    if (AppConfig.getInstance().getMenuScrollX() > 0)
                    {
                        optionsScroll.scrollTo(AppConfig.getInstance().getMenuScrollX(), 0);
                    }
                    optionsScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            // Starts the polling that saves the offset after each drag ends.
            optionsScroll.setOnTouchListener(new ScrollTouchListener(this));

        }
        catch (InflateException e)
        {
            // If inflation fails, the alternate layout b_ is used after two GC requests. Neither
            // the scroll restore nor the touch listener is set up on that path, and optionsScroll
            // stays null.
            System.gc();
            System.gc();
            rootView = inflater.inflate(R.layout.b_, container, false);
        }

        // Both layouts are read through the same gc id for the item row.
        optionsLayout = (LinearLayout) rootView.findViewById(R.id.gc);
        isInCollage = activity.isCollageMode();

        ImageItem[] items = AppConfig.getInstance().getImages();
        if (items == null)
        {
            ErrorReporter.report("b", activity, true);
            return null;
        }

        // These three fields are set here, before populateOptions reads them.
        hasOneImage = items.length == 1;
        imageCount = items.length;
        maxImages = AppConfig.getInstance().getMaxImages();

        switch (AppConfig.editMode)
        {
            // Mode 1 uses maxImages as its limit: with maxImages 9 and 9 images, canAddMore
            // becomes false and c9 is dimmed.
            case 1:
                if (items.length >= maxImages)
                    canAddMore = false;

                populateOptions(inflater, MENU_IDS_FREE, isInCollage);
                tagPrefix = "FreeP";
                break;

            case 0:
                tagPrefix = "CP";

                // Mode 0 uses a fixed limit of 20 instead of maxImages.
                if (items.length >= 20)
                    canAddMore = false;

                populateOptions(inflater, MENU_IDS_CP, isInCollage);
                break;

            // Mode 5 keeps canAddMore true and picks a log prefix from the shape style; other
            // styles keep the "CP" default.
            case 5:
                int shapeStyle = AppConfig.getInstance().getShapeStyle();
                switch (shapeStyle)
                {
                    case 1:
                        tagPrefix = "CP/SG/InFit";
                        break;

                    case 2:
                        tagPrefix = "CP/SG/Orig";
                        break;

                    case 4:
                        tagPrefix = "CP/SG/Shape";
                        break;
                }
                populateOptions(inflater, MENU_IDS_SHAPE, isInCollage);
                break;
        }

        return rootView;
    }

    /**
     * Redraws c3 from the current shape style. If c3 is not in the row, nothing happens, and
     * styles other than 1, 2 and 4 leave it unchanged.
     */
    public void setShapeIcon()
    {
        TextView tvShapeIcon = ((TextView) optionsLayout.findViewById(R.id.c3));
        if (tvShapeIcon != null)
        {
            int shapeStyle = AppConfig.getInstance().getShapeStyle();
            switch (shapeStyle)
            {
                case 1:
                    tvShapeIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.h6, 0, 0);
                    tvShapeIcon.setText(R.string.cc);
                    break;

                case 2:
                case 4:
                    tvShapeIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pg, 0, 0);
                    tvShapeIcon.setText(R.string.cb);
                    break;
            }
        }
    }

    /**
     * Closes at most one panel per back press, checked in a fixed priority: collage selector
     * (either tag), text, temp layout, collage filter, then FilterFragment. It returns true when
     * one was closed and false when none of these five groups was found.
     */
    public boolean handleBackPressed()
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (fragmentManager.findFragmentByTag("Doozyx8") != null
                || fragmentManager.findFragmentByTag(CollageSelectorFragment.TAG) != null)
        {
            activity.removeFragment("Doozyx8");
            activity.removeFragment(CollageSelectorFragment.TAG);

            final TextView child = (TextView) optionsLayout.findViewById(R.id.c_);
            deselectView(child);

            return true;
        }
        else if (fragmentManager.findFragmentByTag("Doozyxm") != null)
        {
            activity.removeFragment("Doozyxm");

            final TextView text = (TextView) optionsLayout.findViewById(R.id.dh);
            deselectView(text);
            return true;
        }
        else if (fragmentManager.findFragmentByTag("Doozyxk") != null)
        {
            activity.removeFragment("Doozyxk");

            final TextView layout = (TextView) optionsLayout.findViewById(R.id.db);
            deselectView(layout);
            return true;
        }
        else if (fragmentManager.findFragmentByTag("Doozyxc") != null)
        {
            activity.removeFragment("Doozyxc");

            final TextView filter = (TextView) optionsLayout.findViewById(R.id.cc);
            deselectView(filter);
            return true;
        }
        else if (fragmentManager.findFragmentByTag(FilterFragment.TAG) != null)
        {
            activity.removeFragment(FilterFragment.TAG);

            final View layoutView = optionsLayout.findViewById(R.id.cp);
            activity.removeFragment(FilterFragment.TAG);
            deselectView(layoutView);
            return true;
        }
        return false;
    }

    /**
     * deselectView and selectView are thin wrappers over setViewChecked; both accept null from a
     * failed lookup.
     */
    private void deselectView(View view)
    {
        setViewChecked(view, false);
    }

    private void selectView(View view)
    {
        setViewChecked(view, true);
    }
}
