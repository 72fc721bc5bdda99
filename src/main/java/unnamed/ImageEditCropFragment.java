/*
 * Runs an image crop screen whose loading and saving are tied together through one main-thread
 * Handler. Worker threads decode or save bitmaps and post numbered messages back; the handler then
 * updates the crop view, clears the processing flag and calls the host activity's listener.
 * Startup order matters: onCreate reads the arguments and, in the full mode, builds the filter
 * manager and GPU view, and onCreateView then wires the ratio views and starts loading. Saving
 * either crops the decoded source directly, or first renders the crop through the GPU view and
 * continues in onPictureCaptured. Bitmaps pass between threads through shared fields and are
 * recycled in finally blocks after each save.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.lanlavo.image.data.CloudFilterInfo;
import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;
import com.lanlavo.image.view.PhotoCropView;

import java.io.IOException;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import photoeditorfree.photoeditorpro.photoeditor.R;

/**
 * Loads an image, lets the user pick a crop aspect ratio, and saves the crop on worker threads.
 * Results return through the main-thread handler and, on the GPU path, through onPictureCaptured.
 */
public class ImageEditCropFragment extends Fragment implements View.OnClickListener, GpuCapture.Listener {
    /**
     * Message codes read by the handler's switch: MSG_LOAD_BOX carries the next sample-size index
     * in arg2, MSG_LOAD_COM carries the decoded bitmap in obj, and CROP_SUCCESS and SAVE_BOX_COM
     * carry the save results in obj.
     */
    private static final int MSG_LOAD_BOX = 0;
    private static final int MSG_LOAD_COM = 1;
    private static final int MSG_SAVE_BOX = 2;
    private static final int CROP_SUCCESS = 3;
    private static final int SAVE_BOX_COM = 4;

    // edit modes without the ratio toolbar and without filters
    private static final int RATIO = 0;
    /**
     * editMode is -1 when the argument is missing, which matches neither constant and so selects
     * the full mode with the ratio toolbar, sample-size loading and filters.
     */
    private static final int SQUARE = 1;

    protected View rootView;

    /**
     * loadPath is set equal to sourcePath in onCreate, and it is the path both load tasks decode.
     */
    protected String sourcePath;
    protected String sourceName;
    protected String previewPath;
    protected String loadPath;
    
    private final int typeOriginal = 0;
    private final int typeSquare = 1;
    private final int typeThird = 2;
    private final int typeFourth = 3;
    private final int typeFifth = 4;

    /**
     * Id of the currently checked ratio view; it is -1 until selectRatioView first runs.
     */
    private int selectedId = -1;
    // last applied aspect ratio as {x, y}
    private int[] aspectRatio = {-1, -1};

    private ImageEditor.ImageEditListener listener;
    private CropHelper cropHelper;

    /**
     * Set by saveImage and cleared only in the handler's MSG_LOAD_COM, CROP_SUCCESS and
     * SAVE_BOX_COM cases; while it is true, onClick ignores every tap.
     */
    private volatile boolean processing = false;
    protected Uri outputUri = null;

    /**
     * Decodes path scaled against the screen width in a single attempt, with no sample-size retry;
     * it serves the RATIO and SQUARE modes, and a null result is reported as an out-of-memory
     * error.
     */
    private class LoadPreviewTask implements Runnable {
        private final String path;

        @Override
        public void run() {
            // The fragment may be detached by the time this thread runs, and the screen width
            // below needs an activity.
            if(getActivity() == null) {
                reportError(new Exception("activity is finish"), "");
                return;
            }

            int maxWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = BitmapLoader.getInstance().loadScaled(path, maxWidth);
            if(bitmap == null) {
                reportError(new OutOfMemoryError("oom"), "");
            } else {
                // Hands the bitmap to the main thread, where the MSG_LOAD_COM case stores it as
                // sourceBitmap and shows it in the crop view.
                handler.obtainMessage(MSG_LOAD_COM, bitmap).sendToTarget();
            }
        }

        public LoadPreviewTask(final String path) {
            this.path = path;
        }
    }

    /**
     * Decodes path at sampleSizes[index]. On out-of-memory, IllegalArgumentException or
     * NullPointerException it asks the handler to start a fresh task with index + 1, so each retry
     * runs on a new thread with the next entry. With three sizes, failures at indexes 0, 1 and 2
     * end at the index 3 check and produce an out-of-memory report.
     */
    private class LoadBitmapTask implements Runnable {
        private final String path;
        private int index;
        private String message = "";

