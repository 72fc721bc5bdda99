package com.lanlavo.collage;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import photoeditorfree.photoeditorpro.photoeditor.R;

public class MainPage extends BaseMainPage {

    @Override
    protected void setupViews() {
        // When skipViewSetup is set, no listeners are attached, so no button reaches onClick.
        if(!skipViewSetup) {
            AppCompatImageView bgView = (AppCompatImageView) findViewById(R.id.bq);
            try {
                bgView.setImageResource(R.drawable.ic);
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }

            View tempBtn = findViewById(R.id.go);
            View btn1 = findViewById(R.id.n2);
            View btn2 = findViewById(R.id.dt);
            tempBtn.setOnClickListener(this);
            btn1.setOnClickListener(this);
            btn2.setOnClickListener(this);

            findViewById(R.id.lz).setOnClickListener(this);
            findViewById(R.id.ku).setOnClickListener(this);
        }
    }

    @Override
    protected void onAdsRemoved() {
        super.onAdsRemoved();
        // The remove-ads button is hidden once removal is recorded.
        findViewById(R.id.ku).setVisibility(View.GONE);
    }

}
