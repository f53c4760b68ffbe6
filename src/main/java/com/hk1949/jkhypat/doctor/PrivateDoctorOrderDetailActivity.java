/*
 * Hosts PrivateDoctorOrderDetailFragment under a title bar with a back button; getBindFragment
 * creates the fragment and keeps it in a field.
 */
package com.hk1949.jkhypat.doctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class PrivateDoctorOrderDetailActivity extends BaseFragmentActivity {
    PrivateDoctorOrderDetailFragment mPrivateDoctorOrderDetailFragment;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setLeftImageButtonListener(finishActivity);
        setTitle("填写订单");
    }
    @Override
    public Fragment getBindFragment() {
        // Each call builds a new fragment and overwrites the field.
        mPrivateDoctorOrderDetailFragment = new PrivateDoctorOrderDetailFragment();
        return mPrivateDoctorOrderDetailFragment;
    }
}