        @Override
        public void run() {
            // initViews fills sampleSizes before the first task starts; an empty array leaves no
            // size to try.
            if(sampleSizes.length == 0) {
                Analytics.getInstance().logEvent("3f");

                reportError(new Exception("The load length array is 0."), message);
                return;
            }

            Bitmap tempBitmap = null;
            Bitmap scaledBitmap = null;
            // This check is reached once every entry has failed, and it ends the chain of retries.
            if(index >= sampleSizes.length) {
                Analytics.getInstance().logEvent("42");
                reportError(new OutOfMemoryError("oom"), message);
                return;
            }

            try {
                // The third argument is the sample size squared; for example, a size of 4 passes
                // 16.
                tempBitmap = ImageFileUtils.decodeBitmap(getActivity(),
                        path, sampleSizes[index], sampleSizes[index] * sampleSizes[index]);

                // allocate a larger bitmap up front to make sure there is enough memory for editing
                if(filterEnabled && filterManager != null) {
                    // The filter path sizes the probe at twice each side, which is four times the
                    // pixels; otherwise it uses 1.2 times each side, about 1.44 times the pixels.
                    // A 1000 by 800 decode therefore probes 2000 by 1600, or 1200 by 960.
                    MemoryChecker checker = new MemoryChecker(tempBitmap.getWidth(), tempBitmap.getHeight());
                    checker.check();
                    scaledBitmap = Bitmap.createBitmap(tempBitmap.getWidth() * 2, tempBitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
                } else {
                    int tempWidth = (int) (tempBitmap.getWidth() * 1.2);
                    int tempHeight = (int) (tempBitmap.getHeight() * 1.2);
                    scaledBitmap = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
                }

                // Only the decoded bitmap is posted; scaledBitmap never leaves this method and is
                // recycled in finally.
                handler.obtainMessage(MSG_LOAD_COM, tempBitmap).sendToTarget();

            } catch (OutOfMemoryError oom) {
                // retry with the next sample size
                BitmapRecycler.recycle(tempBitmap);
                System.gc();

                // arg1 is 0 and arg2 carries the next index, which the MSG_LOAD_BOX case passes to
                // the new task.
                Message msg = Message.obtain(handler, MSG_LOAD_BOX, 0, index + 1);
                handler.sendMessage(msg);

            } catch (IllegalArgumentException iae) {
                BitmapRecycler.recycle(tempBitmap);
                System.gc();

                Message msg = Message.obtain(handler, MSG_LOAD_BOX, 0, index + 1);
                handler.sendMessage(msg);
            } catch (NullPointerException ne) {
                BitmapRecycler.recycle(tempBitmap);
                System.gc();

                Message msg = Message.obtain(handler, MSG_LOAD_BOX, 0, index + 1);
                handler.sendMessage(msg);
            } catch (Exception e) {
                BitmapRecycler.recycle(tempBitmap);
                reportError(e, message);
            } finally {
                if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }

                System.gc();
            }
        }


        public LoadBitmapTask(final String path, final int index) {
            this.path = path;
            this.index = index;
        }
    }

