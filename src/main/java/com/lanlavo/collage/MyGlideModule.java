package com.lanlavo.collage;

import android.content.Context;

import java.io.File;

import photoeditorfree.photoeditorpro.photoeditor.R;

import unnamed.DirectoryUtil;
import unnamed.a70;
import unnamed.q60;
import unnamed.vs;
import unnamed.x60;
import unnamed.zq1;

public class MyGlideModule implements a70 {
    @Override
    public void a(Context context, x60 builder) {
        zq1.l(R.id.gm);
        builder.b(new vs(new vs.a() {
            @Override
            public File a() {
                // Cache folder "images" under the root directory.
                return new File(DirectoryUtil.getRootDir(), "images");
            }
        }, 250 * 1024 * 1024));
    }

    @Override
    public void b(Context context, q60 glide) {

    }
}
