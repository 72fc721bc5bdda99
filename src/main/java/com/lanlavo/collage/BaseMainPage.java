/*
 * Base for the home screen. On create it installs a crash handler, builds the layout, records
 * first-run and version state in preferences, and either applies the ads-removed state or starts
 * billing. A tap stores the view id, requests permissions if they are missing, and then dispatches
 * to a gallery mode, settings or the camera. Permission outcomes arrive through
 * onRequestPermissionsResult, or through onActivityResult followed by a re-check in onResume. Each
 * editing path fills the shared AppConfig and SessionMode before starting the next screen and
 * finishing this one, and the camera path keeps its output file across recreation through saved
 * instance state.
 */
package com.lanlavo.collage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;
import com.lanlavo.collage.activities.ParentActivity;
import com.lanlavo.collage.activities.SettingsActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AdConsent;
import unnamed.AdRemovalState;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.BillingManager;
import unnamed.CrashHandler;
import unnamed.DeviceSupport;
import unnamed.DirectoryUtil;
import unnamed.ImageItem;
import unnamed.Logger;
import unnamed.PermissionHelper;
import unnamed.SaveDirectory;
import unnamed.SessionMode;
import unnamed.l01;
import unnamed.tw;

public abstract class BaseMainPage extends ParentActivity implements View.OnClickListener {


    /**
     * Target file of the pending camera capture; it is saved and restored so a recreated activity
     * can still open the photo.
     */
    private String capturePath;
    private boolean versionChanged;
    private boolean firstRun;
    private boolean launching;
    /**
     * Set when request code 2748 comes back through onActivityResult; onResume then re-checks
     * permissions once and clears it.
     */
    private boolean permissionReturned;
    /**
     * Taken from the launching intent's "noPermission" extra; when true, the first onResume
     * requests permissions and clears it.
     */
    private boolean permissionPending;

    private BillingManager billing;

