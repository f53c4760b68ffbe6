package com.hk1949.jkhypat.device.bloodsugar.ui.fragment;

import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.device.bloodsugar.data.model.BSGoal;
import com.hk1949.jkhypat.device.fragment.ScalePickerFragment;

/**
 * The goal page of one meal category (0 空腹, 1 餐前, 2 餐后, 3 睡前): the goal picker opened on
 * that category's BSGoal, returning "value" and "pos" like the pages of BSGoalSettingsActivity.
 */
public class BSPageFragment {

    private BSPageFragment() {
    }

    public static Fragment getInstance(int pos) {
        return ScalePickerFragment.getInstance("控糖目标(mmol/L)", (float) 20, (float) 0, -1, pos, BSGoal.getGoal(pos));
    }
}
