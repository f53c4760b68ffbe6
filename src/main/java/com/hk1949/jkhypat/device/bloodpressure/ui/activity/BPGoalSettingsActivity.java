/*
 * Shows blood pressure goal pages in a ViewPager linked to a TabPageIndicator, with one page for
 * each entry of Title: an overall page followed by six times of day. Each page is a
 * BPGoalEachPageFragment built from its position minus one, so page 0 gets -1. A successful result
 * from an activity launched while a page is shown becomes an UpdateBpDes event on the default
 * EventBus. The event carries the same shifted index, the returned "value" string and the request
 * code.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.ui.fragment.BPGoalEachPageFragment;
import com.hk1949.jkhypat.event.UpdateBpDes;
import com.hk1949.jkhypat.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;

/**
 * 血压目标设置页面
 */
public class BPGoalSettingsActivity extends BaseActivity {

    /**
     * The number of titles fixes the page count in getCount, and each title labels the page at the
     * same index.
     */
    private static final String[] Title = new String[]{"全部", "清晨", "上午", "中午", "下午", "晚上", "凌晨"};
    ViewPager viewPager;
    TabPageIndicator indicator;
    BPGoalFragmentAdaper mBPGoalFragmentAdaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_goal_settings);
        setTitle("我的目标设置");
        setLeftImageButtonListener(finishActivity);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        mBPGoalFragmentAdaper=new BPGoalFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mBPGoalFragmentAdaper);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("viewPager.getCurrentItem() "+viewPager.getCurrentItem());
        // Only RESULT_OK is forwarded, and such a result must carry an Intent, since data is read
        // without a null check.
        if(resultCode== Activity.RESULT_OK){
            int pos=viewPager.getCurrentItem();
            // Shifts the index by one so it matches the index each page received in getItem: page
            // 0 becomes -1 and page 1 becomes 0.
            pos--;
            EventBus.getDefault().post(new UpdateBpDes(pos,data.getStringExtra("value"),requestCode));
        }
    }

    private class BPGoalFragmentAdaper extends FragmentPagerAdapter {

        public BPGoalFragmentAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls this only for a page that has no fragment yet; page n is
            // built with n-1, so the overall page gets -1 and the time-of-day pages are numbered
            // from 0.
            return BPGoalEachPageFragment.newInstance(pos-1);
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
