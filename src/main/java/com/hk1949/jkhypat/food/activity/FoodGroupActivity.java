/*
 * Shows one category received as "item": a banner and a tabbed pager with one FoodListFragment per
 * subcategory. When the item is present, onCreate builds all three request proxies in initRQs and
 * posts the banner request and the level-3 request. The level-3 response sets showClassMode and
 * always chains to the level-2 request. In mode 1 the level-2 response only sets up the right-hand
 * button; in mode 2 it replaces mDatas as the tabs and then picks fixed or scrollable tabs from
 * measured widths. mDatas is shared by the pager adapter and both column handlers.
 */
package com.hk1949.jkhypat.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.common.NetImageViewPagerProxy;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_group);
        // Views and the pager adapter exist before any request is posted, so the handlers can
        // touch indicator and mFoodViewPagerAdapter.
        initViews();
        mColumnItem = (FoodCureActivity.ColumnItem) getIntent().getSerializableExtra("item");
        setLeftImageButtonListener(finishActivity);

        // Without an item nothing is requested and the pager stays empty.
        if (mColumnItem != null) {
            setTitle(mColumnItem.getClassName());
            // initRQs is called directly because the banner URL needs mColumnItem; the null checks
            // in rqADs and rqColumns3rd then skip rebuilding.
            initRQs();
            rqADs();
            rqColumns3rd();
        }
    }

    NetImageViewPagerProxy viewPagerProxy;
    ViewPager viewPager;
    CirclePageIndicator mCirclePageIndicator;

    ViewPager foodListPager;
    private TabLayout indicator;
    FoodViewPagerAdapter mFoodViewPagerAdapter;

    private void initViews() {
        viewPagerProxy = new NetImageViewPagerProxy(getActivity());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_temp);

        viewPagerProxy.setViewPager(viewPager);
        foodListPager = (ViewPager) findViewById(R.id.foodListPager);
        indicator = (TabLayout) findViewById(R.id.tab_indicator);
        mFoodViewPagerAdapter = new FoodViewPagerAdapter(getSupportFragmentManager());
        foodListPager.setAdapter(mFoodViewPagerAdapter);
        // The tabs take their text from getPageTitle, which is the className at each position in
        // mDatas.
        indicator.setupWithViewPager(foodListPager);
        Logger.e("initView over");
    }


    private void rqADs() {
        if (requestADs == null)
            initRQs();
        requestADs.cancel();
        requestADs.post();
    }

    private void rqColumns3rd() {
        if (request3rdColumns == null)
            initRQs();
        request3rdColumns.cancel();
        //先请求3级，如果没有，再请求2级，再没有就按1级
        JSONObject params = new JSONObject();
        try {
            params.put("needChildren", false);
            params.put("codeLevel", 3);//三级分类
            // The current item's classCode is sent along with the level.
            params.put("classCode", mColumnItem.getClassCode());
            request3rdColumns.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void rqColumns() {
        if (request2ndColumns == null)
            initRQs();
        request2ndColumns.cancel();
        //先请求3级，如果没有，再请求2级，再没有就按1级
        JSONObject params = new JSONObject();
        try {
            params.put("needChildren", false);
            params.put("codeLevel", 2);//二级分类
            // Same body as the level-3 request except codeLevel 2; it is posted after either
            // branch of the level-3 response.
            params.put("classCode", mColumnItem.getClassCode());
            request2ndColumns.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JsonRequestProxy requestADs, request3rdColumns, request2ndColumns;

    private void initRQs() {
        //广告请求
        requestADs = new JsonRequestProxy(URL.queryFoodADs(mColumnItem.getClassCode()));
        requestADs.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject res) {
                if (res != null)
                    try {
                        JSONArray data = res.getJSONArray("data");
                        String[] paths = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            String path = data.getString(i);
                            paths[i] = path;
                        }
                        viewPagerProxy.setPaths(paths);
                        mCirclePageIndicator.setViewPager(viewPager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
        //第3级分类列表请求
        request3rdColumns = new JsonRequestProxy(URL.queryFoodColumns());
        request3rdColumns.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject res) {
                if (res != null)
                    try {
                        JSONArray data = res.getJSONArray("data");
                        mDatas.clear();
                        // Level 3 empty: the current item becomes the only page, the tabs are
                        // hidden and the screen switches to mode 1.
                        if (data.length()==0){
                            mDatas.add(mColumnItem);
                            indicator.setVisibility(View.GONE);
                            mFoodViewPagerAdapter.notifyDataSetChanged();
                            showClassMode=1;
                            //继续请求第2级列表（显示不显示按钮）
                            rqColumns();
                        }else{
                            // items is final so the click listener below can capture it; the class
                            // list screen then receives the level-3 items.
                            final ArrayList<FoodCureActivity.ColumnItem> items = new ArrayList<>();
                            Gson gson = new Gson();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);
                                FoodCureActivity.ColumnItem item = gson.fromJson(obj.toString(), FoodCureActivity.ColumnItem.class);
                                items.add(item);
                            }
                            showClassMode=2;
                            // mDatas was cleared above and is not refilled here, so the pager has
                            // no pages until the level-2 response fills it.
                            mFoodViewPagerAdapter.notifyDataSetChanged();
                            setRightImg(R.drawable.fenlei, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), FoodClassActivity.class);
                                    intent.putExtra("mode", showClassMode);
                                    intent.putExtra("title", mColumnItem.getClassName());
                                    intent.putExtra("items", items);
                                    startActivity(intent);
                                }
                            });
                            // Both branches chain to level 2; in mode 2 its answer supplies the
                            // tabs.
                            rqColumns();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
        //第2级分类列表请求
        request2ndColumns = new JsonRequestProxy(URL.queryFoodColumns());
        request2ndColumns.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                // Here the try also covers the null check, unlike the other handlers.
                try {
                    if (res != null) {
                        JSONArray data = res.getJSONArray("data");
                        final ArrayList<FoodCureActivity.ColumnItem> newData = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            FoodCureActivity.ColumnItem item = gson.fromJson(obj.toString(), FoodCureActivity.ColumnItem.class);
                            newData.add(item);
                        }
                        // Mode 1: the level-2 list only feeds the button, and mDatas keeps the
                        // single current item from the level-3 handler.
                        if (showClassMode == 1) {
                            setRightImg(R.drawable.fenlei, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), FoodClassActivity.class);
                                    intent.putExtra("mode", showClassMode);
                                    intent.putExtra("title", mColumnItem.getClassName());
                                    intent.putExtra("items", newData);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Mode 2: the level-2 items replace the pages.
                            mDatas.clear();
                            mDatas.addAll(newData);
                            //如果第2级分类container没有数据，那么加入当前栏目（一级分类）
                            if (mDatas.isEmpty()){
                                mDatas.add(mColumnItem);
                                indicator.setVisibility(View.GONE);
                            }else{
                                indicator.setVisibility(View.VISIBLE);
                            }
                            mFoodViewPagerAdapter.notifyDataSetChanged();
                            Logger.e("gjj ##3", " indicator.getTabCount()= " + indicator.getTabCount());
                            // This runs after the notify, so the tab count matches the new mDatas.
                            viewWidthCompare();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds up the natural width of every tab view, read through TabLayout.Tab's private "mView"
     * field by reflection. If the total is below the screen width the tabs are fixed, otherwise
     * scrollable; e.g. three tabs of 200px give 600, less than 1080, so fixed. If the field lookup
     * or access fails, the exception is printed and the tab mode stays as it was.
     */
    private void viewWidthCompare() {
        int allTabWidth = 0;
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        try {
            Field fieldTab = TabLayout.Tab.class.getDeclaredField("mView");
            fieldTab.setAccessible(true);
            for (int i = 0; i < indicator.getTabCount(); i++) {
                TabLayout.Tab tab = indicator.getTabAt(i);
                View v = (View) fieldTab.get(tab);
                // An UNSPECIFIED width lets each tab report its wrap width; the height spec is a
                // fixed 0 because only the width is summed.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
                v.measure(widthSpec, heightSpec);
                allTabWidth += v.getMeasuredWidth();
            }

            if (allTabWidth < screenWidth) {
                indicator.setTabMode(TabLayout.MODE_FIXED);
            } else {
                indicator.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Category this screen shows, read from the "item" extra; it is also the fallback page when no
     * subcategories come back.
     */
    private FoodCureActivity.ColumnItem mColumnItem;
    /**
     * Pages of the pager, one per subcategory; getCount, getItem and getPageTitle all index it, so
     * changes go with notifyDataSetChanged.
     */
    ArrayList<FoodCureActivity.ColumnItem> mDatas = new ArrayList<>();
    private int showClassMode = 1;//1: 无三级分类, 2: 有三级分类

    /**
     * Each page is a new FoodListFragment whose "foodClass" argument is the classCode at that
     * position in mDatas.
     */
    class FoodViewPagerAdapter extends FragmentPagerAdapter {

        public FoodViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FoodListFragment foodListFragment = new FoodListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("foodClass", mDatas.get(position).getClassCode());
            foodListFragment.setArguments(bundle);
            return foodListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDatas.get(position).getClassName();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }
    }
}
