/*
 * Keeps the process-wide Application for static lookup, applies a chosen locale to a Resources
 * object, and runs work on the main thread. onCreate stores the instance and builds a handler on
 * the main looper; the static getters and posting methods depend on that having run, and return
 * null or cannot post before it.
 */
package com.lanlavo.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * The application. It is created before any provider or activity, so its context is the one the
 * static helpers hand out; it also carries the app locale and a main-thread handler.
 */
public class AppContext extends Application {

    /**
     * Null until onCreate runs; set once there and never cleared.
     */
    private static AppContext instance;

    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** The app locale; null keeps the system one. */
    public Locale getLocale() {
        return null;
    }

    public static void applyLocale(Resources resources, Locale locale) {
        if (resources == null || locale == null) {
            return;
        }
        Configuration config = resources.getConfiguration();
        // Skips updateConfiguration when the locale already matches, so repeated calls with the
        // same locale change nothing.
        if (locale.equals(config.locale)) {
            return;
        }
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
