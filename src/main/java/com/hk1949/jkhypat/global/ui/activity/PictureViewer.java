package com.hk1949.jkhypat.global.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.utils.ImageLoader;

/**
 * 查看图片: shows the picture at the "url" extra (a web address or a file:// path) on the whole
 * screen; a tap closes it.
 */
public class PictureViewer extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        ImageLoader.displayImage(getIntent().getStringExtra("url"), imageView,
                ImageLoader.getCommon(R.drawable.default_baogao_tupian));
    }
}
