/*
 * Shows a payment-result screen. The base activity hosts the fragment returned by getBindFragment,
 * which makes a new fragment on each call. onCreate sets the title and makes the left title-bar
 * button finish the activity.
 */
package com.hk1949.jkhypat.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class PayFailedActivity extends BaseFragmentActivity {

    PayFailedFragment mPayFailedFragment;
    @Override
    public Fragment getBindFragment() {
        mPayFailedFragment = new PayFailedFragment();
        return mPayFailedFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("支付结果");
        setLeftImageButtonListener(finishActivity);
    }
}
