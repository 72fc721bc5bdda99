/*
 * Base for the app's own screens: adds a flag subclasses may set and reports the current pixel
 * height of the ad container, or 0 when there is none.
 */
package com.lanlavo.collage.activities;

import android.view.ViewGroup;

import com.lanlavo.base.self.BaseActivity;

/**
 * Base of the app's own screens.
 */
public abstract class ParentActivity extends BaseActivity {

    /** Set by a subclass to leave its views without listeners. */
    protected boolean skipViewSetup = false;

    /** Height in pixels of the ad row at the bottom, 0 when there is none. */
    public int getScrollHeight() {
        ViewGroup container = getAdContainer();
        return container == null ? 0 : container.getHeight();
    }
}
