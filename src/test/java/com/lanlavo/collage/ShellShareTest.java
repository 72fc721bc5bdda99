/*
 * Robolectric tests for the share screen, the rate and feedback dialogs, the app's content
 * provider and its Glide module. savedPicture writes a small real PNG into the save folder. share
 * opens MainPage, calls ShareActivity.launch for that file with request code 34817, and builds the
 * share screen from the intent Robolectric captured on the caller. Checks read the latest dialog
 * and the next started intent from Robolectric's shadows, so the order of clicks decides what is
 * read.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.List;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.DirectoryUtil;
import unnamed.RateAndFeedbackDialogs;
import unnamed.SaveDirectory;

/** The share screen, the rate and feedback dialogs, the file provider and the Glide module. */
@RunWith(RobolectricTestRunner.class)
public class ShellShareTest {

    /**
     * JUnit makes a new instance per test, so this is read once for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String savedPicture() throws Exception {
        // Written under SaveDirectory.getPath, the folder the provider test expects to be served.
        File file = new File(SaveDirectory.getPath(app), "PhotoEditorPro_1.png");
        FileOutputStream out = new FileOutputStream(file);
        // A real 8 by 8 PNG rather than empty bytes: the provider test expects the first byte to
        // be 0x89, the lead byte of the PNG signature.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private ActivityController<ShareActivity> share(String path) {
        MainPage caller = Robolectric.buildActivity(MainPage.class).setup().get();
        // launch goes through the caller, so the intent lands in the caller's shadow; setup() then
        // runs the share screen through resume.
        ShareActivity.launch(caller, 34817, path, "image/png");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void shareScreenSendsToAppsAndReportsResults() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager makes that target count as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        String path = savedPicture();
        ShareActivity activity = share(path).get();

        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ViewGroup targets = activity.findViewById(R.id.hs);
        // Child 3 is the installed target, child 0 a missing one, and child 4 the chooser.
        assertEquals(5, targets.getChildCount());

        // WhatsApp is installed: the picture goes to it by content URI.
        targets.getChildAt(3).findViewById(R.id.mw).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the package name plus .provider, not a file path.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());

        // Instagram is missing: a snackbar offers the chooser.
        targets.getChildAt(0).findViewById(R.id.mw).performClick();
        // A missing target starts nothing; the snackbar appears only after the main looper runs
        // its posted work.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertNotNull(findSnackbar((ViewGroup) activity.getWindow().getDecorView()));

        targets.getChildAt(4).findViewById(R.id.mw).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.qw).performClick();
        // The preview, loaded through Glide, opens a viewer on the content URI.
        android.widget.ImageView preview = activity.findViewById(R.id.mx);
        // Glide decodes off the main thread, so the loop alternates a 20 ms advance of the main
        // looper with a 10 ms real sleep and gives up after 100 rounds.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull(preview.getDrawable());
        preview.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets the same content URI the send used.
        assertEquals(uri, view.getData());

        shadowOf(activity).clickMenuItem(R.id.as);
        // Each exit is tried on its own share screen: the menu item yields 34819, while back and
        // the home arrow both yield 34816.
        assertEquals(34819, shadowOf(activity).getResultCode());
        ShareActivity again = share(path).get();
        again.onBackPressed();
        assertEquals(34816, shadowOf(again).getResultCode());
        ShareActivity up = share(path).get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertEquals(34816, shadowOf(up).getResultCode());
        assertTrue(up.isFinishing());
    }

    /**
     * Depth-first walk of the view tree that returns the first SnackbarLayout found, or null when
     * there is none.
     */
    private static Snackbar.SnackbarLayout findSnackbar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return (Snackbar.SnackbarLayout) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                Snackbar.SnackbarLayout found = findSnackbar((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ratePromptShowsOnTheListedSaveCounts() throws Exception {
        String path = savedPicture();
        // Two shares leave saveCount at 2. The first brings no dialog within 600 ms of looper
        // time; the second brings the rate prompt.
        share(path);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        share(path);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.kl));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("saveCount", 0));
    }

    @Test
    public void fiveStarsOpenStoreAndFewerOfferFeedback() {
        Activity activity = Robolectric.buildActivity(MainPage.class).setup().get();
        RateAndFeedbackDialogs.showRateDialog(activity);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // R.id.kp then R.id.kh opens the market details URI for this package and stores
        // rateClicked as true.
        rate.findViewById(R.id.kp).performClick();
        rate.findViewById(R.id.kh).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rateClicked", false));

        // fewer stars: Later and No thanks close the dialog, the rate button offers feedback
        for (int close : new int[]{R.id.kq, R.id.kj}) {
            RateAndFeedbackDialogs.showRateDialog(activity);
            rate = (AlertDialog) ShadowDialog.getLatestDialog();
            // With R.id.km chosen, either close button dismisses the dialog and opens nothing new,
            // so the latest dialog is still this one.
            rate.findViewById(R.id.km).performClick();
            rate.findViewById(close).performClick();
            assertFalse(rate.isShowing());
            assertEquals(rate, ShadowDialog.getLatestDialog());
        }
        RateAndFeedbackDialogs.showRateDialog(activity);
        rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.km).performClick();
        // The same R.id.kh, after R.id.km, leads to the feedback dialog instead of the store.
        rate.findViewById(R.id.kh).performClick();
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        // The send button starts disabled while the field is empty.
        assertFalse(feedback.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        EditText text = findEditText((ViewGroup) feedback.getWindow().getDecorView());
        text.setText("Crops are slow");
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled before the started intent is read; the sent text must contain what
        // was typed.
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Crops are slow"));
    }

    /**
     * The same depth-first walk as findSnackbar, returning the first EditText or null.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void providerServesSaveFolderOnly() throws Exception {
        File file = new File(savedPicture());
        // The app's own FileProvider class, in this package, maps the file to a URI that is
        // queried for the standard display name and size columns.
        Uri uri = FileProvider.getUriForFile(file);
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex("_display_name")));
        assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex("_size")));
        assertEquals("image/png", app.getContentResolver().getType(uri));
        InputStream in = app.getContentResolver().openInputStream(uri);
        assertEquals(0x89, in.read());
        in.close();

        // An unregistered path outside the save folder is refused.
        String outside = Base64.encodeToString(app.getFilesDir().getAbsolutePath().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Uri refused = Uri.parse("content://" + uri.getAuthority() + "/" + outside);
        assertNull(app.getContentResolver().query(refused, null, null, null, null));
        // A refused URI gives a null cursor and deletes nothing; deleting the served URI returns 1
        // and removes the file from disk.
        assertEquals(0, app.getContentResolver().delete(refused, null, null));

        assertEquals(1, app.getContentResolver().delete(uri, null, null));
        assertFalse(file.exists());
    }

    @Test
    public void glideModuleIsRegisteredWithCacheUnderRoot() throws Exception {
        // ManifestParser reads the GlideModule classes declared in the manifest's meta-data, and
        // exactly one must be there.
        List<GlideModule> modules = new ManifestParser(app).parse();
        assertEquals(1, modules.size());
        // The tag id may be set once per process; a Glide started by an earlier test has set it.
        Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        tagUsed.setAccessible(true);
        tagUsed.set(null, false);
        // Read after applyOptions to show that the module set the tag id to R.id.gm.
        Field tagId = ViewTarget.class.getDeclaredField("tagId");
        tagId.setAccessible(true);
        GlideBuilder builder = new GlideBuilder();
        modules.get(0).applyOptions(app, builder);
        // GlideBuilder keeps the factory private, so it is read by reflection; building the cache
        // creates the images folder under DirectoryUtil's root.
        Field factory = GlideBuilder.class.getDeclaredField("diskCacheFactory");
        factory.setAccessible(true);
        ((DiskCache.Factory) factory.get(builder)).build();
        assertTrue(new File(DirectoryUtil.getRootDir(), "images").isDirectory());
        assertEquals(R.id.gm, tagId.get(null));
    }
}
