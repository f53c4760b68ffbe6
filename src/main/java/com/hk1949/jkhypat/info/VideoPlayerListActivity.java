package com.hk1949.jkhypat.info;

import android.os.Bundle;

import com.hk1949.jkhypat.global.ui.activity.VedioWebViewActivity;
import com.hk1949.jkhypat.url.URL;

/**
 * 健康课堂视频: plays a lesson (extra "ContentIdNo") from its content page in the video web player.
 */
public class VideoPlayerListActivity extends VedioWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL", URL.getInfoDetailURL(getIntent().getIntExtra("ContentIdNo", -1)));
        super.onCreate(savedInstanceState);
    }
}
