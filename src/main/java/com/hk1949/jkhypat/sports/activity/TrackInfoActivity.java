/*
 * Track detail screen that only inflates its layout in onCreate; it holds no state and sets no
 * listeners.
 */
package com.hk1949.jkhypat.sports.activity;

import android.os.Bundle;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * 跟踪详情界面
 * */
public class TrackInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_info);


    }



}
