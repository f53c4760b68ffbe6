/*
 * Hosts MyPacketFragment as the bound fragment of a base fragment activity titled 红包, with the
 * left image button closing the screen.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

/**
 * 红包
 */

public class MyPacketActivity extends BaseFragmentActivity{
    MyPacketFragment mMyPacketFragment;//碎片
    /**
     * 初始化数据
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("红包");
    }

    /**
     * 初始化碎片
     * @return
     */
    @Override
    public Fragment getBindFragment() {
        // A new fragment is built on each call, and the field keeps the latest one.
        mMyPacketFragment = new MyPacketFragment();
        return mMyPacketFragment;
    }

}
