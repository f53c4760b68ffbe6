/*
 * Loads a hospital exam report in two chained requests, then shows a summary fragment.
 * requestReport fetches the report detail into mEditBean and, only on success, fetches the item
 * results into mDatas before putting HospitalReportSummaryFragment into lay_report. Both values
 * are exposed through getmEditBean and getmDatas. The right button sends mDatas to the item-list
 * screen, and onActivityResult renders the group it returns as text in tvGroupItems.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetItemDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.ui.fragment.HospitalReportSummaryFragment;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A hospital's structured exam report (extras "visitIdNo", "physicalPackage"): loads the report
 * and its item results, then shows HospitalReportSummaryFragment (summary, advice, abnormal items).
 * "全部项目" opens HospitalReportItemListActivity on the items; the group picked there is listed.
 */
public class HospitalReportActivity extends BaseActivity {

    /**
     * Tags the item-list request so onActivityResult handles only that screen's result.
     */
    private static final int REQ_ITEM_GROUP = 1;

    private ReportRequester reportRequester;
    private HealthReport mEditBean;
    /**
     * Created once and refilled in place, so the reference returned by getmDatas always stays the
     * same list. It is empty until the item request succeeds.
     */
    private ArrayList<DictPhysicalItem> mDatas = new ArrayList<>();
    private TextView tvGroupItems;

    /**
     * Null until the report-detail request succeeds.
     */
    public HealthReport getmEditBean() {
        return mEditBean;
    }

    public ArrayList<DictPhysicalItem> getmDatas() {
        return mDatas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_report);
        setLeftImageButtonListener(finishActivity);
        String physicalPackage = getIntent().getStringExtra("physicalPackage");
        setTitle(StringUtil.isNull(physicalPackage) ? "体检报告" : physicalPackage);
        tvGroupItems = (TextView) findViewById(R.id.tv_group_items);
        setRightText("全部项目", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HospitalReportItemListActivity.class);
                // If tapped before loading finishes, mDatas is still empty and the item-list
                // screen gets no items.
                intent.putExtra("datas", mDatas);
                startActivityForResult(intent, REQ_ITEM_GROUP);
            }
        });
        reportRequester = new ReportRequester();
        // A missing extra sends the request with visitIdNo 0.
        requestReport(getIntent().getIntExtra("visitIdNo", 0));
    }

    private void requestReport(final int visitIdNo) {
        // One dialog spans both requests. Each failure callback and the final success callback
        // hides it.
        showProgressDialog("加载中...");
        reportRequester.queryReportDetail(visitIdNo, getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport report) {
                mEditBean = report;
                // Nested inside the first callback so items load only after the detail succeeds. A
                // failed detail request never asks for items.
                reportRequester.getItemDetailLists(visitIdNo, getToken(), new OnGetItemDetailListener() {
                    @Override
                    public void onGetItemDetailSuccess(List<DictPhysicalItem> items) {
                        hideProgressDialog();
                        // Clearing before addAll keeps a repeated load from duplicating rows.
                        mDatas.clear();
                        mDatas.addAll(items);
                        // replace, not add, keeps a second load from stacking fragments.
                        // commitAllowingStateLoss avoids the IllegalStateException that commit
                        // throws if the callback arrives after the activity saved its state.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.lay_report, new HospitalReportSummaryFragment()).commitAllowingStateLoss();
                    }

                    @Override
                    public void onGetItemDetailFail(Exception e) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), e.getMessage());
                    }
                });
            }

            @Override
            public void onGetReportDetailFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back or cancel gives RESULT_CANCELED, so only a confirmed pick reaches the rendering
        // below.
        if (requestCode == REQ_ITEM_GROUP && resultCode == RESULT_OK && data != null) {
            DictPhysicalGroup group = (DictPhysicalGroup) data.getSerializableExtra("group");
            // Assumes the result carries a non-null "group" extra.
            StringBuilder text = new StringBuilder(group.getItemGroupName());
            for (DictPhysicalItem item : group.getLocalItems()) {
                // A quantitative item prints value and unit, for example a quantity of 5.6 with
                // unit mmol/L gives "Glucose: 5.6 mmol/L". A null unit prints nothing after the
                // space. A qualitative item prints its qualitative result instead.
                text.append('\n').append(item.getItemName()).append(": ")
                        .append(item.getResultType() ? item.getQuantityResult() + " " + (item.getItemUnit() == null ? "" : item.getItemUnit())
                                : item.getQualitativeResult());
            }
            tvGroupItems.setText(text);
            tvGroupItems.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight so their callbacks do not run against the destroyed
        // activity.
        reportRequester.cancelAllRequest();
    }
}
