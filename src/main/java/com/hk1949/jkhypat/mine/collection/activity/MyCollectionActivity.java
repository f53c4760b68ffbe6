/*
 * Shows the user's collections as swipeable tabs, one per category in CONTENT_TITLE. For each page
 * the adapter builds a CollectionFragment from the category's type string and labels its tab with
 * a Chinese title. The TabPageIndicator draws the tabs from that adapter.
 */
package com.hk1949.jkhypat.mine.collection.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper.CollectEnum;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import static com.hk1949.jkhypat.mine.collection.activity.CollectionHelper.getEnumValue;

public class MyCollectionActivity extends BaseActivity {

    /**
     * The order here is the tab order, and the array length is the page count. Adding a category
     * means adding it here and, so the tab has a label, giving it a case in getChineseTitle.
     */
    private final static CollectEnum[] CONTENT_TITLE = {CollectEnum.Doctor, CollectEnum.Food, CollectEnum.Info, CollectEnum.Lesson};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        setLeftImageButtonListener(finishActivity);
        setTitle("我的收藏");
        initViews();
    }

    private void initViews() {
        FragmentPagerAdapter adapter = new CollectionViewPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // The pager gets its adapter first because the indicator reads the pages and their titles
        // from it when it is attached.
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    class CollectionViewPagerAdapter extends FragmentPagerAdapter {
        public CollectionViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount equals the array length, so positions run from 0 to 3 and the modulo leaves
            // them unchanged. Position 1 gives Food, so the fragment receives "Recipe".
            return CollectionFragment.newInstance(getEnumValue(CONTENT_TITLE[position % CONTENT_TITLE.length]));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getChineseTitle(CONTENT_TITLE[position % CONTENT_TITLE.length]);
        }

        @Override
        public int getCount() {
            return CONTENT_TITLE.length;
        }
    }

    /**
     * ClinicCase and ClinicDoc have no case here and return null. Every category listed in
     * CONTENT_TITLE has a title.
     */
    public static String getChineseTitle(CollectEnum collectEnum) {
        String value = null;
        switch (collectEnum) {
            case Drug:
                value = "药典";
                break;
            case Disease:
                value = "疾病";
                break;
            case Item:
                value = "检验";
                break;
            case Lesson:
                value = "微课堂";
                break;
            case Doctor:
                value = "医生";
                break;
            case Product:
                value = "商品";
                break;
            case Food:
                value = "食谱";
                break;
            case Info:
                value = "资讯";
                break;
            default:
                break;
        }
        return value;
    }

}
