/*
 * Opens a screen for giving the virtual currency to a doctor. It reads the DoctorBean sent in the
 * "bean" extra, sets the title and back button, and takes its content from a new
 * DoctorCloudFragment returned by getBindFragment.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.bean.DoctorBean;

/**
 * 送彩云
 */

public class SendDocCloudActivity extends BaseFragmentActivity {
    DoctorCloudFragment mDoctorCloudFragment = null;

    private DoctorBean doctorBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //送给医生
        doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");

        setTitle("送彩云");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {

        // A new fragment is made on each call, and the field keeps the last one.
        mDoctorCloudFragment = new DoctorCloudFragment();
        return mDoctorCloudFragment;
    }
}
