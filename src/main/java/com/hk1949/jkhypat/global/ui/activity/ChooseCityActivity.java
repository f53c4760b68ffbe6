/*
 * Screen for picking a city: a list of recent picks followed by server search results, plus a
 * one-tap entry for the located city. On create, it loads cached history, prepares the search
 * request, builds the list, starts location and sends an empty search. A location fix triggers a
 * province-tree request, which matches the located name to province and city codes. Any pick
 * writes the codes into HomeFragment's static fields, sets the activity result and finishes. A
 * list pick also saves the updated history.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.basework.RequestCitiesNetWork;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.CityHistory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Province;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.map.GetLocationAmap;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class ChooseCityActivity extends BaseActivity {

    RequestCitiesNetWork mRequestCitiesNetWork;
    GetLocationAmap mGetLocationAmap;
    EditText et_search;
    ListView listView;

    private ArrayList<City> allCities = new ArrayList<City>();
    private LinkedList<City> historyCities = new LinkedList<City>();
    /**
     * Only added to the search request when true; it keeps its default false unless assigned
     * elsewhere.
     */
    boolean physicalServiceSign;
    boolean remoteMedicineSign;
    private JsonRequestProxy rqAllCities;

    /**
     * Cache key shared by the read in initData and the write in the item click handler.
     */
    private final static String CITY_HISTORY_CHACHE_NAME = "cache_city_history";

    CityListAdapter mCityListAdapter;
    private TextView tvLocCity;
    private String locatedCityName;

    private String provinceCode;

    private String cityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        // Defaults to true when the caller passes no extra, so the search is filtered by
        // remoteMedicineSign unless explicitly turned off.
        remoteMedicineSign = getIntent().getBooleanExtra("remoteMedicineSign", true);
        // initData must run before initViews so the adapter receives a filled history list.
        // initRQs must run before rqAllCities because that call uses the request proxy.
        initData();
        initRQs();
        initViews();
        initLocCity();
        // An empty name adds no "search" key, so the first request asks for the full city list.
        rqAllCities("");

    }

    private void initData() {
        // Returns null when nothing has been cached yet; in that case history stays empty and the
        // list shows only all cities.
        CityHistory mCityHistory = (CityHistory) CacheUtil.getInstance(getActivity()).readObject(CITY_HISTORY_CHACHE_NAME);
        Logger.e("mCityHistory is null?" + (mCityHistory == null));
        if (mCityHistory != null) {
            Logger.e("mCityHistory size " + mCityHistory.mHistory.size());
            historyCities.addAll(mCityHistory.mHistory);
        }
    }

    /**
     * The search parameter is only sent for non-empty text, and flags are only sent when true. Any
     * exception while building or sending is swallowed, leaving the list as it was.
     */
    private void rqAllCities(String cityName) {
        try {
            JSONObject params = new JSONObject();
            if (!TextUtils.isEmpty(cityName))
                params.put("search", cityName);
            if (physicalServiceSign)
                params.put("physicalServiceSign", physicalServiceSign);
            if (remoteMedicineSign)
                params.put("remoteMedicineSign", remoteMedicineSign);
            // Cancels the previous search so that, while typing, only the latest query's response
            // fills the list.
            rqAllCities.cancel();// 取消之前的
            rqAllCities.post(params);
        } catch (Exception e) {
        }
    }

    private void initRQs() {
        rqAllCities = new JsonRequestProxy(getActivity(), URL.searchCities());
        rqAllCities.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String data) {
                hideProgressDialog();
                // Parsing is skipped entirely when JsonUtil.getSuccess returns null.
                JSONObject res = JsonUtil.getSuccess(getActivity(), data);
                if (res != null) {
                    try {
                        JSONArray data1 = res.getJSONArray("data");
                        Gson gson = new Gson();
                        // Cleared before refilling so each response replaces the previous search
                        // results instead of appending.
                        allCities.clear();
                        for (int i = 0; i < data1.length(); i++) {
                            JSONObject obj = data1.getJSONObject(i);
                            String str = obj.toString();
                            City pv = gson.fromJson(str, City.class);
                            allCities.add(pv);
                        }
                        // Sorted by City's own compareTo, so the displayed order does not depend
                        // on the server's order.
                        Collections.sort(allCities);
                        // The adapter holds the same allCities reference, so notifying is enough
                        // to show the new contents.
                        mCityListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析错误");
                    }
                }

            }

            @Override
            public void onResponseSuccess(String data) {

            }

            @Override
            public void onResponseLocal(String data) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    private void initViews() {
        setTitle("选择城市");
        setLeftImageButtonListener(finishActivity);
        listView = (ListView) findViewById(R.id.listView);
        tvLocCity = (TextView) findViewById(R.id.tvLocCity);
        // Passes the live history and result lists, not copies; later changes to either list
        // appear after the next notify or redraw.
        mCityListAdapter = new CityListAdapter(getActivity(), historyCities, allCities);
        listView.setAdapter(mCityListAdapter);

        et_search = (EditText) findViewById(R.id.etSearch);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends a new search, and rqAllCities cancels the one still in
                // flight.
                rqAllCities(s.toString());
            }

            private void filterAndNotifyDataChange(CharSequence s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvLocCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the province tree has not matched yet, cityCode and provinceCode are still
                // null and are returned as such.
                Intent data = new Intent();
                City city = new City();
                city.setCityName(locatedCityName);
                city.setCityCode(cityCode);
                city.setProvince(provinceCode);
                // The choice is published through HomeFragment's static fields as well as the
                // result intent.
                HomeFragment.cityCode = cityCode;
                HomeFragment.cityName = locatedCityName;
                HomeFragment.provinceCode = provinceCode;
                data.putExtra("city", city);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initLocCity() {
        // 使用省市县树查询
        mRequestCitiesNetWork = new RequestCitiesNetWork(getActivity());
        mRequestCitiesNetWork.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> provinces) {
                hideProgressDialog();
                // Without a located name, no match is attempted and the codes stay null.
                if (TextUtils.isEmpty(locatedCityName)) {
                    return;
                }
                // 根据定位到的城市名匹配省和市的code
                for (Province pBean : provinces) {
                    for (City city : pBean.getCitys()) {
                        // Substring match in either direction, so a located name like "杭州市"
                        // matches a list name "杭州". The first match wins and stops the search.
                        if (city.getCityName().contains(locatedCityName) || locatedCityName.contains(city.getCityName())) {
                            provinceCode = pBean.getProvinceCode();
                            cityCode = city.getCityCode();
                            Logger.e("匹配到城市 " + city.getCityName() + " " + city.getCityCode());
                            return;
                        }
                    }

                }
            }

            @Override
            public void onError() {
                // 请求失败时不显示当前城市
                tvLocCity.setVisibility(View.GONE);
                hideProgressDialog();
            }
        });

        // 定位
        mGetLocationAmap = new GetLocationAmap(getActivity());
        mGetLocationAmap.setOnGetLocation(new GetLocationAmap.OnGetLocation() {

            @Override
            public void onSuccess(AMapLocation amapLocation) {
                // 显示定位到的地理位置
                tvLocCity.setVisibility(View.VISIBLE);
                // The name is stored before sendDefaultRQ below, so getProvinces always sees it
                // set when triggered from here.
                locatedCityName = amapLocation.getCity();
                tvLocCity.setText(locatedCityName + "(当前位置)");
                Logger.e("WR", "定位到城市 " + locatedCityName);
                // The province tree is requested only after a location fix, which orders the name
                // match after the location result.
                mRequestCitiesNetWork.sendDefaultRQ();
                // 不再定位
                mGetLocationAmap.stopAndClearListener();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed() {
                hideProgressDialog();

            }

        });
        // Locating starts only if the runtime location permissions are granted; otherwise only the
        // progress dialog is hidden.
        checkPermissionForAndroidM(GetLocationAmap.permissions, new BaseActivity.PermissionCallBack() {

            @Override
            public void onSuccess() {
                mGetLocationAmap.startLocating();
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Null check covers destruction before initLocCity created the locator.
        if (mGetLocationAmap != null) {
            mGetLocationAmap.stopAndClearListener();
        }
        super.onDestroy();
    }

    private class CityListAdapter extends BaseAdapter {

        Context mContext;

        LinkedList<City> history;
        ArrayList<City> mDatas;

        public CityListAdapter(Context context, LinkedList<City> history, ArrayList<City> datas) {
            this.mContext = context;
            this.history = history;
            this.mDatas = datas;

        }

        @Override
        public int getCount() {
            // History rows come first, then all cities; for example, 3 history entries and 20
            // results give 23 rows.
            return history.size() + mDatas.size();
        }

        @Override
        public City getItem(int position) {
            // Positions past the history are shifted back by its size; with 3 history entries,
            // position 5 maps to mDatas index 2.
            return position < history.size() ? history.get(position) : mDatas.get(position - history.size());
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // The inflated row and its views are cached in a ViewHolder tag so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_city, null);
                mViewHolder = new ViewHolder();
                mViewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
                mViewHolder.lay_catalog = convertView.findViewById(R.id.lay_catalog);
                mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // A header shows on the first history row and on the first all-cities row; when
            // history is empty both are position 0.
            if (position == 0 || position == history.size()) {
                mViewHolder.lay_catalog.setVisibility(View.VISIBLE);

            } else {
                mViewHolder.lay_catalog.setVisibility(View.GONE);
            }
            // Picks the header text; a row that has a visible header always gets one of the two
            // labels.
            if (position == 0 && !history.isEmpty()) {
                mViewHolder.catalog.setText("最近搜索");
            } else if (position == 0 && history.isEmpty()) {
                mViewHolder.catalog.setText("所有城市");
            } else if (position == history.size()) {
                mViewHolder.catalog.setText("所有城市");
            }

            mViewHolder.title.setText(getItem(position).getCityName());

            // A new listener is set on each bind so the click uses the position the recycled view
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is only used as the result payload for the caller; setResult does
                    // not start the named activity.
                    Intent intent = new Intent(getActivity(), ChooseHospitalActivity.class);
                    intent.putExtra("city", getItem(position));
                    getActivity().setResult(RESULT_OK, intent);
                    City clickedCity = getItem(position);
                    HomeFragment.cityCode = clickedCity.getCityCode();
                    HomeFragment.cityName = clickedCity.getCityName();
                    HomeFragment.provinceCode = clickedCity.getProvince();

                    // 更新最近搜索记录，最多保留10条
                    for (City city : historyCities) {
                        if (city.getCityName().equals(CityListAdapter.this.getItem(position).getCityName())) {
                            historyCities.remove(city);
                            break;
                        }
                    }
                    // With 10 entries left after removal, the oldest (last) is dropped before
                    // adding, so history never exceeds 10.
                    if (historyCities.size() >= 10)
                        historyCities.removeLast();
                    historyCities.addFirst(clickedCity);

                    CityHistory historyCache = new CityHistory();
                    // Wraps the live history list, which is then written under the same cache key
                    // that initData reads.
                    historyCache.mHistory = historyCities;

                    CacheUtil.getInstance().saveObject(historyCache, CITY_HISTORY_CHACHE_NAME);
                    finish();
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView catalog;
            public View lay_catalog;
            public TextView title;
        }

    }
}
