/*
 * Robolectric tests that build MainPage, tap its views and check what follows: activities started,
 * dialogs shown, permission requests, and values written to preferences and to static state in
 * AppConfig and AdRemovalState. Each home() call builds a fresh page, but static flags and stored
 * preferences carry over from one build to the next within a test, so the order of builds and
 * clicks matters. Storage is granted first in every test except the one that drives the request
 * path, where its absence makes the first click ask instead of act.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanlavo.base.AppContext;
import com.lanlavo.collage.activities.GallerySelector;
import com.lanlavo.collage.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AdRemovalState;
import unnamed.AppConfig;
import unnamed.BaseRenderTask;
import unnamed.BillingManager;
import unnamed.CrashHandler;
import unnamed.SaveDirectory;

/** The home page and what its buttons start, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class ShellHomeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Granting media read on the shadow application makes MainPage see it as held, so a click acts
     * at once instead of requesting.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * setup() runs create, start and resume and makes the window visible, so views are laid out
     * before the test touches them.
     */
    private MainPage home() {
        return Robolectric.buildActivity(MainPage.class).setup().get();
    }

    @Test
    public void homeShowsButtonsAndRecordsVersion() {
        MainPage page = home();
        assertTrue(app instanceof AppContext);
        AppCompatImageView background = page.findViewById(R.id.bq);
        assertNotNull(background.getDrawable());
        for (int id : new int[]{R.id.go, R.id.n2, R.id.dt, R.id.lz, R.id.ku}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        // Presence checks only: starting the page must write one key to the activity's private
        // preferences and set another to true in the default ones.
        assertTrue(page.getPreferences(Activity.MODE_PRIVATE).contains("THeBvdAN"));
        assertTrue(AppConfig.isFirstRun);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("BbZDE3lS", false));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(Color.TRANSPARENT, page.getWindow().getStatusBarColor());

        // A second start is no first run any more.
        home();
        // The flag is static, so the second build within this test sees it false.
        assertFalse(AppConfig.isFirstRun);
    }

    @Test
    public void permissionGateAsksReplaysAndExplains() {
        MainPage page = home();
        // Nothing is granted here, so the click asks with request code 2748, and Robolectric
        // records the request as a started activity carrying the platform's permission-request
        // action.
        page.findViewById(R.id.go).performClick();
        ShadowActivity shadow = shadowOf(page);
        assertEquals(2748, shadow.getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        // Denied: the explanation dialog, whose button opens the app settings.
        page.onRequestPermissionsResult(2748, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Granted: the choice runs.
        grantStorage();
        page.onRequestPermissionsResult(2748, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GallerySelector.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The noPermission extra asks again on resume.
        Intent intent = new Intent(app, MainPage.class).putExtra("noPermission", true);
        // A fresh page started with the extra asks again during setup with the same code 2748,
        // without any click.
        MainPage asked = Robolectric.buildActivity(MainPage.class, intent).setup().get();
        assertEquals(2748, shadowOf(asked).getLastRequestedPermission().requestCode);
    }

    @Test
    public void entryPointsSetModeAndOpenPicker() {
        // Tracing the three entry points: the first button leaves mode 0 with multi-select, the
        // second leaves mode 5 without it, and openFreeGallery, called directly, leaves mode 1
        // with it.
        grantStorage();
        MainPage page = home();
        page.findViewById(R.id.go).performClick();
        assertEquals(GallerySelector.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppConfig.editMode);
        assertTrue(AppConfig.getInstance().isMultiSelect());
        assertTrue(page.isFinishing());

        page = home();
        page.findViewById(R.id.n2).performClick();
        assertEquals(GallerySelector.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, AppConfig.editMode);
        assertFalse(AppConfig.getInstance().isMultiSelect());

        page = home();
        page.openFreeGallery();
        assertEquals(1, AppConfig.editMode);
        assertTrue(AppConfig.getInstance().isMultiSelect());
    }

    @Test
    public void settingsOffersRateFeedbackFolderFormatAndSize() {
        grantStorage();
        MainPage page = home();
        page.findViewById(R.id.lz).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        // Five rows, which the steps below tap by position, so reordering the rows breaks these
        // checks.
        assertEquals(5, list.getAdapter().getCount());

        // Row 0's dialog holds the same R.id.kl view that the rate prompt in ShellShareTest shows.
        list.performItemClick(null, 0, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.kl));
        list.performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        list.performItemClick(null, 2, 2);
        androidx.appcompat.app.AlertDialog folders = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the second folder entry makes the default save directory equal the alternative
        // one.
        folders.getListView().performItemClick(null, 1, 1);
        // the folder a save writes to
        assertEquals(SaveDirectory.getAltDir(app), SaveDirectory.getDefaultDir(app));

        // the save's format and width, stored where the save reads them and shown in their rows
        list.performItemClick(null, 3, 3);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Worked through: the first format entry stores 1 under KEY_FORMAT, and the default 2
        // would only come back if the key were unwritten. The row label then ends in PNG.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(BaseRenderTask.KEY_FORMAT, 2));
        assertTrue(list.getAdapter().getItem(3).toString().endsWith("PNG"));
        list.performItemClick(null, 4, 4);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 8, 8);
        // Entry 8 of the size list gives 2048, both through getSaveSize and at the end of row 4.
        assertEquals(2048, BaseRenderTask.getSaveSize(settings));
        assertTrue(list.getAdapter().getItem(4).toString().endsWith("2048"));
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseIsHanded() throws Exception {
        grantStorage();
        MainPage page = home();
        // The tap starts nothing and removes nothing.
        page.findViewById(R.id.ku).performClick();
        assertFalse(AdRemovalState.isRemoved());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ku).getVisibility());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // The billing manager is a private field of BaseMainPage, so it is read by reflection and
        // handed the removal product id directly.
        Field field = BaseMainPage.class.getDeclaredField("billing");
        field.setAccessible(true);
        ((BillingManager) field.get(page)).deliverPurchase("shamble.photoeditor.removeads");
        assertTrue(AdRemovalState.isRemoved());
        assertEquals(View.GONE, page.findViewById(R.id.ku).getVisibility());
        // A freshly built page hides the button too, so the removal outlives the page that
        // received it.
        assertEquals(View.GONE, home().findViewById(R.id.ku).getVisibility());
    }
}
