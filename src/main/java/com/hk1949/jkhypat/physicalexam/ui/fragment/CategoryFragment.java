/*
 * Hosts a ViewPager that holds exactly one page, picked by the "defaultPage" argument: 1 gives
 * AssortExamFragment and any other value gives AssortAbnormalFragment. The tab indicator is
 * hidden. The pager adapter reads the same list instance that initView fills, so the page is in
 * place before setAdapter.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.Logger;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检类目Fragment
 */
public class CategoryFragment extends Fragment {
    private ViewPager viewPager;
    private TabPageIndicator indicator;
    private SortViewPagerAdapter pagerAdapter;
    private Fragment assortExamFragment;
    private Fragment assortAbnormalFragment;
    private static final String[] TITLE = new String[]{"体检项目解读", "异常项目解读"};
    /**
     * Shared with pagerAdapter by reference, so entries added here are the pages it serves.
     */
    private List<Fragment> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_project_exception, null);
        initView(view);
        return view;
    }

    private void initView(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.vPager);
        indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        indicator.setVisibility(View.GONE);
        // getChildFragmentManager ties the pages to this fragment's own lifecycle.
        pagerAdapter = new SortViewPagerAdapter(getChildFragmentManager(), list);
        assortExamFragment = new AssortExamFragment();
        assortAbnormalFragment = new AssortAbnormalFragment();
        // getArguments must not be null; a missing "defaultPage" key reads as 0 and so selects the
        // abnormal page.
        int page = getArguments().getInt("defaultPage");
        list.clear();
        if (page == 1) {
            list.add(assortExamFragment);
        } else {
            list.add(assortAbnormalFragment);
        }
        viewPager.setAdapter(pagerAdapter);
        // The indicator is still bound to the pager even though it is hidden.
        indicator.setViewPager(viewPager);
    }


    public class SortViewPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> list = new ArrayList<>();

        public SortViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }


        @Override
        public Fragment getItem(int position) {
            Logger.e("dev", " -get fragment --" + String.valueOf(list.get(position)));
            return list.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Logger.e(" dev get title name " + TITLE[position]);
            // Titles come from TITLE by position, which must stay below TITLE's two entries.
            return TITLE[position];
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
