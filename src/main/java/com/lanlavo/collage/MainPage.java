/*
 * Binds the home layout: it loads the background image, routes the grid, gallery, camera, settings
 * and remove-ads buttons to BaseMainPage.onClick, and hides the remove-ads button once ads are
 * removed.
 */
package com.lanlavo.collage;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import photoeditorfree.photoeditorpro.photoeditor.R;

public class MainPage extends BaseMainPage {

    @Override
    protected void setupViews() {
        // When skipViewSetup is set, no listeners are attached, so taps on these buttons do
        // nothing.
        if(!skipViewSetup) {
            AppCompatImageView bgView = findViewById(R.id.bq);
            try {
                bgView.setImageResource(R.drawable.ic);
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }

            View gridButton = findViewById(R.id.go);
            View galleryButton = findViewById(R.id.n2);
            View cameraButton = findViewById(R.id.dt);
            gridButton.setOnClickListener(this);
            galleryButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);

            findViewById(R.id.lz).setOnClickListener(this);
            findViewById(R.id.ku).setOnClickListener(this);
        }
    }

    @Override
    protected void onAdsRemoved() {
        super.onAdsRemoved();
        // Can run from onCreate, before billing starts, or later from a billing callback; in both
        // cases the layout is already set.
        findViewById(R.id.ku).setVisibility(View.GONE);
    }

}
