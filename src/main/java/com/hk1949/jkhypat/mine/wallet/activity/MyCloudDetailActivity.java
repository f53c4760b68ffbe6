/*
 * Activity that titles the screen and binds a new MyCloudDetailFragment as its content, keeping a
 * reference to it. The left title button is given the base class's finishActivity listener.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class MyCloudDetailActivity extends BaseFragmentActivity {

    MyCloudDetailFragment mMyCloudDetailFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("明细");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        // Each call creates a new fragment and replaces the stored reference.
        mMyCloudDetailFragment = new MyCloudDetailFragment();
        return mMyCloudDetailFragment;
    }

}
