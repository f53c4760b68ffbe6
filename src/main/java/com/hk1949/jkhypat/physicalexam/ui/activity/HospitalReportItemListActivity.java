/*
 * Shows the examination items passed in under "datas", grouped by item group name, and lets the
 * user pick one group to return to the calling screen. onCreate first builds the group list from
 * the items, then attaches the list view and its click handlers. The adapter and the click handler
 * read the same list by position. Picking a row returns that group with RESULT_OK; touching the
 * root view or pressing back closes the screen with a fade animation.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;

import java.util.ArrayList;

public class HospitalReportItemListActivity extends BaseActivity {
    /**
     * Filled once in onCreate, in the order each group name first appears; the adapter and the row
     * click handler both index into it by position.
     */
    ArrayList<DictPhysicalGroup> mDatas = new ArrayList<>();

    ListView listView;
    View rootView;

    private BaseAdapter listViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public DictPhysicalGroup getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; the click handler looks the group up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Inflating only when no recycled row is given, and keeping the two child views in the
            // tag, avoids repeated findViewById calls while scrolling.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_reportitemlist, null, false);

                mViewHolder = new ViewHolder();
                mViewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
                mViewHolder.ivException = (ImageView) convertView.findViewById(R.id.ivException);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            DictPhysicalGroup group = getItem(position);

            // Both branches are needed because a recycled row may still show the icon from the
            // group it displayed before.
            if (group.hasException) {
                mViewHolder.ivException.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivException.setVisibility(View.GONE);
            }

            mViewHolder.tvItemName.setText(group.getItemGroupName());

            return convertView;
        }

        class ViewHolder {
            public TextView tvItemName;
            public ImageView ivException;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucent = false;
        super.onCreate(savedInstanceState);

        ArrayList<DictPhysicalItem> items = (ArrayList<DictPhysicalItem>) getIntent().getSerializableExtra("datas");

        // 按项目组名称把检查项归组
        for (DictPhysicalItem item : items) {
            // This is a linear search over the groups built so far, and names are matched with
            // equals, so grouping is exact and case-sensitive. Example: items A in X, B in Y and C
            // in X with exception sign "0" give [X{A, C}, Y{B}], with only X flagged.
            boolean hasSameGroup = false;
            for (DictPhysicalGroup group : mDatas) {
                if (group.getItemGroupName().equals(item.getItemGroupName())) {
                    hasSameGroup = true;

                    // A group may exist without a local item list, so the list is created the
                    // first time an item is added.
                    if (group.getLocalItems() == null) {
                        group.setLocalItems(new ArrayList<DictPhysicalItem>());
                    }

                    group.getLocalItems().add(item);

                    // One item with sign "0" flags the whole group, and later items never clear
                    // the flag.
                    if ("0".equals(item.getExceptionSign())) {
                        group.hasException = true;
                    }

                    break;
                }
            }

            // The new group takes its code and name from the first item seen with that name.
            if (!hasSameGroup) {
                DictPhysicalGroup group = new DictPhysicalGroup();
                group.setItemGroupCode(item.getItemGroupCode());
                group.setItemGroupName(item.getItemGroupName());

                group.setLocalItems(new ArrayList<DictPhysicalItem>());
                group.getLocalItems().add(item);

                if ("0".equals(item.getExceptionSign())) {
                    group.hasException = true;
                }

                mDatas.add(group);
            }
        }


        setContentView(R.layout.activity_hospital_report_item_list);
        listView = findListView(R.id.listView);
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // The chosen group, with its items and exception flag, goes back to the caller
                // under "group".
                intent.putExtra("group", mDatas.get(position));
                setResult(RESULT_OK, intent);

                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

        rootView = findViewById(R.id.rootView);
        // Touching the root view closes the screen without setting a result.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade as the other ways of leaving the screen.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
