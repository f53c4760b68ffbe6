/*
 * Shows a fixed list of three possible reasons why no exam report was found, under a title whose
 * click handling is the base class default listener. The screen sends no requests, which is why
 * initRequest is empty and is not called from onCreate.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ReportFailReasonsAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetReportFailedActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private ListView lvReasons;
    private List<String> reasons = new ArrayList<>();
    private ReportFailReasonsAdapter reasonsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_report_failed);
        initView();
        initValue();
        // initValue has to follow initView, because it sets the adapter on lvReasons.
        initEvent();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvReasons = (ListView) findViewById(R.id.lv_reasons);
    }

    @Override
    protected void initValue() {
        String oneReason = "医院未授予本平台提供电子报告查询服务；";
        String twoReason = "您在体检中心登记时未预留手机号；";
        String threeReson = "体检登记时预留手机号码填写错误；";
        // Arrays.asList gives a fixed-size list, so its items are copied into the growable reasons
        // list that is handed to the adapter.
        List<String> arr = Arrays.asList(oneReason,twoReason,threeReson);
        reasons.addAll(arr);
        reasonsAdapter = new ReportFailReasonsAdapter(getActivity(),reasons);
        lvReasons.setAdapter(reasonsAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }
}
