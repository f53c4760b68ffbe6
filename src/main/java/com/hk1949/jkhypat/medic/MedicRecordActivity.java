/*
 * Shows diet, sport and medicine records as three swipeable pages under a tab strip. initView
 * builds the three fragments into a list that the pager adapter shares by reference. It then
 * attaches the adapter to the ViewPager and the ViewPager to the indicator, which takes tab labels
 * from TITLE by position.
 */
package com.hk1949.jkhypat.medic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录
 */
public class MedicRecordActivity extends BaseActivity {

    private Fragment dietFragment ;
    private Fragment sportFragment ;
    private Fragment medicineFragment ;
    /**
     * Shared with the adapter: its order sets page order and must match the order of TITLE.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    private SortViewPagerAdapter pagerAdapter;
    private final static String[] TITLE = {"饮食" , "运动" , "用药"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medic_record);
        initView();
    }

    private void initView(){
        setLeftImageButtonListener(finishActivity);
        setTitle("记录") ;
        viewPager = (ViewPager) findViewById(R.id.vPager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The adapter keeps this same list object, so the fragments added below still reach it;
        // they must be in place before setAdapter, which reads getCount.
        pagerAdapter=new SortViewPagerAdapter(getSupportFragmentManager(),list);

        dietFragment = new DietFragment() ;
        sportFragment = new SportFragment() ;
        medicineFragment = new MedicineFragment() ;
        list.add(dietFragment) ;
        list.add(sportFragment) ;
        list.add(medicineFragment) ;

        viewPager.setAdapter(pagerAdapter);
        // Comes after setAdapter, since the indicator builds its tabs from the pager's adapter.
        indicator.setViewPager(viewPager);
    }
    public class SortViewPagerAdapter extends FragmentPagerAdapter{
        List<Fragment> list = new ArrayList<Fragment>() ;
        public SortViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list ;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.e("dev" , " -get fragment --" + String.valueOf(list.get(position)));
            return list.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed by the same position as the list, so each fragment needs an entry
            // in TITLE.
            Logger.e(" dev get title name " + TITLE[position]);
            return TITLE[position];
        }
        @Override
        public int getCount() {
            return list.size();
        }

    }

}
