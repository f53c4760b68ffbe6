/*
 * Single-fragment screen for plan comments: getBindFragment supplies EvaluatePlanFragment to the
 * base activity, and onCreate makes the left button close the screen and sets the title.
 */
package com.hk1949.jkhypat.device.plan;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class EvaluatePlanActivity extends BaseFragmentActivity {
    EvaluatePlanFragment mEvaluatePlanFragment;

    @Override
    public Fragment getBindFragment() {
        mEvaluatePlanFragment = new EvaluatePlanFragment();
        return mEvaluatePlanFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("评论");
    }
}
