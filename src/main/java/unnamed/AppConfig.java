/*
 * Holds the editor's shared state in one lazily created instance plus a few static fields, read
 * and written through plain accessors. Nothing here is persisted or checked: setters store what
 * they are given, and the values last as long as the process. A few getters derive their result
 * instead of returning the field, notably getBackgroundType and the lock checks.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * The editing session's settings, shared by the home page, the picker and the collage editor.
 * Values live for the process; the presenters persist the ratios they want to keep in their own
 * preferences (the spacing under pref "KGny5FJI", the padding under "00xNH0oR").
 * The editor mode is one static field: 0 grid, 1 free, 5 single photo, set by the home page and
 * read by every editor part.
 */
public class AppConfig {
    /**
     * These static flags are shared by all callers without going through getInstance.
     */
    public static boolean isFirstRun;
    public static boolean launchedFromCamera;
    public static boolean blurEnabled;
    public static int editMode;
    public static int selectedCount;
    public static boolean buttonsHidden;
    public static float typeViewHeight;
    /**
     * ARGB_8888 uses four bytes per pixel with full alpha.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * This is created on the first getInstance call and then kept.
     */
    private static AppConfig instance;

    private String source;
    private String folder;
    private boolean multiSelect;
    private ImageItem[] images;
    /**
     * Fixed at 20, since no setter changes it.
     */
    private int maxImages = 20;

    private int mode;
    private int lastMode;
    private boolean animated;
    private int type;
    private int entryType;
    private String layoutId;
    private boolean customized;
    private boolean customLayout;
    private boolean randomLayout;
    private boolean layoutEdited;
    private boolean locked;
    private boolean backgroundLocked;
    private int layoutGroup;
    private List<CollageCell> pendingLayout;

    /**
     * Both start at 0.64; getHorizontalSpacing returns spacing and getVerticalSpacing returns
     * padding.
     */
    private float spacing = 0.64f;
    private float padding = 0.64f;
    private float spacingOffset;
    private float paddingOffset;
    private float cornerRadius;
    private float cornerRadiusOffset;
    private float saveScale;
    private float snapOffset;
    private boolean rounded;
    /**
     * Scale starts at 1 and rotation at 0.
     */
    private float scale = 1.0f;
    private int rotation;
    private boolean mirrored;
    private String overlay;
    private String frame;
    private int selectedIndex;
    private int shapeStyle;
    private int shapeIndex;

    /**
     * Starts at 1, the same value getBackgroundType falls back to.
     */
    private int backgroundType = 1;
    private int backgroundIndex;
    /**
     * This is -1 until setColorIndex stores a value.
     */
    private int colorIndex = -1;
    private int patternRow;
    private int patternColumn;
    private String backgroundImage;
    private boolean backgroundPattern;
    private boolean noBackground;
    private String blurSource;
    /**
     * Starts at 50 until setBlurLevel changes it.
     */
    private int blurLevel = 50;

    private List<CollageItem> stickers;
    private List<Doodle> texts;
    private List<String> stickerPaths;
    private List<Map<String, Float>> stickerTransforms;
    private int menuScrollX;

    /**
     * Synchronized so that two threads making the first call cannot each create an instance; every
     * later call returns the same object.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    /** Starts a new choice: single select again and the layout untouched. Source and images stay. */
    public void reset() {
        // Only these two fields are cleared; the background choice, spacing and stickers also
        // carry over into the next choice.
        multiSelect = false;
        layoutEdited = false;
    }

