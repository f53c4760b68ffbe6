/*
 * Hosts a ScalePickerFragment set up from the launching Intent: the title, label, max, min and
 * default value all come from extras. If an extra is missing, max and min both fall back to 100
 * and the default value to 0, while the two fixed arguments between min and the default are always
 * -1 and 0.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.device.fragment.ScalePickerFragment;

/**
 * 该Activity用来设置血压的控件属性
 * 主要放在选择器里嵌套进来的一个activity，主要是为了进入选择器
 */
public class BPGoalSettingActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        ScalePickerFragment fragment = ScalePickerFragment.getInstance(
                getIntent().getStringExtra("label"),
                getIntent().getIntExtra("max", 100),
                getIntent().getIntExtra("min", 100),
                -1, 0,
                getIntent().getIntExtra("defValue", 0)
        );
        return fragment;
    }
}
