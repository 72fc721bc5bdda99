/*
 * Shows the image handed over by launch, with one share button per direct-share target plus a
 * chooser entry, and shows ads unless AdRemovalState reports them removed. launch puts the image
 * path and MIME format into the intent. onCreate reads them back through readExtras and closes
 * with result 34816 if either is missing; otherwise setupViews builds the screen. Every click goes
 * through onClick: share buttons carry their target package and label as view tags, and a null
 * package opens the system chooser. The banner and video ad follow the pause, resume and destroy
 * lifecycle, and the first onResume of each instance may schedule a rating dialog.
 */
package com.lanlavo.collage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanlavo.base.AppContext;
import com.lanlavo.base.self.BaseActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.Analytics;
import unnamed.AdViewProvider;
import unnamed.ShareHelper;
import unnamed.ScreenBreakpoints;
import unnamed.BannerAd;
import unnamed.AdManager;
import unnamed.ImageLoader;
import unnamed.VideoAdController;
import unnamed.AdRemovalState;
import unnamed.RateAndFeedbackDialogs;
import unnamed.AppContextHolder;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One share button's data: icon resource, shown label and the package to send to. A null
     * package makes the button open the system chooser instead of a specific app.
     */
    private static class ShareTarget {
        private int iconRes;
        private String label;
        private String packageName; // null means more

        private ShareTarget(int iconRes, String label, String packageName) {
            this.iconRes = iconRes;
            this.label = label;
            this.packageName = packageName;
        }
    }

    /**
     * Direct-share targets in the order their buttons appear; buildTargets appends the chooser
     * entry after them.
     */
    private static ShareTarget[] TARGETS = new ShareTarget[]{
        new ShareTarget(R.drawable.ja, "Instagram", "com.instagram.android"),
        new ShareTarget(R.drawable.gz, "Facebook", "com.facebook.katana"),
        new ShareTarget(R.drawable.oq, "Messenger", "com.facebook.orca"),
        new ShareTarget(R.drawable.rh, "WhatsApp", "com.whatsapp")
    };
    /**
     * Banner returned by AdManager; stays null unless showAd ran, so the lifecycle methods check
     * it before pausing or resuming.
     */
    private BannerAd adView;

    /**
     * Set on the first onResume, so the rating check runs at most once per activity instance and
     * not on every return from a shared app.
     */
    private boolean ratePrompted;
    /**
     * MIME type passed to the viewer and share intents together with the file URI.
     */
    private String format;
    private String imagePath;
    /**
     * Created lazily on the first video ad click and null until then.
     */
    private VideoAdController videoAd;

    /**
     * Always returns true. The activity is started for a result, so the caller receives whichever
     * result code is set when this screen closes.
     */
    public static boolean launch(Activity activity, int requestCode, String imagePath, String format) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("format", format);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Copies TARGETS into a list sized for one extra item and appends the chooser entry with a
     * null package, e.g. four direct buttons followed by one chooser button.
     */
    private Collection<ShareTarget> buildTargets() {
        List<ShareTarget> list = new ArrayList<>(TARGETS.length + 1);
        for (ShareTarget target : TARGETS) {
            list.add(target);
        }

        list.add(new ShareTarget(R.drawable.ph, getString(R.string.gk), null));
        return list;
    }

    /**
     * The share container and the preview are each optional in the layout, but R.id.qw is looked
     * up without a null check in both branches.
     */
    private void setupViews() {
        ViewGroup shareContainer = findViewById(R.id.hs);
        if (shareContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            addShareButtons(inflater, shareContainer, buildTargets());
        }
        
        ImageView image = findViewById(R.id.mx);
        if (image != null) {
            image.setOnClickListener(this);
            ImageLoader.with(this).
                    load(imagePath).
                    centerCrop().
                    dontAnimate().into(image);
        }

        if (!AdRemovalState.isRemoved()) {
            showAd();
            findViewById(R.id.qw).setOnClickListener(this);
        } else {
            findViewById(R.id.qw).setVisibility(View.GONE);
        }
    }

    /**
     * Both fields are reset first, so a null intent or a missing extra leaves them null; the
     * result is true only when both were found.
     */
    private boolean readExtras(Intent intent) {
        format = null;
        imagePath = null;

        if (intent != null) {
            imagePath = intent.getStringExtra("image_path");
            format = intent.getStringExtra("format");
        }
        return imagePath != null && format != null;
    }

    /**
     * Inflates each button without attaching it and adds it only when its text view exists. The
     * package and label are stored as tags because onClick reads them back from the tapped view.
     */
    private void addShareButtons(LayoutInflater inflater, ViewGroup shareContainer, Collection<ShareTarget> targets) {
        for (ShareTarget target : targets) {
            ViewGroup shareButton = (ViewGroup)inflater.inflate(R.layout.dk, shareContainer, false);
            if (shareContainer != null && shareButton != null) {
                TextView shareText = shareButton.findViewById(R.id.mw);
                if (shareText != null) {
                    shareText.setText(target.label);
                    shareText.setCompoundDrawablesWithIntrinsicBounds(0, target.iconRes, 0, 0);
                    shareText.setTag(R.id.ox, target.packageName);
                    shareText.setTag(R.id.ov, target.label);
                    shareText.setOnClickListener(this);
                    shareContainer.addView(shareButton);
                }
            }
        }
    }

    /**
     * Two separate ad slots: a banner loaded into R.id.b5, and a provider-built view put into
     * R.id.lx, which becomes visible only when such a view was created.
     */
    private void showAd() {
        adView = AdManager.getInstance().loadBanner(this.getApplicationContext(), (ViewGroup) findViewById(R.id.b5));
        ViewGroup container = findViewById(R.id.lx);
        if (container != null) {
            AdViewProvider adViewAdapter = new AdViewProvider(false);
            View view = adViewAdapter.createView(container);
            if (view != null) {
                container.setVisibility(View.VISIBLE);
                container.addView(view);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(13056);
        setResult(34816);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Share";
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a4);
        Toolbar toolbar = findViewById(R.id.qg);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(R.string.gi);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Without both the path and the format nothing can be shown or shared, so the screen
        // closes before any view setup.
        if (!readExtras(getIntent())) {
            setResult(34816);
            finish();
            return;
        }

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(34816);
            onBackPressed();
        } else if (id == R.id.as) {
            // This item closes with result 34819. Both branches still pass the item on to the
            // superclass.
            setResult(34819);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner through AdManager and destroys the video ad if one was created. Both
        // fields are cleared afterwards.
        AdManager.getInstance().destroyBanner(this, adView);
        adView = null;
        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        if (videoAd != null) {
            videoAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        if (videoAd != null) {
            videoAd.resume();
        }

        // Unless the stored rateClicked flag is set, the stored saveCount is incremented, and the
        // prompt is shown only when the new count is in ScreenBreakpoints.rateCounts. For example,
        // a stored 2 becomes 3, and the dialog appears only if 3 is listed. The new count is saved
        // whether or not a prompt follows.
        if (!ratePrompted) {
            ratePrompted = true;
            boolean needRate;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
            needRate = !sp.getBoolean("rateClicked", false);
            if (needRate) {
                // Count saves and ask for a rating only on selected counts
                sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
                int saveCount = sp.getInt("saveCount", 0);
                saveCount++;
                needRate = ScreenBreakpoints.rateCounts.contains(saveCount);
                if (needRate) {
                    Analytics.logEvent("Other", "Rate", String.valueOf(saveCount));
                }
                sp = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
                sp.edit().putInt("saveCount", saveCount).apply();
            }

            if (needRate) {
                // The dialog is posted 500 ms later and skipped if the activity is finishing by
                // then.
                AppContext.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            RateAndFeedbackDialogs.showRateDialog(ShareActivity.this);
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.e, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // R.id.qw is the video ad button and R.id.mx is the preview image. Any other click comes
        // from a share button and is identified by its tags.
        switch (v.getId()) {
            case R.id.qw:
                Analytics.logScreenEvent(getScreenName(), "ClickVideoAd");
                // Created once and resumed before it is first shown, matching the resume and pause
                // calls in the lifecycle methods.
                if (videoAd == null) {
                    videoAd = new VideoAdController(this, null, getScreenName());
                    videoAd.resume();
                }
                videoAd.show();
                break;
            case R.id.mx: {
                // Opens the image in an external viewer through a FileProvider URI with read
                // permission granted. If no viewer exists, nothing happens.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(new File(imagePath)), format);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {}
                break;
            }
            default: {
                String targetPackage = (String)v.getTag(R.id.ox);

                String label = (String)v.getTag(R.id.ov);

                if (targetPackage == null) {
                    ShareHelper.shareWithChooser(this, -1, FileProvider.getUriForFile(new File(imagePath)), format);
                } else {
                    // When shareToApp returns false, a snackbar naming the app offers the chooser
                    // as a fallback action.
                    if (!ShareHelper.shareToApp(targetPackage, this, -1, FileProvider.getUriForFile(new File(imagePath)), format)) {
                        Snackbar.make(v, getString(R.string.gj, label), Snackbar.LENGTH_LONG).setAction(R.string.gm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShareHelper.shareWithChooser(ShareActivity.this, -1, FileProvider.getUriForFile(new File(imagePath)), format);
                            }
                        }).show();
                    }
                }
                break;
            }
        }
    }

}
