/*
 * Shows a list of category items passed in through the intent, filters it by a typed substring and
 * opens a food list for a tapped row. onCreate reads the serialized "items" list into mDatas and
 * keeps a full copy in mCopiedDatas. The search icon rebuilds mDatas from that copy and notifies
 * the adapter, which reads mDatas directly. Tapping a row passes its ColumnItem on to
 * FoodListActivity under the "item" key.
 */
package com.hk1949.jkhypat.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;

public class FoodClassActivity extends BaseActivity {
    EditText editText;
    ImageView ivSearch;
    PullToRefreshListView ptrListView;

    ArrayList<FoodCureActivity.ColumnItem> mDatas;
    ArrayList<FoodCureActivity.ColumnItem> mCopiedDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty list, so getCount and the search loop never see null.
        mDatas = (ArrayList<FoodCureActivity.ColumnItem>) getIntent().getSerializableExtra("items");
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // The copy is the master list: mDatas is overwritten on every search, so each filter
        // starts from the full set, not from the previous result.
        mCopiedDatas = new ArrayList<>(mDatas);
        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_food_class);
        initViews();
        setLeftImageButtonListener(finishActivity);

        if (!StringUtil.isNull(title)) {
            setTitle(title);
        }
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.editText);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setAdapter(mNutritionAdapter);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = editText.getText().toString();
                // An empty key restores the full list instead of filtering.
                if (StringUtil.isEmpty(key)) {
                    mDatas.clear();
                    mDatas.addAll(mCopiedDatas);
                    mNutritionAdapter.notifyDataSetChanged();
                } else {
                    mDatas.clear();
                    for (FoodCureActivity.ColumnItem item : mCopiedDatas) {
                        // Matching is a case-sensitive substring test, e.g. key "ea" keeps "Bean"
                        // but drops "EAT"; items with a null or empty className never match.
                        if (!StringUtil.isEmpty(item.getClassName()) && item.getClassName().contains(key))
                            mDatas.add(item);
                    }
                    mNutritionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private BaseAdapter mNutritionAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public FoodCureActivity.ColumnItem getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call; convertView is not reused.
            View view = getActivity().getLayoutInflater().inflate(R.layout.single_textview, null, false);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(getItem(position).getClassName());
            view.setOnClickListener(new View.OnClickListener() {//跳转食物列表
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FoodListActivity.class);
                    // ColumnItem is Serializable, so it can travel as an intent extra;
                    // FoodListActivity reads it back under the same "item" key.
                    intent.putExtra("item", getItem(position));
                    startActivity(intent);
                }
            });
            return view;
        }
    };
}