    public void setSource(String source) { this.source = source; }
    public void setFolder(String folder) { this.folder = folder; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    public boolean isMultiSelect() { return multiSelect; }
    /**
     * The array is kept as given, not copied.
     */
    public void setImages(ImageItem[] images) { this.images = images; }
    public ImageItem[] getImages() { return images; }
    public int getMaxImages() { return maxImages; }

    public void setMode(int mode) { this.mode = mode; }
    public int getMode() { return mode; }
    public void setLastMode(int lastMode) { this.lastMode = lastMode; }
    public void setAnimated(boolean animated) { this.animated = animated; }
    public int getType() { return type; }
    public int getEntryType() { return entryType; }
    public String getLayoutId() { return layoutId; }
    public void setCustomized(boolean customized) { this.customized = customized; }
    public boolean isCustomLayout() { return customLayout; }
    public boolean isRandomLayout() { return randomLayout; }
    public void setLayoutEdited(boolean layoutEdited) { this.layoutEdited = layoutEdited; }
    public void setLayoutGroup(int layoutGroup) { this.layoutGroup = layoutGroup; }
    public void setPendingLayout(List<CollageCell> cells) { this.pendingLayout = cells; }
    public List<CollageCell> getPendingLayout() { return pendingLayout; }

    /** Mode 4 is the locked template mode: its panels open only when unlocked. */
    public boolean isLayoutLocked(int index) { return locked; }
    /**
     * These three and isLayoutLocked all read the one locked flag, and isLayoutLocked gives the
     * same answer for every index. While locked is false, as it starts, every panel reads as
     * unlocked.
     */
    public boolean isCellStyleUnlocked() { return !locked; }
    public boolean isFilterUnlocked() { return !locked; }
    public boolean isTextUnlocked() { return !locked; }
    public boolean isBackgroundLocked() { return backgroundLocked; }
    public void setBackgroundLocked(boolean backgroundLocked) { this.backgroundLocked = backgroundLocked; }

    public void setSpacing(float spacing) { this.spacing = spacing; }
    public float getHorizontalSpacing() { return spacing; }
    /**
     * Any positive spacing counts as enabled; 0 or a negative value turns it off.
     */
    public boolean isSpacingEnabled() { return spacing > 0; }
    public void setPadding(float padding) { this.padding = padding; }
    public float getVerticalSpacing() { return padding; }
    public void setSpacingOffset(float spacingOffset) { this.spacingOffset = spacingOffset; }
    public float getSpacingOffset() { return spacingOffset; }
    public void setPaddingOffset(float paddingOffset) { this.paddingOffset = paddingOffset; }
    public float getPaddingOffset() { return paddingOffset; }
    public void setCornerRadius(float cornerRadius) { this.cornerRadius = cornerRadius; }
    public void setCornerRadiusOffset(float cornerRadiusOffset) { this.cornerRadiusOffset = cornerRadiusOffset; }
    public void setRounded(boolean rounded) { this.rounded = rounded; }
    public void setSaveScale(float saveScale) { this.saveScale = saveScale; }
    public float getSnapOffset() { return snapOffset; }
    public void setScale(float scale) { this.scale = scale; }
    public void setRotation(int rotation) { this.rotation = rotation; }
    public void setMirrored(boolean mirrored) { this.mirrored = mirrored; }
    public void setOverlay(String overlay) { this.overlay = overlay; }
    public void setFrame(String frame) { this.frame = frame; }
    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }
    public int getShapeStyle() { return shapeStyle; }
    public void setShapeStyle(int style) { this.shapeStyle = style; }
    public int getShapeIndex() { return shapeIndex; }

    public void setBackgroundType(int backgroundType) { this.backgroundType = backgroundType; }
    /** Colour and pattern choices store type 1 (setColorIndex); without an image any type but blur (2) reads as 1. */
    public int getBackgroundType() { return backgroundImage == null && backgroundType != 2 ? 1 : backgroundType; }
    public int getBackgroundMode() { return backgroundType; }
    public void setBackgroundIndex(int backgroundIndex) { this.backgroundIndex = backgroundIndex; }
    /**
     * This also forces backgroundType to 1, so picking a colour replaces an earlier blur or image
     * type in getBackgroundType.
     */
    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; backgroundType = 1; }
    public int getColorIndex() { return colorIndex; }
    public void setPatternRow(int patternRow) { this.patternRow = patternRow; }
    public int getPatternRow() { return patternRow; }
    public void setPatternColumn(int patternColumn) { this.patternColumn = patternColumn; }
    public int getPatternColumn() { return patternColumn; }
    public void setBackgroundImage(String path) { this.backgroundImage = path; }
    public String getBackgroundImage() { return backgroundImage; }
    public void setBackgroundPattern(boolean pattern) { this.backgroundPattern = pattern; }
    public boolean isBackgroundPattern() { return backgroundPattern; }
    public void setNoBackground(boolean noBackground) { this.noBackground = noBackground; }
    public boolean isNoBackground() { return noBackground; }
    public void setBlurSource(String blurSource) { this.blurSource = blurSource; }
    public String getBlurSource() { return blurSource; }
    public int getBlurLevel() { return blurLevel; }
    public void setBlurLevel(int blurLevel) { this.blurLevel = blurLevel; }

    /**
     * Lists are stored by reference, so a caller that changes a list afterwards changes what later
     * readers see.
     */
    public void setStickers(List<CollageItem> stickers) { this.stickers = stickers; }
    public List<CollageItem> getStickers() { return stickers; }
    public void setTexts(List<Doodle> texts) { this.texts = texts; }
    public List<Doodle> getTexts() { return texts; }
    public List<String> getStickerPaths() { return stickerPaths; }
    public List<Map<String, Float>> getStickerTransforms() { return stickerTransforms; }
    public void setMenuScrollX(int x) { this.menuScrollX = x; }
    public int getMenuScrollX() { return menuScrollX; }
}
