/*
 * Hosts goal pages in a ViewPager with one tab per page. initViews sets a fragment pager adapter
 * on the pager and then hands the pager to a TabPageIndicator, which builds its tabs from the
 * adapter's page titles. Each page is a BSPageFragment built only from its position.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodsugar.ui.fragment.BSPageFragment;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

public class BSSettingGoalActivity extends BaseActivity
{

   /**
    * Tab labels in page order. The array length is the page count, so positions 0 to 3 map to
    * BSPageFragment.getInstance(0) through getInstance(3), and adding a label adds a page.
    */
   private static final String[] Title = new String[] { "空腹","餐前","餐后","睡前" };

    ViewPager viewPager;
    TabPageIndicator indicator;
    BSFragmentAdaper mViewPagerAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bssetting_goal);
        initViews();
        initTabLine();
    }

    private void initViews()
    {
        setLeftImageButtonListener(finishActivity);
        setTitle("目标设置");
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        mViewPagerAdapter = new BSFragmentAdaper(getSupportFragmentManager());

        viewPager.setAdapter(mViewPagerAdapter);
        // The adapter must already be on the pager, because TabPageIndicator.setViewPager reads
        // the pager's adapter and rejects a pager that has none.
        indicator.setViewPager(viewPager);
    }

    private void initTabLine()
    {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
    }

    private class BSFragmentAdaper extends FragmentPagerAdapter
    {
        public BSFragmentAdaper(FragmentManager fm)
        {
            super(fm);
        }
        @Override
        public Fragment getItem(int pos)
        {
            return BSPageFragment.getInstance(pos);
        }

        @Override
        public int getCount()
        {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return Title[position];
        }

    }

}