    /**
     * A single callback object serves as both purchase and query listener, and it holds this page
     * only weakly, so billing callbacks don't keep a destroyed activity alive.
     */
    private void initBilling() {
        billing = new BillingManager();
        BillingCallback callback = new BillingCallback(this);
        billing.setListener(callback);
        billing.init(getApplicationContext(), callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler, so it receives uncaught exceptions from every
        // thread, not just this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        permissionPending = getIntent().getBooleanExtra("noPermission", false);

        setContentView(R.layout.c0);
        setupWindow();
        // Runs after setContentView because subclasses look up their views in this layout.
        setupViews();
        recordVersion();
        // A stored removal flag skips billing setup entirely; otherwise billing may call
        // onAdsRemoved later, once it finds a purchase.
        if (AdRemovalState.isRemoved()) {
            onAdsRemoved();
        } else {
            initBilling();
        }

        AppInitializer.init(this, null);
    }

    private void setupWindow() {
        // Tells BaseActivity.onResume not to repaint the status bar this method makes transparent.
        statusBarCustom = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lays content out behind the system bars; the navigation bar then gets black at alpha
            // 0x22, which is mostly transparent.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(0x22000000);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void recordVersion() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The key is written only further down, so it is absent only before the first launch has
        // stored a version; its absence marks a first run.
        if (preferences.contains("THeBvdAN")) {
            firstRun = false;
            AppConfig.isFirstRun = false;
        } else {
            firstRun = true;
            AppConfig.isFirstRun = true;
        }
        int currentVersion = getVersionCode();
        // A missing key reads as 0, so a first install always counts as a version change, as does
        // any change in the version code.
        int version = preferences.getInt("THeBvdAN", 0);
        if (version != currentVersion) {
            preferences.edit().putInt("THeBvdAN", currentVersion).apply();
            versionChanged = true;
        } else {
            versionChanged = false;
        }
        if (versionChanged) { // 版本更新或者初次安装
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("IJCOPhuG", true);
            // Both flags are written only on install or upgrade: the first is always true, and the
            // second is true only on a first run.
            if (!firstRun) {
                editor.putBoolean("BbZDE3lS", false);
            } else {
                editor.putBoolean("BbZDE3lS", true);
            }
            editor.apply();
        }
        // Runs on every creation, whatever the version state.
        new AdConsent().init(this);
    }

    private int selectedId;

    @Override
    public void onClick(View v) {
        if (isFinishing()) return;

        // The remove-ads button starts a purchase without any permission check and is never stored
        // as selectedId.
        if (v.getId() == R.id.ku) { // 去除广告
            if (billing != null) {
                billing.purchase(this, "shamble.photoeditor.removeads", "inapp");
            }
            return;
        }
        // Remembered so the chosen action can resume after an asynchronous permission grant.
        selectedId = v.getId();
        if (!PermissionHelper.hasPermissions(this)) {
            // 2748 is the request code shared by onRequestPermissionsResult, onActivityResult and
            // handleDenied.
            PermissionHelper.requestPermissions(this, 2748);
            return;
        }
        handleSelectedOption();
    }

    private static class BillingCallback implements BillingManager.PurchaseListener, BillingManager.QueryListener {

        WeakReference<BaseMainPage> pageRef;

        private BillingCallback(BaseMainPage page) {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void onPurchased(l01 purchase) {
            BaseMainPage page = pageRef.get();
            if (page == null) return;

            // A purchase matches when its a() value contains the product id; the removal flag is
            // persisted before the page updates its UI.
            if (purchase.a().contains("shamble.photoeditor.removeads")) {
                AdRemovalState.setRemoved(true);
                page.onAdsRemoved();
            }
        }

        @Override
        public void onBillingError(tw errorCode) {

        }


        @Override
        public void onPurchasesQueried(boolean isSuccess, List<l01> purchases) {
            BaseMainPage page = pageRef.get();
            if (page == null) return;

            // Starts from the stored flag, so a query that finds nothing never clears an earlier
            // removal; the flag can only change from false to true here.
            boolean hasAdsRemoved = AdRemovalState.isRemoved();
            for (l01 purchase : purchases) {
                if (purchase.a().contains("shamble.photoeditor.removeads")) {
                    hasAdsRemoved = true;
                    break;
                }
            }
            if (hasAdsRemoved != AdRemovalState.isRemoved()) {
                AdRemovalState.setRemoved(hasAdsRemoved);
                if (hasAdsRemoved) {
                    page.onAdsRemoved();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity directly instead of using the default back handling.
        finish();
    }

    private void handleSelectedOption() {
        // Ids not listed here fall through with no action.
        switch (selectedId) {
            case R.id.n2:
                openGallery();
                break;
            case R.id.gi:
                openFreeGallery();
                break;
            case R.id.go:
                openGridGallery();
                break;
            case R.id.lz:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.dt:
                launchCamera();
                break;
        }
    }

    public void launchCamera() {
        String path = SaveDirectory.getPath(this);
        long now = System.currentTimeMillis();
        String fileName = "Camera_";
        fileName += DateFormat.format("yyyyMMdd_HHmmss", now);
        // The random-looking suffix is a number from 10 to 99. For example, millis ending in 1234
        // gives 1234 % 90 = 64, plus 10 is 74, so the name becomes
        // "Camera_<yyyyMMdd_HHmmss>74.jpg".
        fileName += (System.currentTimeMillis() % 90) + 10;
        fileName += ".jpg";
        File file = new File(path, fileName);
        // Stored before launching so onActivityResult knows which file to open.
        capturePath = file.getPath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider returns a registered content URI on API 23 and above and a plain file URI
        // below that.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(file));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        try {
            // A failure to start, such as no camera app, is only logged, and capturePath stays
            // set.
            startActivityForResult(intent, 1929);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked for either request; for the camera, the state of the file
        // decides instead.
        if (requestCode == 2748) {
            permissionReturned = true;
        } else if (requestCode == 1929) { // take camera
            // The collage opens only when the capture file passes DirectoryUtil.isValidFile, so a
            // cancelled capture with no file does nothing.
            if (capturePath != null && DirectoryUtil.isValidFile(capturePath, false)) {
                openCollage(capturePath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void openGallery() {
        AppConfig.getInstance().setSource("SG");
        launching = true;
        Logger.log("88");
        AppConfig.editMode = 5;
        AppConfig.getInstance().reset();

        Intent intent = new Intent();
        intent.setClass(this, GallerySelector.class);
        startActivity(intent);
        // Finishing after the launch means this home screen is not left on the back stack.
        finish();
    }

    void openCollage(String path) {

        // Single mode with exactly one image; that image's parent directory becomes the current
        // folder.
        SessionMode.setMode(SessionMode.Mode.Single);

        launching = true;
        AppConfig.launchedFromCamera = true;
        Logger.log("88");
        AppConfig.editMode = 5;
        AppConfig.getInstance().reset();

        AppConfig.getInstance().setImages(new ImageItem[]{new ImageItem(path)});
        AppConfig.getInstance().setFolder(new File(path).getParent());

        Intent intent = new Intent();
        intent.setClass(this, CollageActivity.class);
        startActivity(intent);
        finish();
    }

    public void openFreeGallery() {
        SessionMode.setMode(SessionMode.Mode.Free);

        AppConfig.getInstance().setSource("free");
        launching = true;
        Logger.log("82");
        // editMode 1 with multi-select marks the free-layout path, as against grid (0) and single
        // image (5).
        AppConfig.editMode = 1;
        AppConfig.getInstance().reset();
        // Called after reset(), so whatever reset() clears cannot undo it.
        AppConfig.getInstance().setMultiSelect(true);
        Intent intent = new Intent();
        intent.setClass(this, GallerySelector.class);
        startActivity(intent);
        finish();
    }

    public void openGridGallery() {
        SessionMode.setMode(SessionMode.Mode.Grid);

        AppConfig.getInstance().setSource("grid");
        launching = true;
        Logger.log("90");
        AppConfig.editMode = 0;
        AppConfig.getInstance().reset();
        AppConfig.getInstance().setMultiSelect(true);
        Intent intent = new Intent();
        intent.setClass(this, GallerySelector.class);
        startActivity(intent);
        finish();
    }

    /**
     * permission granted
     */
    private void onPermissionGranted() {
        handleSelectedOption();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2748) {
            // An empty results array counts as denied, as does any entry that was not granted.
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                PermissionHelper.handleDenied(this, 2748);
            } else {
                onPermissionGranted();
            }
            return;
        }
    }

    private int getVersionCode() {
        return DeviceSupport.getVersionCode(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // billing stays null when ads were already removed at create, so it is released only if it
        // was started.
        if (billing != null) {
            billing.release();
            billing = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored so a camera result delivered after recreation still finds its file.
        capturePath = savedInstanceState.getString("capturePath");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("capturePath", capturePath);
        super.onSaveInstanceState(outState);
    }

    protected abstract void setupViews();

    protected void onAdsRemoved() {

    }

    @Override
    public String getScreenName() {
        return "Home";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The intent-requested prompt runs only on the first resume; otherwise a permission round
        // trip flagged in onActivityResult is finished here by checking what is granted now.
        if (permissionPending) {
            PermissionHelper.requestPermissions(this, 2748);
            permissionPending = false;
        } else if (permissionReturned) {
            if (PermissionHelper.hasPermissions(this)) {
                onPermissionGranted();
            } else {
                PermissionHelper.handleDenied(this, 2748);
            }
            permissionReturned = false;
        }
    }
}
