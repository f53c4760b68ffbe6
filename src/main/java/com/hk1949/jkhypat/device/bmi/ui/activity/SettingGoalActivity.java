/*
 * Shows a target-weight picker: it sets the back button and title, and supplies a
 * ScalePickerFragment labelled in kilograms whose starting value is the stored WeightGoal goal.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.device.bmi.business.process.WeightGoal;
import com.hk1949.jkhypat.device.fragment.ScalePickerFragment;

public class SettingGoalActivity extends BaseFragmentActivity {

    private TextView tvWeightValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("体重目标设置");
    }

    @Override
    public Fragment getBindFragment() {
        // A new picker is built on each call, seeded with whatever WeightGoal.getGoal() returns at
        // that moment.
        ScalePickerFragment mScalePickerFragment = ScalePickerFragment.getInstance(
                "目标体重(kg)",
                100.0F,
                0.0F,
                -1,
                0,
                WeightGoal.getGoal());
        return mScalePickerFragment;
    }
}