    /**
     * Posts to the main handler, so onError runs on the main thread. The listener is checked
     * there, at run time, because onDetach may clear it in between.
     */
    private void reportError(final Throwable throwable, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onError(throwable, message);
                }
            }
        });
    }

    /**
     * type chooses the input: 0 crops sourceBitmap here, and any other value writes croppedBitmap
     * and cropResult prepared by the GPU path. A mode of 1 ends in CROP_SUCCESS, and any other
     * mode ends in SAVE_BOX_COM.
     */
    public class SaveImageTask implements Runnable {
        private int type;
        private int mode;
        private SaveResult result;
        protected String storagePath = "";
        private CompressFormat format;

        public SaveImageTask(final int type, final int mode, CompressFormat format) {
            this.type = type;
            this.mode = mode;
            this.format = format;
        }

        @Override
        public void run() {

            if (getActivity() == null) {
                reportError(new Exception("activity is finish"), "");
                return;
            }

            // The output directory is the base path from Analytics joined with its suffix. The
            // file name carries the current time in milliseconds, so saves made in different
            // milliseconds get distinct names.
            storagePath =
                    Analytics.getInstance().getBasePath(ImageEditCropFragment.this.getActivity());

            storagePath = storagePath + Analytics.getInstance().getSuffix();

            String fileName = "";
            String tempFileName = "";
            if(format == CompressFormat.PNG) {
                fileName = ".PhotoEditorPro_" + Calendar.getInstance().getTimeInMillis() + ".png";
            } else {
                fileName = ".PhotoEditorPro_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            }
            result = new SaveResult();
            Uri loadPreUri = null;
            Uri saveUri = null;

            Bitmap tempBox = null;
            try {
                // type 0 crops the loaded source, otherwise the GPU rendered bitmaps are saved
                if (type == 0) {
                	// sourceBitmap is recycled after cropping only when the helper already holds a
                	// source.
                	tempBox = cropHelper.cropBitmap(sourceBitmap);
                	if(cropHelper.source != null) {
                	    BitmapRecycler.recycle(sourceBitmap);
                    }

                	if(SQUARE == editMode) {
                        // SQUARE output is forced to 200 by 200 pixels without filtering, whatever
                        // the crop size.
                        tempBox = Bitmap.createScaledBitmap(tempBox, 200,
                                200, false);
                    }

                	saveUri = ImageFileUtils.saveBitmap(getActivity(), tempBox, storagePath, fileName, format);

                    // filterEnabled is only true when editMode is neither RATIO nor SQUARE, so
                    // these checks agree with it. The rendered preview goes to a second file,
                    // whose Uri becomes croppedUri.
                    if(mode == 1 && filterEnabled && filterManager != null && editMode != RATIO && editMode != SQUARE) {
                        tempFileName = ".PhotoEditorPro_crop_" + Calendar.getInstance().getTimeInMillis() + ".png";
                    	tempBox = filterManager.renderPreview(tempBox);
                        loadPreUri= ImageFileUtils.saveBitmap(getActivity(), tempBox, storagePath, tempFileName, format);
                    }
                } else {
                	// Both bitmaps come from the GPU path: croppedBitmap from showGpuPreview and
                	// cropResult from onPictureCaptured.
                	saveUri = ImageFileUtils.saveBitmap(getActivity(), croppedBitmap, storagePath, fileName, format);
                    tempFileName = ".PhotoEditorPro_crop_" + Calendar.getInstance().getTimeInMillis() + ".png";
                    loadPreUri = ImageFileUtils.saveBitmap(getActivity(), cropResult, storagePath, tempFileName, format);
                }
            } catch (OutOfMemoryError oom) {
                BitmapRecycler.recycle(tempBox);
                System.gc();

                reportError(oom, storagePath);
                return;
            } catch (IOException ioe) {
                reportError(ioe, storagePath);
                return;
            } catch (Exception e) {
                reportError(e, storagePath);
                return;
            } finally {
                // This block runs on success and on every error path, so all three shared bitmaps
                // are recycled after each attempt; croppedBitmap and cropResult must be rebuilt
                // before the next type 1 save.
                BitmapRecycler.recycle(tempBox);
                BitmapRecycler.recycle(croppedBitmap);
                BitmapRecycler.recycle(cropResult);
                System.gc();
            }

            // mode 1 reports the crop result, any other mode returns to editing
            if(mode == 1) {
                // With filters on, croppedUri points at the filtered preview file; without them,
                // both Uris name the same saved file.
                result.originalUri = saveUri;
                if(filterEnabled) {
                    result.croppedUri = loadPreUri;
                } else {
                    result.croppedUri = saveUri;
                }
                Message msg = Message.obtain(handler, CROP_SUCCESS, 0, 0, result);
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain(handler, SAVE_BOX_COM, 0, 0, saveUri);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public ImageEditCropFragment() {

    }

    /**
     * Carries the pair of Uris from SaveImageTask to the CROP_SUCCESS case.
     */
    public static class SaveResult {
    	Uri croppedUri;
    	Uri originalUri;
    }

    /**
     * onCreate replaces these with the values from the arguments, and they are passed back in each
     * onEdit and onSave callback.
     */
    AdjustValues adjustValues = new AdjustValues();
    private final int initialMode = 0;
    protected FilterSetData filterSet;

    /**
     * filterManager is created only in the full mode on a supported device. filterEnabled and
     * gpuSupported are set alongside it, and gpuView is created only when gpuSupported becomes
     * true.
     */
    private FilterManager filterManager;

    private boolean filterEnabled = false;
    private boolean gpuSupported = false;
    /**
     * These bitmaps are shared across threads: MSG_LOAD_COM sets sourceBitmap, showGpuPreview sets
     * croppedBitmap, onPictureCaptured sets cropResult, and SaveImageTask recycles all three.
     */
    private Bitmap sourceBitmap, croppedBitmap, cropResult;
    private GPUImageView gpuView = null;
    private boolean keepAspect = false;
    private int intensity;
    private boolean initialized = false;
    private int editMode = RATIO;

    /**
     * Detaches the GPU view from its parent and drops the reference; after this, showGpuPreview
     * finds gpuView null and does nothing.
     */
    private void removeGpuView() {
        if(gpuView != null) {
            Analytics.getInstance().logEvent("2f");
            ViewGroup parent = (ViewGroup) gpuView.getParent();
            if(parent != null) {
                parent.removeView(gpuView);
            }
            gpuView.removeAllViews();
            gpuView = null;
        }
    }

    /**
     * The first call gives the helper the crop size and the source bitmap; later calls only change
     * the ratio. The pair 0:0 comes from the mp view and from setupClickListeners, and 1:1 is
     * forced in the RATIO and SQUARE modes.
     */
    private void applyAspectRatio(final int xRatio, final int yRatio) {
        Analytics.getInstance()
                .logEvent("2d");

        if (cropHelper.source == null) {
            cropHelper.setCropSize(xRatio, yRatio);
            cropHelper.setSourceBitmap(sourceBitmap);
        } else {
            cropHelper.updateCrop(xRatio, yRatio);
        }

        aspectRatio[0] = xRatio;
        aspectRatio[1] = yRatio;
    }

    /**
     * Registers this fragment as the click listener for each ratio view and resets the ratio to
     * 0:0, which the first MSG_LOAD_COM applies in the full mode. onCreateView calls this before
     * initViews starts the load thread.
     */
    private void setupClickListeners(final View root) {
    	Analytics.getInstance().logEvent("77");

    	root.findViewById(R.id.mp).setOnClickListener(this);
    	root.findViewById(R.id.mf).setOnClickListener(this);
    	root.findViewById(R.id.mg).setOnClickListener(this);
    	root.findViewById(R.id.mh).setOnClickListener(this);
    	root.findViewById(R.id.mi).setOnClickListener(this);
    	root.findViewById(R.id.mj).setOnClickListener(this);
    	root.findViewById(R.id.mk).setOnClickListener(this);
    	root.findViewById(R.id.ml).setOnClickListener(this);
    	root.findViewById(R.id.mm).setOnClickListener(this);
    	root.findViewById(R.id.mn).setOnClickListener(this);
    	root.findViewById(R.id.mo).setOnClickListener(this);
    	root.findViewById(R.id.me).setOnClickListener(this);

        aspectRatio[0] = 0;
        aspectRatio[1] = 0;
    }

    private PhotoCropView cropView;
    private HorizontalScrollView toolbarScroll;
    private ViewGroup imageContainer;
    /**
     * Must run after onCreate has read editMode and loadPath. RATIO and SQUARE hide the ratio
     * toolbar and load once, scaled to the screen width; every other mode starts the sample-size
     * chain at index 0.
     */
    private void initViews(final View root) {
    	Analytics.getInstance().logEvent("2c");
        cropView = (PhotoCropView) root.findViewById(R.id.mt);
        toolbarScroll = (HorizontalScrollView) root.findViewById(R.id.md);
        // The crop view's parent later receives gpuView in showGpuPreview.
        imageContainer = (ViewGroup) cropView.getParent();

        cropHelper = new CropHelper(getActivity(), cropView);
        // Filled before any load thread starts, because LoadBitmapTask reads it.
        sampleSizes = ImageFileUtils.getSampleSizes(getActivity(), sourcePath);

        if(SQUARE == editMode) {
            cropHelper.setCropEnabled(true);
            toolbarScroll.setVisibility(View.GONE);
            new Thread(new LoadPreviewTask(loadPath)).start();

        } else if(editMode == RATIO) {
            toolbarScroll.setVisibility(View.GONE);
            new Thread(new LoadPreviewTask(loadPath)).start();
        } else {
            new Thread(new LoadBitmapTask(loadPath, 0)).start();
        }
    }

    Integer[] sampleSizes;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws a ClassCastException at once when the host activity does not implement the
        // listener that every callback here goes through.
        if(!(activity instanceof ImageEditor.ImageEditListener)) {
            throw  new ClassCastException(activity.toString()
                    + " must implemenet ImageEditCropFragment.OnImageEditCropListener");
        }

        listener = (ImageEditor.ImageEditListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the handler cases and reportError stop calling a detached activity; each
        // of them checks for null first.
        listener = null;
    }

    /**
     * Both values are cached by scrollToView on first use; a width of -1 marks it as not yet read.
     */
    private HorizontalScrollView ratioScroll = null;
    private int screenWidth = -1;
    @Override
    public void onClick(final View v) {
        if(processing) {
            return;
        }

    	// mp applies 0:0 and mf applies 1:1; the other ids apply the pairs shown, and any id not
    	// listed does nothing.
    	int id = v.getId();
    	if(R.id.mp == id) {
    		scrollToView(v);
    		selectRatioView(id);
            applyAspectRatio(0, 0);
    	} else if(R.id.mf == id) {
    		scrollToView(v);
    		selectRatioView(id);
            applyAspectRatio(1, 1);
    	} else if(R.id.mg == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(2, 3);
    	} else if(R.id.mh == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(3, 2);
    	} else if(R.id.mi == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(3, 4);
    	} else if(R.id.mj == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(3, 5);
    	}  else if(R.id.mk == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(4, 3);
    	}  else if(R.id.ml == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(5, 3);
    	}  else if(R.id.mm == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(5, 7);
    	}  else if(R.id.mn == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(7, 5);
    	}  else if(R.id.mo == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(9, 16);
    	}  else if(R.id.me == id) {
    		scrollToView(v);
    		selectRatioView(id);
    		applyAspectRatio(16, 9);
    	}

    }

    /**
     * Scrolls the ratio strip so that the tapped view has at least one view width of room on the
     * side it is nearest.
     */
    private void scrollToView(final View v) {

        if(v == null || getActivity() == null || getView() == null) {
            return;
        }

        if(ratioScroll == null) {
            ratioScroll = (HorizontalScrollView) getView().findViewById(R.id.md);
        }

        if(screenWidth == -1) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        if(ratioScroll != null) {
            int w = v.getWidth();

            // remainRightSpace is the screen room to the right of v's on-screen right edge. With
            // screenWidth 1080, strip left 0, v right 1100 and scrollX 100, it is 1080 - 1000 =
            // 80; since that is under a w of 150, the strip scrolls right by 70.
            int remainLeftSpace = screenWidth - ratioScroll.getLeft();
            int remainRightSpace = remainLeftSpace - (v.getRight() - ratioScroll.getScrollX());

            if(remainRightSpace < w) {
                ratioScroll.smoothScrollBy(w - remainRightSpace, 0);

            } else {
                // Otherwise, if v's on-screen left edge is closer than one view width, the strip
                // scrolls left; for example, left 50 with w 150 scrolls by -100.
                int left = v.getLeft() - ratioScroll.getScrollX();

                if(left < w) {
                    ratioScroll.smoothScrollBy(left - w, 0);
                }
            }

        }
    }
    
    /**
     * Gives the editor previewPath when one was passed in, otherwise sourcePath, together with the
     * current adjustments, filter set and intensity.
     */
    public void reloadSource() {
    	Analytics.getInstance().logEvent("18");

        if(listener != null) {
            if(previewPath != null ) {
                listener.onEdit(initialMode, previewPath, adjustValues, filterSet, intensity);
            } else {
                listener.onEdit(initialMode, sourcePath, adjustValues, filterSet, intensity);
            }
        }
    }

    /**
     * Unchecks the previous view before checking the new one, so at most one ratio view is
     * checked; both ids must be CheckedTextViews inside rootView.
     */
    protected void selectRatioView(final int id) {
    	Analytics.getInstance().logEvent("62");
    	
    	final int oldId = selectedId;
    	selectedId = id;
    	if(oldId != -1) {
            ((CheckedTextView) rootView.findViewById(oldId)).setChecked(false);
    	}

        ((CheckedTextView) rootView.findViewById(selectedId)).setChecked(true);
    }

    /**
     * Order matters here: the listeners and the 0:0 ratio are set first, then initViews starts
     * loading, then mp is marked as the checked default.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.getInstance().logEvent("38");
        rootView = inflater.inflate(R.layout.de, container, false);

        setupClickListeners(rootView);
    	initViews(rootView);
    	selectRatioView(R.id.mp);

        return rootView;
    }

    private int pendingOperation;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logEvent("8e");

        // Defaults are lightness 150, saturation 100, contrast 100, hue 180 and intensity 100,
        // with warmth, fade, vignette and grain at 0. Without arguments, every field keeps its
        // initializer and editMode stays RATIO.
        Bundle args = getArguments();
        if(args != null) {

            sourcePath = args.getString("4FIe6HwlIg");
            sourceName = args.getString("lKfgpuTFEf");
            previewPath = args.getString("9BUmNjsiDH");
            loadPath = sourcePath;

            int lightness = args.getInt("DfiBtmJXwq", 150);
            int saturation = args.getInt("6DvCZVbdAg", 100);
            int contrast = args.getInt("7z39KnUB7d", 100);
            int hue = args.getInt("81Zv2Xu3K7", 180);
            int warmth = args.getInt("hCHu2W", 0);
            int fade = args.getInt("DPsT0G", 0);
            int vignette = args.getInt("TOiH2o", 0);
            int grain = args.getInt("wzS0Oz", 0);
            keepAspect = args.getBoolean("l1iQ5H1eEM");
            editMode = args.getInt("KgPriFEWHq", -1);

            adjustValues = new AdjustValues(lightness, saturation, contrast, hue,
                warmth, fade, vignette, grain);

            filterSet = args.getParcelable("CSwN6KEIBI");
            intensity = args.getInt("pLy4VxOaE5", 100);

            // The filter manager, and with GPU acceleration the preview GPU view, are built only
            // on supported devices and only outside the RATIO and SQUARE modes.
            if(DeviceCapabilities.getInstance().isSupported(getActivity())) {
                if(editMode != RATIO && editMode != SQUARE) {
                    filterEnabled = true;

                    filterManager = new FilterManager(getActivity());
                    // With a selected filter, the manager gets the filter id and info; otherwise
                    // it gets only the adjustments. Filtering is switched on either way.
                    if(FilterSetUtils.hasSelectedFilter(filterSet)) {
                        IFilterInfo filterInfo = filterSet.getSelectedFilter();
                        filterManager.setAdjustValuesAndFilter(adjustValues, filterInfo.getId());
                        filterManager.setSelectedFilter(filterInfo);
                        filterManager.setIntensity(intensity);
                        filterManager.setFilterEnabled(filterEnabled);

                    } else {
                        filterManager.setAdjustValues(adjustValues);
                        filterManager.setIntensity(intensity);
                        filterManager.setFilterEnabled(true);
                    }

                    if(DeviceCapabilities.getInstance().hasGpuAcceleration()) {
                        gpuSupported = true;

                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        gpuView = new GPUImageView(getActivity());
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        gpuView.setLayoutParams(lp);
                        GPUImageFilter previewFilter = null;

                        // Cloud filters are built from the cloud info and local ones from the
                        // filter id, both sized to the screen. A missing filter or a null result
                        // falls back to FilterSets.ORIGINAL.
                        if(filterSet != null && filterSet.getSelectedFilter() != null) {
                            if(filterSet.isCloudFilter()) {
                                previewFilter = filterManager.createCloudFilter((CloudFilterInfo) filterSet.getSelectedFilter(), metrics.widthPixels, metrics.heightPixels, filterManager.getDefaultAdjust());
                            } else {
                                previewFilter = filterManager.createLocalFilter(filterSet.getSelectedFilter().getId(), metrics.widthPixels, metrics.heightPixels, filterManager.getDefaultAdjust(), false);
                            }
                        }

                        if(previewFilter == null) {
                            previewFilter = filterManager.createLocalFilter(FilterSets.ORIGINAL, metrics.widthPixels, metrics.heightPixels, filterManager.getDefaultAdjust(), false);
                        }

                        gpuView.setFilter(previewFilter);

                    }

                }
            }

        }
    }

    /**
     * Types 0 and 1 both crop the source and finish with CROP_SUCCESS. Other types take the GPU
     * path when it is available, ending in onPictureCaptured and a type 1 save with that type as
     * its mode, and so in SAVE_BOX_COM. Without GPU support, the source is cropped directly with
     * the mode equal to the type.
     */
    public void saveImage(final int type) {
    	Analytics.getInstance().logEvent("2");
        if(cropView != null) {
            // The crop view is told to finish its crop before any worker reads the crop.
            cropView.finishCrop();
        }
        processing = true;
        // Kept for onPictureCaptured, which runs later when the GPU render finishes.
        pendingOperation = type;
        if(type == 0 || type == 1) {
            new Thread(new SaveImageTask(0, 1, CompressFormat.JPEG)).start();
        } else {
            if(gpuSupported) {
                showGpuPreview(sourceBitmap);
            } else {
                new Thread(new SaveImageTask(0, type, CompressFormat.JPEG)).start();
            }
        }
    }

    /**
     * Does nothing when gpuView or the source is missing, or when the source is recycled; any
     * exception goes to the listener.
     */
    private void showGpuPreview(Bitmap source) {
        try {
            if(gpuView != null && source != null && !source.isRecycled()) {
                croppedBitmap = cropHelper.cropBitmap(source);
                int cropWidth = croppedBitmap .getWidth();
                int cropHeight = croppedBitmap .getHeight();

                // Clears the previous GPU image before loading the new crop.
                gpuView.getGPUImage().deleteImage();
                gpuView.setImage(croppedBitmap);
                imageContainer.addView(gpuView, -1);
                gpuView.setVisibility(View.VISIBLE);
                // The capture width is fixed at 360, and the height keeps the crop's ratio: a 1200
                // by 900 crop gives 360 / 1.333 = 270.
                int captureHeight = Math.round(360 / ((float) cropWidth / cropHeight));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
                gpuView.setLayoutParams(lp);
                gpuView.forceLayout();
                // render off screen, the result arrives in onPictureCaptured
                GpuCapture.capture(gpuView, 360, captureHeight, this);
            }
        } catch(Exception e) {
            reportError(e, "");
        }
    }

    /**
     * Handles every message on the main looper, so the view and listener calls that follow worker
     * results happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch(msg.what) {
                case MSG_LOAD_BOX:
                    // arg2 is the index posted by the failed LoadBitmapTask.
                    new Thread(new LoadBitmapTask(loadPath, msg.arg2)).start();
                    break;
                case MSG_LOAD_COM:
                    if(listener == null) {
                        return;
                    }

                    if(msg.obj != null) {
                        sourceBitmap = (Bitmap) msg.obj;

                        cropView.setImageBitmap(sourceBitmap);
                        cropView.setupCrop(sourceBitmap, true);
                        // RATIO and SQUARE always start at 1:1; other modes reapply the last pair,
                        // which is 0:0 after setupClickListeners.
                        if(editMode == RATIO || editMode == SQUARE) {
                            applyAspectRatio(1, 1);
                        } else {
                            applyAspectRatio(aspectRatio[0], aspectRatio[1]);
                        }
                        listener.onImageReady();
                    } else {
                        listener.onError((Throwable) msg.obj, "");
                    }

                    processing = false;
                    break;
                case MSG_SAVE_BOX:
                    // arg1 becomes the save type and arg2 becomes the mode.
                    new Thread(new SaveImageTask(msg.arg1, msg.arg2, CompressFormat.JPEG)).start();
                    break;
                case CROP_SUCCESS:
                    SaveResult result = (SaveResult) msg.obj;
                    // An arg1 of 1 selects PNG; SaveImageTask posts 0 in arg1, so the callback
                    // receives JPEG.
                    CompressFormat format = (msg.arg1 == 1) ? CompressFormat.PNG : CompressFormat.JPEG;
                    if(listener != null) {
                        listener.onSave(result.croppedUri, result.originalUri.getPath(), adjustValues, filterSet, intensity, format);
                    }
                    processing = false;
                    break;
                case SAVE_BOX_COM:
                    //set output path;
                    outputUri = (Uri) msg.obj;
                    if(listener != null) {
                        // A null Uri from the save falls back to the unedited sourcePath.
                        if(outputUri != null) {
                            listener.onEdit(initialMode, outputUri.getPath(), adjustValues, filterSet, intensity);
                        } else {
                            listener.onEdit(initialMode, sourcePath, adjustValues, filterSet, intensity);
                        }
                    }

                    processing = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The GL surface of the GPU view is resumed and paused together with the fragment.
        if(gpuView != null) {
            gpuView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(gpuView != null) {
            gpuView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // sourceBitmap is recycled and the GPU view removed before the view hierarchy is torn
        // down.
        BitmapRecycler.recycle(sourceBitmap);
        removeGpuView();
        super.onDestroyView();
    }

    @Override
    public void onPictureCaptured(Bitmap resized) {
    	cropResult = resized;
        new Thread(new SaveImageTask(1, pendingOperation, CompressFormat.PNG)).start();
    }
}
