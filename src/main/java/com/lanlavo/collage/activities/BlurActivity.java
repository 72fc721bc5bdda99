/*
 * Lets the user paint blur onto one collage image or erase it, then saves the result and returns
 * to CollageActivity. onCreate takes the item from AppConfig's image array at the index in the
 * intent, prefers its edited path, and loads it into a BlurBrushView sized to the decoded image.
 * It finishes if there are no images, no path or no decoded size. The two option buttons switch
 * modes through setBlurMode; one brush-size bar is shared by both modes and keeps a position for
 * each, while a second bar sets the blur level. Apply renders the blurred bitmap, saves it as JPEG
 * on a background thread, then on the main thread points the item at the new file and opens the
 * collage.
 */
package com.lanlavo.collage.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.lanlavo.base.AppContext;
import com.lanlavo.base.self.BaseActivity;
import com.lanlavo.collage.widget.CheckedImageView;

import java.io.IOException;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.ImageItem;
import unnamed.SizeUtils;
import unnamed.AppConfig;
import unnamed.ImageFileUtils;
import unnamed.BitmapDecoder;
import unnamed.BlurBrushView;

public class BlurActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Mode toggles. onClick calls setBlurMode only when the tapped option is not already checked.
     */
    private CheckedImageView clearOption;
    private CheckedImageView blurOption;

    /**
     * clearPanel holds the shared brush-size bar; blurPanel holds the blur-level bar and is
     * visible only in blur mode.
     */
    private View clearPanel;
    private View blurPanel;
    private SeekBar clearSeekBar;

    private String imagePath;
    private ImageItem selectedItem;
    private BlurBrushView blurView;

    /**
     * true selects blur painting: the blur option is checked, the blur panel is shown and the
     * view's clear mode is off. false selects erasing. Both modes share clearSeekBar, so it is
     * moved to the stored bar position of the mode being entered.
     */
    private void setBlurMode(boolean blurMode) {
        if (blurMode) {
            blurOption.setChecked(true);
            clearOption.setChecked(false);
            blurPanel.setVisibility(View.VISIBLE);
            clearSeekBar.setProgress(blurProgress);
            blurView.setClearMode(false);
        } else {
            blurOption.setChecked(false);
            clearOption.setChecked(true);
            blurPanel.setVisibility(View.GONE);
            clearSeekBar.setProgress(clearProgress);
            blurView.setClearMode(true);
        }
    }

    /**
     * Starts CollageActivity with a boolean extra set to false and finishes, so this screen leaves
     * the back stack. Apply, R.id.ee and back all end here.
     */
    private void openCollage() {
        Intent i = new Intent(this, CollageActivity.class);
        i.putExtra("uXiUdxPT", false);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive while the activity is closing.
        if (isFinishing()) return;
        switch (v.getId()) {
            case R.id.bx:
                if (!blurOption.isChecked()) {
                    setBlurMode(true);
                }
                break;
            case R.id.ea:
                if (!clearOption.isChecked()) {
                    setBlurMode(false);
                }
                break;
            case R.id.jv:
                onApplyClick();
                break;
            case R.id.ee:
                openCollage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);

        findViewById(R.id.jv).setOnClickListener(this);
        findViewById(R.id.ee).setOnClickListener(this);

        clearPanel = findViewById(R.id.n4);
        blurPanel = findViewById(R.id.ey);

        clearSeekBar = clearPanel.findViewById(R.id.n5);
        SeekBar blurSeekBar = blurPanel.findViewById(R.id.ez);
        // Both stored positions start at the default brush size, so the first switch into either
        // mode restores that same value.
        clearSeekBar.setProgress(clearProgress = blurProgress = BlurBrushView.DEFAULT_BRUSH_SIZE);
        blurSeekBar.setProgress(BlurBrushView.DEFAULT_BLUR_LEVEL);
        clearSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);

        blurOption = findViewById(R.id.bx);
        clearOption = findViewById(R.id.ea);
        clearOption.setChecked(true);
        blurOption.setOnClickListener(this);
        clearOption.setOnClickListener(this);

        blurView = new BlurBrushView(this);
        // With no image array there is nothing to edit, so the screen closes at once.
        if (AppConfig.getInstance().getImages() == null) {
            finish();
            return;
        }

        // Index of the item to edit, read from the intent with a default of 0.
        int selectedPosition = getIntent().getIntExtra("2dRQmtIk", 0);
        selectedItem = AppConfig.getInstance().getImages()[selectedPosition];

        imagePath = selectedItem.getEditedPath();
        if (imagePath == null) {
            imagePath = selectedItem.path;
        }

        if (imagePath == null) {
            finish();
            return;
        }

        // The returned size lays the view out at the decoded image's size, centered in its parent.
        // A null size means the image could not be loaded, and the screen closes.
        BitmapDecoder.Size size = blurView.loadImage(imagePath);

        if (size != null) {
            ViewGroup blurParent = findViewById(R.id.by);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height, Gravity.CENTER);
            blurParent.addView(blurView, params);
        } else {
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. The setProgress calls in setBlurMode are ignored here, so stored
        // sizes are not overwritten.
        if (isFinishing() || !fromUser) return;
        if (seekBar == clearSeekBar) {
            // The bar positions are stored, since setBlurMode restores them; position 0 gives
            // brush size 5.
            if (clearOption.isChecked()) {
                clearProgress = progress;
                blurView.setBrushSize(true, progress + 5);
            } else {
                blurProgress = progress;
                blurView.setBrushSize(false, progress + 5);
            }
        } else {
            // The level is offset by one, so bar position 0 gives blur level 1.
            blurView.setBlurLevel(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void onApplyClick() {
        applyBlur();
    }

    /**
     * Brush size bar position remembered separately for each mode.
     */
    private int blurProgress, clearProgress;

    private void applyBlur() {
        // Renders at no more than SizeUtils' maximum image size. A null or recycled bitmap skips
        // saving and returns to the collage unchanged.
        final Bitmap bitmap = blurView.createBlurredBitmap(imagePath, SizeUtils.getMaxImageSize(getApplicationContext()));

        if (bitmap == null || bitmap.isRecycled()) {
            openCollage();
            return;
        }

        // Save the result to the cache directory off the main thread
        new Thread() {
            @Override
            public void run() {
                // The timestamp prefix gives each save its own file in the cache directory.
                String fileName = System.currentTimeMillis() + "_blur.jpg";
                boolean saved = false;
                try {
                    ImageFileUtils.saveBitmap(
                            AppContext.getAppContext(),
                            bitmap,
                            getCacheDir().getPath(),
                            fileName,
                            Bitmap.CompressFormat.JPEG
                    );
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Built from the same directory and name given to saveBitmap; null when nothing
                // was written, so the photo stays unchanged.
                final String filePath = saved ? getCacheDir() + "/" + fileName : null;

                // The item update and navigation run on the main thread and are skipped if the
                // activity finished meanwhile.
                AppContext.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (filePath != null) {
                                // The editor reads the edited copy first, so it becomes the
                                // blurred file too.
                                selectedItem.path = filePath;
                                selectedItem.editedPath = filePath;
                            }
                            openCollage();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        openCollage();
    }
}
