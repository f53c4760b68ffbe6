/*
 * Shows a tabbed pager of blood-glucose target pickers, one ScalePickerFragment per title in
 * Title. The TabPageIndicator is bound to the same ViewPager, so its tabs come from getPageTitle
 * and follow page swipes.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BSGoal;
import com.hk1949.jkhypat.device.fragment.ScalePickerFragment;
import com.hk1949.jkhypat.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

public class BSGoalSettingsActivity extends BaseActivity {

    /**
     * The array length sets the page count. Tab 0, "全部" (all), becomes goal index -1 after the
     * shift in getItem.
     */
    private static final String[] Title = new String[]{"全部", "空腹", "餐前", "餐后", "睡前"};

    ViewPager viewPager;
    BPGoalFragmentAdaper mBPGoalFragmentAdaper;
    TabPageIndicator indicator;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_bp_goal_settings);
        setTitle("控制目标设置");
        setLeftImageButtonListener(finishActivity);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mBPGoalFragmentAdaper = new BPGoalFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mBPGoalFragmentAdaper);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    private class BPGoalFragmentAdaper extends FragmentPagerAdapter {

        public BPGoalFragmentAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Shifts each tab down by one, so tab 0 maps to -1 and tab 3 ("餐后") maps to goal index
            // 2.
            pos = pos - 1;//全部除外
            Logger.e(pos + " 血糖目标 value " + BSGoal.getGoal(pos));
            // Passes the title, the values 20 and 0, -1, the shifted index, and the stored goal
            // that BSGoal returns for that same index.
            return ScalePickerFragment.getInstance("控糖目标(mmol/L)",
                    (float) 20, (float) 0, -1, pos, BSGoal.getGoal(pos));
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Title[position];
        }
    }

}
