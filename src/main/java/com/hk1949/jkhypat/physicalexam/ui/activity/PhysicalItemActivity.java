/*
 * Hosts a PhysicalItemFragment inside the base fragment activity, with a fixed title and a left
 * button that closes the screen.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.physicalexam.ui.fragment.PhysicalItemFragment;

/**
 * 体检项目解读
 */
public class PhysicalItemActivity extends BaseFragmentActivity {

    private Fragment physicalItemFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("体检项目解读");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        // Each call builds a new fragment and keeps it in physicalItemFragment.
        physicalItemFragment = new PhysicalItemFragment();

        return physicalItemFragment;
    }
}
