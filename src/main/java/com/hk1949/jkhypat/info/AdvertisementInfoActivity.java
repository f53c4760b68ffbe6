package com.hk1949.jkhypat.info;

import android.os.Bundle;

import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;

/**
 * 资讯广告: shows the page an information advertisement links to (extra "linkSite") in the web
 * viewer.
 */
public class AdvertisementInfoActivity extends WebViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL", getIntent().getStringExtra("linkSite"));
        super.onCreate(savedInstanceState);
    }
}
