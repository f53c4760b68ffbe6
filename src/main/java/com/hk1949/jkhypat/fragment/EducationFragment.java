/*
 * Shows health-information columns as tabs, with one TypePageFragment per column. onCreateView
 * hides the tab indicator, builds a cached request for the column list, and posts it. When the
 * result arrives, it parses the data array into typeLists, builds a new pager adapter over that
 * list, attaches the indicator and makes it visible. onDestroyView cancels the request if it is
 * still pending.
 */
package com.hk1949.jkhypat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.InfoTypeBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.info.TypePageFragment;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationFragment extends Fragment {

    private MyPagerFragment pagerAdapter;
    private TabPageIndicator indicator;
    private ViewPager vPager;

    /**
     * The same list instance is passed to MyPagerFragment, so the adapter's count and titles
     * follow its contents.
     */
    private ArrayList<InfoTypeBean> typeLists = new ArrayList<>();

    private JsonRequestProxy rq_type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_education, null);
        initListView(rootView);

        initRQs();
        rqType();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rq_type != null) {
            rq_type.cancel();
        }
        super.onDestroyView();
    }

    private void initRQs() {
        rq_type = new JsonRequestProxy(URL.queryInfoColumnList());
        rq_type.setCache(true);
        rq_type.setCacheName("cache_info_type");
        // one week in milliseconds
        rq_type.setCacheTime(604800000L);
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResult(String response) {
                typeResponse(response);
            }

            private void typeResponse(String response) {
                // When getSuccess returns null, nothing changes and the indicator stays hidden.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONArray json = jo.getJSONArray("data");

                        // If a JSONException is thrown partway through the loop, the list keeps
                        // only the entries parsed so far and the pager is not re-set.
                        typeLists.clear();

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject object = json.getJSONObject(i);

                            String columnCode = object.optString("columnCode");
                            String columnName = object.optString("columnName");

                            new InfoTypeBean();
                            InfoTypeBean infoTypeBean = new InfoTypeBean();
                            infoTypeBean.columnCode = columnCode;
                            infoTypeBean.columnName = columnName;

                            typeLists.add(infoTypeBean);
                        }

                        // A new adapter is built for each result, using the child fragment manager
                        // because the pages are fragments nested inside this one.
                        pagerAdapter = new MyPagerFragment(getChildFragmentManager(), typeLists);
                        vPager.setAdapter(pagerAdapter);

                        indicator.setViewPager(vPager);
                        indicator.setVisibility(View.VISIBLE);
                        vPager.setCurrentItem(0);
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void rqType() {
        // Cancels any pending request before posting an empty parameter map.
        rq_type.cancel();
        HashMap<String, String> maps = new HashMap<>();
        rq_type.post(maps);
    }

    private void initListView(View v) {
        indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        vPager = (ViewPager) v.findViewById(R.id.vPager);
        // Stays hidden until a column list has been parsed and the pager is set.
        indicator.setVisibility(View.GONE);
    }

    public class MyPagerFragment extends FragmentPagerAdapter {
        public ArrayList<InfoTypeBean> typeLists = new ArrayList<>();

        public MyPagerFragment(FragmentManager fm, ArrayList<InfoTypeBean> typeLists) {
            super(fm);
            this.typeLists = typeLists;
        }

        @Override
        public Fragment getItem(int position) {
            // Each tab's page is created from only its column's code; the title comes separately
            // from getPageTitle.
            return TypePageFragment.newInstance(typeLists.get(position).columnCode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeLists.get(position).columnName;
        }

        @Override
        public int getCount() {
            return typeLists.size();
        }
    }
}
