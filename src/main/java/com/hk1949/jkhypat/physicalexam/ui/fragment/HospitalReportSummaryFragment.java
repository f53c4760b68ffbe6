/*
 * Renders the summary tab of a hospital physical-exam report. The host HospitalReportActivity
 * supplies a HealthReport and its list of items, and onActivityCreated uses them to fill the
 * summary text, the advice text, the recheck hint and a list of abnormal items. Abnormal items are
 * grouped by group name into mDatas, which backs an outer ListView. Each outer row binds a fresh
 * inner adapter over that group's items. The views looked up in initViews must exist before any
 * setter runs, because every setter writes straight to them.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.ui.activity.HospitalReportActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;

public class HospitalReportSummaryFragment extends BaseFragment {
    HospitalReportActivity mActivity;
    View laySummary;
    View layAdvice;
    View layExceptions;
    TextView tvSummary;
    TextView tvAdvice;
    ListView parentListView;
    /**
     * Groups of abnormal items built by setExceptionListView. The outer adapter reads the size and
     * entries of this list directly, so changes appear only after notifyDataSetChanged.
     */
    ArrayList<DictPhysicalGroup> mDatas = new ArrayList<>();
    TextView tvRecheckHint;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_hospital_report_summary);
        laySummary = findViewById(R.id.laySummary);
        layAdvice = findViewById(R.id.layAdvice);
        layExceptions = findViewById(R.id.layExceptions);
        parentListView = (ListView) findViewById(R.id.parentListView);
        // The adapter is attached while mDatas is still empty; rows appear once
        // setExceptionListView fills the list and notifies.
        parentListView.setAdapter(parentListViewAdapter);
        tvSummary = (TextView) findViewById(R.id.tvSummary);
        tvAdvice = (TextView) findViewById(R.id.tvAdvice);
        tvRecheckHint = (TextView) findViewById(R.id.tvRecheckHint);

    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is HospitalReportActivity. The report and its items are read
        // from that activity rather than from fragment arguments.
        mActivity = (HospitalReportActivity) getBaseActivity();

        HealthReport mEditBean = mActivity.getmEditBean();
        ArrayList<DictPhysicalItem> mDatas = mActivity.getmDatas();
        Logger.e("mEditBean " + (mEditBean == null) + " mDatass " + (mDatas == null));
        // With no report nothing is filled, so the blocks keep whatever visibility they were
        // inflated with.
        if (mEditBean != null) {
            setExceptionListView(mDatas);
            setSummary(mEditBean.getPhysicalSummary());
            setAdvice(mEditBean.getPhysicalAdvice());
            // The hint shows when either the recheck date or the recheck days is non-empty, and
            // hides only when both are empty.
            if (StringUtil.isNull(mEditBean.getRecheckDate()) && StringUtil.isNull(mEditBean.getRecheckDays())) {
                setRecheckHint(false);
            } else {
                setRecheckHint(true);
            }
        }
    }

    public void setRecheckHint(boolean show) {
        tvRecheckHint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * When StringUtil.isNull flags the text, the whole advice block is hidden instead of showing
     * an empty label.
     */
    public void setAdvice(String advice) {
        if (StringUtil.isNull(advice)) {
            layAdvice.setVisibility(View.GONE);
        } else {
            layAdvice.setVisibility(View.VISIBLE);
            tvAdvice.setText(advice);
        }
    }

    /**
     * Same show-or-hide rule as setAdvice, applied to the summary block.
     */
    public void setSummary(String summary) {
        if (StringUtil.isNull(summary)) {
            laySummary.setVisibility(View.GONE);
        } else {
            laySummary.setVisibility(View.VISIBLE);
            tvSummary.setText(summary);
        }
    }

    /**
     * Rebuilds mDatas from scratch, keeping only items whose exception sign is the string "0" and
     * grouping them by group name in order of first appearance. Example: items A(Blood,"0"),
     * B(Liver,"0"), C(Blood,"0") and D(Blood,"1") give Blood[A,C] then Liver[B], and D is dropped.
     * Each group's code and name come from the item that created it.
     */
    public void setExceptionListView(ArrayList<DictPhysicalItem> datas) {
        // Clearing first makes repeated calls replace the groups rather than append duplicates.
        this.mDatas.clear();
        for (DictPhysicalItem item : datas) {
            if ("0".equals(item.getExceptionSign())) {
                Logger.e("找到异常项 " + item.getItemName() + " 二级名称 " + item.getItemGroupName());
                boolean hasSameGroup = false;
                // Linear search by group name. The first match takes the item and the loop stops,
                // so an item joins at most one group.
                for (DictPhysicalGroup group : mDatas) {
                    if (group.getItemGroupName().equals(item.getItemGroupName())) {
                        hasSameGroup = true;
                        if (group.getLocalItems() == null) {
                            group.setLocalItems(new ArrayList<DictPhysicalItem>());
                        }
                        group.getLocalItems().add(item);
                        break;
                    }
                }

                if (!hasSameGroup) {
                    DictPhysicalGroup group = new DictPhysicalGroup();
                    group.setItemGroupCode(item.getItemGroupCode());
                    group.setItemGroupName(item.getItemGroupName());
                    group.setLocalItems(new ArrayList<DictPhysicalItem>());
                    group.getLocalItems().add(item);
                    mDatas.add(group);
                }
            }
        }

        // An empty result hides the whole abnormal-items section. notifyDataSetChanged is called
        // only when there is something to show.
        if (mDatas.isEmpty()) {
            layExceptions.setVisibility(View.GONE);
        } else {
            layExceptions.setVisibility(View.VISIBLE);
            parentListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Outer adapter with one row per group, showing the group name and a nested ListView of that
     * group's abnormal items.
     */
    private BaseAdapter parentListViewAdapter = new BaseAdapter() {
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
            // Ids are a constant 0, so rows are identified only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            // View-holder reuse: child views are inflated and cached once, then read back from the
            // tag on recycled rows.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_hospital_report_summary, null, false);
                mViewHolder = new ViewHolder();
                mViewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                mViewHolder.subListView = (ListView) convertView.findViewById(R.id.subListView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // A new inner adapter is set on every bind, so a recycled row always shows the group
            // now at this position.
            SubListViewAdapter adapter = new SubListViewAdapter(getItem(position));
            mViewHolder.subListView.setAdapter(adapter);
            DictPhysicalGroup group = getItem(position);
            mViewHolder.textView.setText(group.getItemGroupName());
            return convertView;
        }

        class ViewHolder {
            public TextView textView;
            public ListView subListView;
        }

        // Inner adapter over one group's local items. It relies on getLocalItems() being non-null,
        // and setExceptionListView gives every group it builds a list.
        class SubListViewAdapter extends BaseAdapter {
            DictPhysicalGroup mGroup;

            public SubListViewAdapter(DictPhysicalGroup group) {
                this.mGroup = group;
            }

            @Override
            public int getCount() {
                return mGroup.getLocalItems().size();
            }

            @Override
            public DictPhysicalItem getItem(int position) {
                return mGroup.getLocalItems().get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder mViewHolder = null;
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_hospital_report_summary_sublistview, null, false);
                    mViewHolder = new ViewHolder();
                    convertView.setTag(mViewHolder);
                    mViewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
                    mViewHolder.tvItemUnit = (TextView) convertView.findViewById(R.id.tvItemUnit);
                    mViewHolder.ivMark = (ImageView) convertView.findViewById(R.id.ivMark);
                    mViewHolder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
                    mViewHolder.tvEnter = (TextView) convertView.findViewById(R.id.tvEnter);
                    mViewHolder.tvRange = (TextView) convertView.findViewById(R.id.tvRange);
                    mViewHolder.tvQualititiveResult = (TextView) convertView.findViewById(R.id.tvQualititiveResult);
                } else {
                    mViewHolder = (ViewHolder) convertView.getTag();

                }
                final DictPhysicalItem item = getItem(position);
                mViewHolder.tvItemName.setText(item.getItemName());
                // Units are wrapped in brackets, so "mmol/L" becomes "(mmol/L)". With no units the
                // text is cleared, so a recycled row keeps no old unit.
                if (StringUtil.isNull(item.getUnits())) {
                    mViewHolder.tvItemUnit.setText("");
                } else {
                    mViewHolder.tvItemUnit.setText("(" + item.getUnits() + ")");
                }
                // A false result type takes the qualitative path: the diagnosis text shows, the
                // value and mark hide, and the reference line shows only when a reference scope
                // exists. A true result type takes the quantitative path, showing the value, the
                // reference range and a high or low mark.
                if (!item.getResultType()) {
                    if (!StringUtil.isNull(item.getReferenceScope())) {
                        mViewHolder.tvRange.setVisibility(View.VISIBLE);
                        mViewHolder.tvRange.setText("参考结果:" + item.getReferenceScope());
                    } else {
                        mViewHolder.tvRange.setVisibility(View.GONE);
                    }
                    mViewHolder.tvQualititiveResult.setVisibility(View.VISIBLE);
                    mViewHolder.ivMark.setVisibility(View.GONE);
                    mViewHolder.tvValue.setVisibility(View.GONE);
                    mViewHolder.tvQualititiveResult.setText("诊断:" + item.getQualitativeResult());
                } else {
                    mViewHolder.tvRange.setVisibility(View.VISIBLE);
                    mViewHolder.tvQualititiveResult.setVisibility(View.GONE);
                    mViewHolder.ivMark.setVisibility(View.VISIBLE);
                    mViewHolder.tvValue.setVisibility(View.VISIBLE);
                    mViewHolder.tvValue.setText(String.valueOf(item.getQuantityResult()));
                    mViewHolder.tvRange.setVisibility(View.VISIBLE);
                    mViewHolder.tvRange.setText("参考范围:" + item.getReferenceScope());
                    // The result prompt picks the mark: "1" shows report_high and "2" shows
                    // report_low. Any other value makes the mark INVISIBLE, so it still takes up
                    // its space in the row.
                    if ("1".equals(item.getResultPrompt())) {
                        mViewHolder.ivMark.setImageResource(R.drawable.report_high);
                        mViewHolder.ivMark.setVisibility(View.VISIBLE);
                    } else if ("2".equals(item.getResultPrompt())) {
                        mViewHolder.ivMark.setImageResource(R.drawable.report_low);
                        mViewHolder.ivMark.setVisibility(View.VISIBLE);
                    } else {
                        mViewHolder.ivMark.setVisibility(View.INVISIBLE);
                    }
                }

                // The detail link is offered only for items with a code. INVISIBLE keeps the row
                // layout the same either way.
                if (StringUtil.isNull(item.getItemCode())) {
                    mViewHolder.tvEnter.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.tvEnter.setVisibility(View.VISIBLE);
                    mViewHolder.tvEnter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens WebViewerActivity on the detail page built by
                            // URL.queryDetailExams. The final item is captured, so the listener
                            // uses the item bound at this position.
                            Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                            intent.putExtra("id", item.getItemCode());
                            intent.putExtra("title", item.getItemName());
                            intent.putExtra("URL", URL.queryDetailExams(item.getItemCode()));
                            intent.putExtra("notShare", "1");
                            startActivity(intent);
                        }
                    });

                }
                return convertView;
            }

            class ViewHolder {
                public TextView tvItemName;
                public TextView tvItemUnit;
                public ImageView ivMark;
                public TextView tvValue;
                public TextView tvEnter;
                public TextView tvRange;
                public TextView tvQualititiveResult;
            }
        }
    };
}
