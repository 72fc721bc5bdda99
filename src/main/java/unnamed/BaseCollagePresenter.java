/*
 * Shared base for collage editors: holds the photos, their decoded pieces, stickers and texts, and
 * builds and updates the background view behind the collage. Background choices (colour, pattern,
 * image, blur) are applied to backgroundView and persisted in the AppConfig singleton, and each
 * setter then calls resetSpacing, which may refresh the layout through onRefresh(2). canvasWidth,
 * canvasHeight, photos and activity must be set before onCanvasSizeChanged runs applyBackground,
 * because the background view is created at that size; until then setColorIndex and
 * setPatternBackground only store settings and setBackgroundPath does nothing. Messages posted to
 * handler are routed to hook methods that subclasses override, and error codes are forwarded to
 * messageHandler and shown as dialogs.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.ParentActivity;
import com.lanlavo.collage.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCollagePresenter {
	/**
	 * Codes for messages posted to handler; msgCancel and msgSave are matched there but do
	 * nothing.
	 */
	protected final int msgRefresh = 1;
	protected final int msgSwap = 2;
	protected final int msgCancel = 3;
	protected final int msgReset = 4;
	protected final int msgSave = 5;
	protected final int msgFinish = 6;
	protected final int msgRotate = 7;

	public int viewWidth;
	public int viewHeight;
	public int mode;

	public ImageItem[] photos;
	public RelativeLayout rootLayout;
	protected CollageListener messageHandler;

	protected ParentActivity activity;
	protected ViewGroup container;

	protected PhotoView photoView;
	protected DoodleHolder pageController;
	protected LinearLayout backgroundLayout;

	/**
	 * Index i of pieces belongs to photos[i], and its view in rootLayout has id i + 1;
	 * reloadPhotos and applyBlur rely on this pairing.
	 */
	protected ArrayList<CollageBitmapTask> pieces = new ArrayList<CollageBitmapTask>();
	protected List<CollageItem> stickers = new ArrayList<CollageItem>();
	protected List<Doodle> texts = new ArrayList<Doodle>();

	protected int selectedIndex;
	protected float scale = 1.0f;
	protected int[] pieceSizes;

	protected int canvasWidth;
	protected int canvasHeight;

	/**
	 * Selected colour; setPatternBackground stores -20 here, and setNoBackground in editMode 6
	 * leads to -1 through setColorIndex.
	 */
	protected int colorIndex;
	protected int shapeIndex;
	protected int patternRow;
	protected int patternColumn;

	protected boolean isDirty;
	protected boolean isEditing;
	protected boolean isTouchEnabled = true;

	private BlurProcessor blurProcessor = new BlurProcessor();
	protected ActionListener listener;

	protected CollageBackgroundView backgroundView;

	/**
	 * Recreates backgroundView at the canvas size and picks its type from the stored settings:
	 * background mode 1 gives a colour; otherwise a stored image is used if it is valid, else the
	 * colour, and mode 2 then decides again for blur.
	 */
	protected void applyBackground() {
		final int backgroundMode = AppConfig.getInstance().getBackgroundMode();
		backgroundView = new CollageBackgroundView(activity, canvasWidth, canvasHeight);
		backgroundView.setNoBg(AppConfig.getInstance().isNoBackground());
		backgroundView.setShapeIndex(shapeIndex);

		if (backgroundMode == 1) {
			backgroundView.setBackgroundType(1);
			backgroundView.setColorBackground(true, shapeIndex, colorIndex, patternRow, patternColumn);
		} else {
			String imagePath = AppConfig.getInstance().getBackgroundImage();
			// A path counts as valid when it names an asset or BitmapManager reports it exists; a
			// null path is never valid.
			boolean validImage = imagePath != null && (AssetUtils.isAsset(imagePath) || BitmapManager.getInstance().exists(imagePath));
			// A stale stored path is cleared, so later calls go straight to the colour background.
			if (imagePath != null && !validImage) {
				AppConfig.getInstance().setBackgroundImage(null);
			}
			if (validImage) {
				// Pattern images use type 4; plain images use 5 for assets and 3 for other paths,
				// the same numbers setBackgroundPath and applyBlur use.
				if (AppConfig.getInstance().isBackgroundPattern()) {
					backgroundView.setImageBackground(imagePath, true);
					backgroundView.setBackgroundType(4);
				} else {
					backgroundView.setImageBackground(imagePath, false);
					backgroundView.setBackgroundType(AssetUtils.isAsset(imagePath) ? 5 : 3);
				}
			} else {
				backgroundView.setBackgroundType(1);
				backgroundView.setColorBackground(true, shapeIndex, colorIndex, patternRow, patternColumn);
			}

			// Mode 2 replaces the type chosen above.
			if (backgroundMode == 2) {
				// With a single photo the type is always blur; the activity is asked to redraw the
				// blur only when FeatureFlags is disabled.
				if (photos.length == 1) {
					backgroundView.setBackgroundType(2);
					if (activity != null && !FeatureFlags.getInstance().isEnabled()) {
						((CollageActivity) activity).updateBlur(AppConfig.getInstance().getBlurLevel(), true);
					}
				} else {
					String savedPath = AppConfig.getInstance().getBlurSource();
					// With several photos the stored blur source must be the default source or one
					// of the current photos; a source from another set of photos fails this test
					// and the background becomes plain white.
					if (savedPath != null && (savedPath.equals(BackgroundSources.DEFAULT.path) || ArrayUtils.containsPath(photos, savedPath))) {
						// A source that no longer exists on disk is replaced by the first photo,
						// and that choice is stored for later runs.
						if (!DirectoryUtil.exists(savedPath, false)) {
							savedPath = photos[0].path;
							AppConfig.getInstance().setBlurSource(savedPath);
						}
						// The view's last type is applied again before the activity redraws the
						// blur.
						backgroundView.setBackgroundType(backgroundView.getLastBackgroundType());
						((CollageActivity) activity).updateBlur(AppConfig.getInstance().getBlurLevel(), true);
					} else {
						backgroundView.setBackgroundType(1);
						backgroundView.setBackgroundColor(Color.WHITE);
					}
				}
			}
		}
	}

	public void setColorIndex(int colorIndex) {
		// Only OutOfMemoryError is caught, and it is reported as error 181; AppConfig changes made
		// before the failure stay in place.
		try {
			setNoBackground(false);
			this.colorIndex = colorIndex;
			AppConfig.getInstance().setColorIndex(colorIndex);
			// With image, blur source and pattern flag cleared, a later applyBackground outside
			// mode 1 finds no image and falls back to this colour, unless mode 2 applies.
			AppConfig.getInstance().setBackgroundImage(null);
			AppConfig.getInstance().setBlurSource(null);
			AppConfig.getInstance().setBackgroundPattern(false);
			if (backgroundView != null) {
				// blurEnabled is static, so every presenter shares it.
				AppConfig.blurEnabled = false;
				backgroundView.setColorBackground(true, shapeIndex, colorIndex, patternRow, patternColumn);
				// In editMode 6 the whole layout is refreshed instead of only redrawing the
				// background view, and type 1 is not set on that path.
				if (AppConfig.editMode == 6) {
					onRefresh(2);
				} else {
					backgroundView.setBackgroundType(1);
					backgroundView.invalidate();
				}
			}
			// Runs after the background change and may refresh the layout again.
			resetSpacing();
		} catch (OutOfMemoryError e) {
			sendErrorMessage(181);
		}

	}

	/**
	 * Follows the same flow as setColorIndex, but also stores row and column and sets type 1
	 * before refreshing; out-of-memory is reported as error 182.
	 */
	public void setPatternBackground(int patternRow, int patternColumn) {
		try {
			setNoBackground(false);
			AppConfig.getInstance().setBackgroundImage(null);
			AppConfig.getInstance().setBlurSource(null);
			AppConfig.getInstance().setBackgroundPattern(false);
			this.patternRow = patternRow;
			this.patternColumn = patternColumn;
			// The colour index -20 marks a pattern and is stored together with its row and column,
			// which setColorBackground receives along with it.
			colorIndex = -20;
			AppConfig.getInstance().setColorIndex(colorIndex);
			AppConfig.getInstance().setPatternRow(patternRow);
			AppConfig.getInstance().setPatternColumn(patternColumn);
			if (backgroundView != null) {
				AppConfig.blurEnabled = false;
				backgroundView.setColorBackground(true, shapeIndex, colorIndex, patternRow, patternColumn);
				backgroundView.setBackgroundType(1);
				if (AppConfig.editMode == 6) {
					onRefresh(2);
				} else {
					backgroundView.invalidate();
				}
			}
			resetSpacing();
		} catch (OutOfMemoryError e) {
			sendErrorMessage(182);
		}
	}

	/**
	 * Does nothing beyond setNoBackground(false), not even storing the path, when backgroundView
	 * has not been created; type 4 marks the image as a pattern in both AppConfig and the view.
	 */
	public void setBackgroundPath(String imagePath, int backgroundType) {
		setNoBackground(false);
		if (backgroundView != null) {
			AppConfig.blurEnabled = false;
			AppConfig.getInstance().setBackgroundImage(imagePath);
			AppConfig.getInstance().setBackgroundType(backgroundType);
			AppConfig.getInstance().setBackgroundPattern(backgroundType == 4);
			backgroundView.setImageBackground(imagePath, backgroundType == 4);
			backgroundView.setBackgroundType(backgroundType);
			if (AppConfig.editMode == 6) {
				onRefresh(2);
			} else {
				backgroundView.invalidate();
			}
			resetSpacing();
		}
	}

	/**
	 * Turning blur on blurs a source image on blurProcessor and applies the result through the
	 * callback; turning it off restores the content that matches the view's last type.
	 */
	public void applyBlur(boolean isEnable) {
		if (isEnable) {
			// For example, level 0 gives 1, level 12 gives 12 / 5 + 1 = 3, and level 25 gives 6.
			final int blurSize = AppConfig.getInstance().getBlurLevel() / 5 + 1;
			String sourcePath = AppConfig.getInstance().getBlurSource();
			// Without a stored source the first photo is used, its edited copy preferred, so
			// photos must be non-empty here.
			if (sourcePath == null) {
				sourcePath = photos[0].getEditedPath() != null ? photos[0].getEditedPath() : photos[0].path;
			}
			Bitmap cachedBitmap = null;
			// In edit modes 5, 9 and 10 with the feature flag on, the bitmap already decoded for
			// the matching piece is handed to the processor; otherwise cachedBitmap stays null.
			if (FeatureFlags.getInstance().isEnabled() && (AppConfig.editMode == 5 || AppConfig.editMode == 10 || AppConfig.editMode == 9)) {
				int pieceIndex = -1;
				for (int i = 0; i < photos.length; i++) {
					// Matching uses each photo's original path, so a source equal only to an
					// edited path finds no piece.
					if (photos[i].path.equals(sourcePath)) {
						pieceIndex = i;
						break;
					}
				}
				if (pieceIndex >= 0 && pieceIndex < pieces.size()) {
					cachedBitmap = pieces.get(pieceIndex).bitmap;
				}
			}
			blurProcessor.blur(sourcePath, cachedBitmap, blurSize, new BlurProcessor.Callback() {
				@Override
				public void onBlurred(Bitmap result) {
					backgroundView.setBlurBitmap(result);
					backgroundView.setBackgroundType(2);
					AppConfig.getInstance().setBackgroundType(2);
					backgroundView.invalidate();
				}
			});
		} else {
			// The view's last type picks what to restore: colour (1), plain image (3 or 5) or
			// pattern (4); other types restore nothing before the blur is cleared.
			switch (backgroundView.getLastBackgroundType()) {
			case 1:
				backgroundView.setColorBackground(true, shapeIndex, colorIndex, patternRow, patternColumn);
				break;
			case 3:
				backgroundView.setImageBackground(AppConfig.getInstance().getBackgroundImage(), false);
				break;
			case 5:
				backgroundView.setImageBackground(AppConfig.getInstance().getBackgroundImage(), false);
				break;
			case 4:
				backgroundView.setImageBackground(AppConfig.getInstance().getBackgroundImage(), true);
			default:
				break;
			}
			backgroundView.clearBlur();
			// AppConfig gets the view's last type back in place of the blur type.
			AppConfig.getInstance().setBackgroundType(backgroundView.getLastBackgroundType());
			backgroundView.invalidate();
		}

	}

	public void cancelBlur() {
		if (blurProcessor != null) {
			blurProcessor.cancel();
		}
	}

	/**
	 * Restores default spacing for the current edit mode and then refreshes the layout with
	 * onRefresh(2); nothing changes while the user has a positive spacing or padding offset.
	 */
	protected void resetSpacing() {
		if (AppConfig.getInstance().getSpacingOffset() > 0.0f || AppConfig.getInstance().getPaddingOffset() > 0.0f) {
			return;
		}

		switch (AppConfig.editMode) {
		case 9:
			if (AppConfig.getInstance().isSpacingEnabled()) {
				AppConfig.getInstance().setSpacing(1.45f);
			} else {
				AppConfig.getInstance().setSpacing(0);
			}
			break;
		// Modes 10 and 7 share the default branch; shape style 4 leaves the values untouched, but
		// the layout is still refreshed.
		case 10:
		case 7:
		default:
			if (AppConfig.getInstance().getShapeStyle() != 4) {
				// Spacing is 1.45 for any shape other than 0 and 0.64 for shape 0; padding is 0.64
				// either way, and both are also written to preferences.
				if (shapeIndex != 0) {
					AppConfig.getInstance().setSpacing(1.45f);
					saveFloatPreference("KGny5FJI", 1.45f);
				} else {
					AppConfig.getInstance().setSpacing(0.64f);
					saveFloatPreference("KGny5FJI", 0.64f);
				}
				AppConfig.getInstance().setPadding(0.64f);
				saveFloatPreference("00xNH0oR", 0.64f);
			}
			break;
		case 6:
			// editMode 6 only raises spacing when spacing is enabled and never lowers it.
			if (AppConfig.getInstance().isSpacingEnabled()) {
				AppConfig.getInstance().setSpacing(1.45f);
			}
			break;
		case 5:
			if (AppConfig.getInstance().getShapeStyle() == 2 || shapeIndex != 0) {
				AppConfig.getInstance().setSpacing(1.45f);
			} else {
				AppConfig.getInstance().setSpacing(0);
			}
			break;
		// editMode 4 returns before the refresh.
		case 4:
			return;
		}

		onRefresh(2);
	}

	/**
	 * Writes to the activity's private preferences with apply(), which stores the value
	 * asynchronously; it is skipped for a single photo in mode 0 when horizontal spacing is 1.0,
	 * and for edit modes 9 and 10.
	 */
	private void saveFloatPreference(String key, float value) {
		if (AppConfig.getInstance().getHorizontalSpacing() == 1.0f && photos != null && photos.length == 1) {
			if (mode == 0) {
				return;
			}
		}
		if (AppConfig.editMode != 9 && AppConfig.editMode != 10) {
			activity.getPreferences(Activity.MODE_PRIVATE).edit().putFloat(key, value).apply();
		}
	}

	/**
	 * Clears per-layout adjustments in AppConfig, stores the new mode and disables touch; this
	 * method does not enable touch again.
	 */
	public void resetEditor(int mode, boolean isAnimate) {
		isTouchEnabled = false;
		AppConfig config = AppConfig.getInstance();

		if (AppConfig.editMode == 5 && config.getShapeStyle() == 2) {
			config.setScale(1.0f);
			config.setRotation(0);
		}
		config.setOverlay(null);
		config.setFrame(null);
		config.setMirrored(false);
		config.reset();
		config.setSelectedIndex(0);
		// Zeroing the offsets means the next resetSpacing is no longer skipped.
		config.setSpacingOffset(0.0f);
		config.setPaddingOffset(0.0f);
		config.setCornerRadiusOffset(0.0f);
		if (AppConfig.editMode == 4) {
			config.setSpacing(0.0f);
			config.setPadding(0.0f);
			config.setCornerRadius(0.0f);
		}

		config.setMode(mode);
		config.setAnimated(isAnimate);
		// lastMode is updated only for changes without animation; for example, resetEditor(3,
		// true) keeps the previous lastMode.
		if (!isAnimate)
			config.setLastMode(mode);

		this.mode = mode;
	}

	/**
	 * Stores the flag; in editMode 6, turning it on goes through setColorIndex(-1) and a layout
	 * refresh, while other modes only update and redraw the view.
	 */
	public void setNoBackground(boolean isNoBg) {
		AppConfig.getInstance().setNoBackground(isNoBg);
		if (AppConfig.editMode == 6) {
			if (isNoBg) {
				setColorIndex(-1);
				onRefresh(2);
			}
		} else {
			if (backgroundView != null) {
				backgroundView.setNoBg(isNoBg);
				backgroundView.invalidate();
			}
		}
	}

	public void sendErrorMessage(int errorCode) {
		// 44053 is sent first, then 2759 with the error code in arg1, both to messageHandler and
		// in that order.
		messageHandler.sendEmptyMessage(44053);
		Message message = Message.obtain();
		message.what = 2759;
		message.arg1 = errorCode;
		messageHandler.sendMessage(message);
	}

	public void onRotate(int angle) {
	}

	/**
	 * Decodes every photo again into its piece and view (its edited copy and the collage filter
	 * included), after a filter change or an edit of a photo.
	 */
	public void reloadPhotos() {
		if (rootLayout == null) {
			return;
		}
		// Stops at the shorter of pieces and photos.
		for (int i = 0; i < pieces.size() && i < photos.length; i++) {
			CollageBitmapTask piece = pieces.get(i);
			CollageImageView view = (CollageImageView) rootLayout.findViewById(i + 1);
			// A missing view or a null decode result skips that index and leaves its view
			// unchanged.
			if (view == null || piece.createBitmap(activity, photos[i], piece.width, piece.height, shapeIndex) == null) {
				continue;
			}
			// Layout size is the piece size scaled by the cell's percentages; for example, width
			// 800 with a cell width of 50 gives 400.
			view.layoutBitmap(piece.width * piece.cell.width / 100f, piece.height * piece.cell.height / 100f, piece.bitmap);
			view.setBitmap(piece.bitmap);
		}
	}

	public abstract void destroy();

	public abstract void detach();

	public abstract void swapPhotos(int from, int to);

	public abstract void swapBitmaps(int pos1, int pos2);

	public abstract void refreshLayout(int type);

	public abstract void saveItems();

	public abstract void resetPhoto(int pos, boolean origin);

	public abstract void attachLayout(RelativeLayout layout, View.OnTouchListener touchListener,
			View.OnClickListener clickListener);

	public abstract void setupEditor();

	/** Message 2 from swapPhotos: swap the two pieces' bitmaps. */
	public void onSwap(int from, int to) {
		swapBitmaps(from, to);
	}

	public void onResume() {
	}

	/** Message 1, the out-of-memory retry: build again at the smaller scale. */
	public void onPrepare() {
		onFinish();
	}

	public void onRefresh(int type) {
		refreshLayout(type);
	}

	/** The canvas size is known: the background is made at that size. */
	protected void onCanvasSizeChanged() {
		applyBackground();
	}

	public void onFinish() {
	}

	public void onDone() {
	}

	public void onCancel(boolean isNeedReset, boolean isUserCancel) {
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public interface ActionListener {
		void onAction();
	}

	/**
	 * Handler() without a Looper binds to the looper of the thread that constructs the presenter,
	 * so messages are handled there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgRefresh:
				onPrepare();
				break;
			case msgSwap:
				onSwap(msg.arg1, msg.arg2);
				break;
			case msgCancel:
				break;
			case msgReset:
				onCancel(false, false);
				break;
			case msgSave:
				break;
			case msgFinish:
				onDone();
				break;
			case msgRotate:
				onRotate(msg.arg1);
				break;
			// Codes 1792 to 1795 first send 44053 to messageHandler and then show a dialog; all
			// but 1794 also notify listener and pass msg.obj to the dialog as a String.
			case 1794:
				messageHandler.sendEmptyMessage(44053);
				MessageDialogs.showStorageFull(activity);
				break;
			case 1793:
				messageHandler.sendEmptyMessage(44053);
				if (listener != null)
					listener.onAction();
				String errorMessage = (String) msg.obj;
				MessageDialogs.showNoFolder(activity, errorMessage);
				break;

			case 1795:
				messageHandler.sendEmptyMessage(44053);
				if (listener != null)
					listener.onAction();
				MessageDialogs.showUnreadablePhoto(activity, (String) msg.obj);
				break;

			case 1792:
				messageHandler.sendEmptyMessage(44053);
				if (listener != null)
					listener.onAction();
				MessageDialogs.showWriteFailed(activity, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
