/*
 * Top-level food therapy screen: an image banner plus a grid of first-level categories, both
 * filled by network requests started in onCreate. initViews wires the banner pager and the grid.
 * rqColumns and rqADs create both request proxies through initRQs on first use, then cancel and
 * post. The column response replaces mDatas with ColumnItem objects parsed by Gson and refreshes
 * the grid, and tapping a cell sends that item to FoodGroupActivity. ColumnItem is the
 * Serializable model the whole food category flow passes between screens.
 */
package com.hk1949.jkhypat.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.common.NetImageViewPagerProxy;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.ViewUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodCureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_cure);
        // initViews runs before any request, so the response handlers find viewPagerProxy, the
        // indicator and the grid adapter already set.
        initViews();
        setTitle("营养食疗");
        setLeftImageButtonListener(finishActivity);

        // rqColumns calls initRQs, which creates both proxies, so rqADs then finds requestADs
        // non-null and does not rebuild them.
        rqColumns();
        rqADs();

    }

    NetImageViewPagerProxy viewPagerProxy;
    ViewPager viewPager;
    CirclePageIndicator mCirclePageIndicator;
    GridView gridView;

    private void initViews() {
        viewPagerProxy = new NetImageViewPagerProxy(getActivity());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_temp);
        gridView = (GridView) findViewById(R.id.gridView);

        // The proxy is bound to the pager now; image paths arrive later from the banner response.
        viewPagerProxy.setViewPager(viewPager);

        gridView.setAdapter(mColumnAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FoodGroupActivity.class);
                // The cast is needed because mColumnAdapter's declared type is BaseAdapter, whose
                // getItem returns Object; the item goes out as a Serializable extra.
                intent.putExtra("item", (ColumnItem) mColumnAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Backing list of the grid; the adapter reads it directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    ArrayList<ColumnItem> mDatas = new ArrayList<>();

    private BaseAdapter mColumnAdapter = new BaseAdapter() {

        @Override
        public int getCount(){
            return mDatas.size();
        }

        @Override
        public ColumnItem getItem(int i){
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_wrap_imageview, null, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.ivPic);
            // The image width is half the screen width in integer math, e.g. 1080 gives 540.
            ViewUtil.setViewSize(imageView, ScreenUtil.getScreenWidth(getActivity()) * 1 / 2, 1.0f, 0.6333333f);
            ImageLoader.displayImage(getItem(position).getClassImgPath(), imageView, R.drawable.default_shangpin);
            return view;
        }
    };

    private void rqADs() {
        if (requestADs == null)
            initRQs();
        // cancel is called before every post, so the same proxy is reused each time this runs.
        requestADs.cancel();
        requestADs.post();
    }


    private void rqColumns() {
        if (requestColumns == null)
            initRQs();
        requestColumns.cancel();
        JSONObject params = new JSONObject();
        try {
            // The JSONException from put is checked and must be caught even though these literal
            // keys and values are valid.
            params.put("needChildren", false);
            params.put("codeLevel", 1);//一级分类
            requestColumns.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JsonRequestProxy requestADs, requestColumns;

    private void initRQs() {
        //广告请求
        requestADs = new JsonRequestProxy(URL.queryFoodADs("00"));
        // The banner handler reads "data" as an array of strings and copies them in order into
        // paths.
        requestADs.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject res) {
                // A null response is ignored and the banner keeps whatever it showed before.
                if (res != null)
                    try {
                        JSONArray data = res.getJSONArray("data");
                        String[] paths = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            String path = data.getString(i);
                            paths[i] = path;
                        }
                        viewPagerProxy.setPaths(paths);
                        // The indicator is attached only after the pager has its paths, so it sees
                        // the filled pager.
                        mCirclePageIndicator.setViewPager(viewPager);
                    } catch (JSONException e) {
                        // A missing "data" key or a non-string entry ends up here and leaves the
                        // banner unchanged.
                        e.printStackTrace();
                    }
            }
        });
        //分类列表请求
        requestColumns = new JsonRequestProxy(URL.queryFoodColumns());
        requestColumns.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject res) {
                if (res != null)
                    try {
                        JSONArray data = res.getJSONArray("data");
                        // The list is cleared only after getJSONArray succeeds, so a response
                        // without "data" leaves the old grid in place.
                        mDatas.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            // Gson matches JSON keys to the ColumnItem field names; unknown keys
                            // are ignored and missing ones stay null or 0.
                            ColumnItem item = gson.fromJson(obj.toString(), ColumnItem.class);
                            mDatas.add(item);
                        }
                        mColumnAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Serializable so single items and ArrayLists of them can be put in intents; Gson fills the
     * private fields directly.
     */
    public static class ColumnItem implements Serializable {
        private String classCode;
        private String classImgPath;
        private String className;
        private int codeLevel;

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String classCode) {
            this.classCode = classCode;
        }

        public String getClassImgPath() {
            return classImgPath;
        }

        public void setClassImgPath(String classImgPath) {
            this.classImgPath = classImgPath;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public int getCodeLevel() {
            return codeLevel;
        }

        public void setCodeLevel(int codeLevel) {
            this.codeLevel = codeLevel;
        }
    }
}
