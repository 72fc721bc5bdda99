/*
 * Configures Glide: it keeps Glide's view-target tag under a fixed resource id and places the disk
 * cache in an "images" folder under DirectoryUtil's root, capped at 250 MiB.
 */
package com.lanlavo.collage;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.DirectoryUtil;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // A dedicated tag id leaves the plain View tag free for other code.
        ViewTarget.setTagId(R.id.gm);
        // The size cap is 250 * 1024 * 1024 = 262,144,000 bytes.
        builder.setDiskCache(new DiskLruCacheFactory(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // Evaluated when Glide builds the cache, not when this module is loaded.
                return new File(DirectoryUtil.getRootDir(), "images");
            }
        }, 250 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
