/*
 * Re-applies the app's chosen locale from AppContext to resources when the base context is
 * attached and again on every getResources call. It tracks a static resumed flag across onResume
 * and onPause, and colours the status bar on resume unless a subclass sets statusBarCustom. It
 * runs Bootstrap.initOnce in onCreate and logs a screen name on start when a subclass returns one.
 * It also offers fragment remove and replace helpers that do nothing once the activity is
 * finishing; the ad callbacks and ad container are empty defaults.
 */
package com.lanlavo.base.self;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanlavo.base.AppContext;
import com.lanlavo.base.Bootstrap;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.AdEventListener;
import unnamed.Analytics;

public abstract class BaseActivity extends AppCompatActivity implements AdEventListener {

    /**
     * Static, so it is shared by every BaseActivity instance and reflects whichever instance last
     * called onResume or onPause.
     */
    public static boolean isResumed;
    /**
     * Subclasses set this to true when they colour the status bar themselves, and onResume then
     * leaves the bar alone.
     */
    protected boolean statusBarCustom = false;

    @Override
    public void attachBaseContext(Context context) {
        Resources resources = context.getResources();
        // The locale is applied only once the AppContext singleton exists; before that, the
        // default locale stays in effect.
        if (AppContext.getInstance() != null) {
            AppContext.applyLocale(resources, AppContext.getInstance().getLocale());
        }
        super.attachBaseContext(context);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Applied on every call rather than once, so a later change to AppContext's locale takes
        // effect on the next resource lookup.
        if (AppContext.getInstance() != null) {
            AppContext.applyLocale(resources, AppContext.getInstance().getLocale());
        }
        return resources;
    }


    /**
     * 在指定容器中移除大 Fragment
     */
    public Fragment removeFragment(int containerId, String tag) {

        // Returns null when finishing, when the container is empty, or when a non-null tag doesn't
        // match the fragment's tag; a null tag removes whatever fragment is in the container.
        if (isFinishing()) return null;

        Fragment f = getSupportFragmentManager().findFragmentById(containerId);
        if (f != null && (tag == null || tag.equals(f.getTag()))) {
            // commitAllowingStateLoss lets the removal go through even after onSaveInstanceState,
            // where commit would throw, at the cost of the change being lost if state is later
            // restored.
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            return f;
        }
        return null;
    }

    /**
     * 在指定容器替换 Fragment
     */
    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        if (isFinishing()) return;
        replaceFragmentIn(getSupportFragmentManager(), containerId, fragment, tag);
    }

    /**
     * 在指定容器替换 Fragment
     */
    public void replaceFragmentIn(FragmentManager fm, int containerId, Fragment fragment, String tag) {
        if (isFinishing()) return;
        // Replace removes every fragment already added to the container before adding the new one
        // under tag, and it also commits with state loss allowed.
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate and on every creation of any subclass, so Bootstrap.initOnce
        // must tolerate repeated calls.
        Bootstrap.initOnce(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }


    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
        // setStatusBarColor exists only from API 21, hence the version check; subclasses that set
        // statusBarCustom before this point keep their own bar colour.
        if(!statusBarCustom && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.ab));
        }
    }

    /**
     * The default null makes onStart skip screen logging.
     */
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        String screenName = getScreenName();
        if (screenName != null) {
            Analytics.logScreen(screenName);
        }
    }
    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {

    }

    protected ViewGroup getAdContainer() {
        return null;
    }
}
