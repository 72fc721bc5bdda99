/*
 * Runs one-time startup work behind a static flag under a class lock: the first call makes the
 * root directory, and every later call returns at once.
 */
package com.lanlavo.base;

import android.app.Activity;

import unnamed.DirectoryUtil;

/**
 * Work that runs once per process, on the first activity created.
 */
public class Bootstrap {

    private static boolean done;

    public static synchronized void initOnce(Activity activity) {
        if (done) {
            return;
        }
        done = true;
        // The root folder holds Glide's disk cache and the temporary files of the editor.
        DirectoryUtil.getRootDir().mkdirs();
    }
}
