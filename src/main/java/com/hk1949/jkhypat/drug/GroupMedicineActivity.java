/*
 * Screen for picking a drug category. It requests the full class list, caching it for a week under
 * "cache_drug_group", and keeps only the level-1 entries as tabs. Each tab is a
 * GroupMedictionFragment built from that entry's classCode. The fragment returns the chosen code
 * and name by setting this activity's result and finishing it. onCreate runs its steps in order:
 * views first, because the response callback uses vPager and indicator, then the request proxy,
 * then the request itself.
 */
package com.hk1949.jkhypat.drug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.FirstCatogery;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择药品分类
 */
public class GroupMedicineActivity extends BaseActivity {
    private ViewPager vPager;
    private TabPageIndicator indicator;
    private MyPagerFragment mPageFragment;
    /**
     * Level-1 categories in response order; the pager adapter reads this same list for tabs and
     * titles.
     */
    private ArrayList<FirstCatogery> mDatas = new ArrayList<FirstCatogery>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_medicine);
        initView();
        initRQs();
        rqAllCatogery();
    }
    
    private void initView() {
        // finishActivity and the title helpers come from BaseActivity.
        setLeftImageButtonListener(finishActivity);
        setTitle("药典");
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        vPager = (ViewPager)findViewById(R.id.vPager);
        //控制中部一开始不显示
        indicator.setVisibility(View.GONE);
    }
    
    private JsonRequestProxy rq_medicine;
    
    private void initRQs() {
        // Uses the same cache name as GroupMedictionFragment, so the fragment's request for the
        // same list can be answered from this cached copy.
        rq_medicine = new JsonRequestProxy(URL.queryAllClass());
        rq_medicine.setCache(true);
        rq_medicine.setCacheName("cache_drug_group");
        rq_medicine.setCacheTime(DateUtils.WEEK_IN_MILLIS);
        rq_medicine.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            
            @Override
            public void onResult(String response) {
                // The dialog is dismissed before parsing, so it closes even when the response is
                // rejected or fails to parse.
                hideProgressDialog();
                // A null result means the response was not accepted; the indicator then stays
                // hidden.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONArray json = jo.getJSONArray("data");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject object = json.getJSONObject(i);
                            String classCode = object.getString("classCode");
                            String className = object.getString("className");
                            int codeLevel = object.getInt("codeLevel");
                            // Only top-level classes become tabs; level 2 and 3 are built by each
                            // fragment from the same list. For example, entries "01" at level 1
                            // and "0101" at level 2 give one tab for "01".
                            if (codeLevel == 1) {
                                FirstCatogery first = new FirstCatogery();
                                first.className = className;
                                first.classCode = classCode;
                                mDatas.add(first);
                                
                            }
                            
                        }
                        
                        // 操作完数据后生成GroupMedicationFragment分页
                        mPageFragment = new MyPagerFragment(getSupportFragmentManager(), mDatas);
                        // The adapter must be set before setViewPager, because the indicator
                        // builds its tabs from the pager's adapter.
                        vPager.setAdapter(mPageFragment);
                        indicator.setViewPager(vPager);
                        indicator.setVisibility(View.VISIBLE);
                        
                    } catch (JSONException e) {
                        // On a parse error the tabs are never built and the screen stays empty.
                        e.printStackTrace();
                    }
                    
                }
                
            }
            
            @Override
            public void onResponseSuccess(String response) {
            }
            
            @Override
            public void onResponseLocal(String response) {
            }
            
            @Override
            public void onResponseError(String erroMessage) {
            }
            
        });
        
    }
    
    /** 请求所有的药品分类 */
    private void rqAllCatogery() {
        showProgressDialog();
        // Cancels any request still in flight, so only one is outstanding when this one posts.
        rq_medicine.cancel();
        // The class-list request takes no parameters.
        HashMap<String, String> params = new HashMap<String, String>();
        rq_medicine.post(params);
    }
    
    /**
     * 展示底部的第一级展示界面 fragment（包含一级title 级三级界面）
     * 
     */
    public class MyPagerFragment extends FragmentPagerAdapter {
        /**
         * The list argument is not stored; the pages read the activity's mDatas field, which is
         * the same list passed in here.
         */
        public MyPagerFragment(FragmentManager fm, ArrayList<FirstCatogery> mDatas) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            // One fragment per level-1 class, keyed by its classCode; FragmentPagerAdapter keeps
            // the created fragments, so each position is built once per fragment manager.
            return GroupMedictionFragment.newInstance(mDatas.get(position).classCode);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from the level-1 class names in the same order as the pages.
            return mDatas.get(position).className;
        }
        
        @Override
        public int getCount() {
            return mDatas.size();
        }
    }
    
}
