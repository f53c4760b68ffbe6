/*
 * Shows the items of one saved paper report for a visit in a list. onCreate reads the visit id
 * from the intent, builds the views and the adapter, then builds the request and posts it. The
 * request's onResult parses the response and refills the list the adapter holds. initRequest has
 * to run after visitIdNo is read, because the URL is built from it only once.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PaperReportDetailAdapter;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

public class DisplayPaperReportActivity extends NewBaseActivity {
    private CommonTitle mCtTitle;
    private ListView mLvItems;
    private PaperReportDetailAdapter mPaperReportDetailAdapter;

    private JsonRequestProxy rqSavedItems;
    private List<DictPhysicalItem> mSavedItems = new ArrayList<>();
    /**
     * Stays -1 when the intent carries no visitIdNo extra, and the request is still sent with that
     * value.
     */
    private int visitIdNo = -1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_paper_report);
        visitIdNo = getIntent().getIntExtra("visitIdNo", -1);
        initView();
        initValue();
        initEvent();
        // The order matters: initValue needs the ListView found by initView, and requestSavedItems
        // needs the rqSavedItems built by initRequest.
        initRequest();
        requestSavedItems();
    }
    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        mLvItems = (ListView) findViewById(R.id.lv_items);
    }
    @Override
    protected void initValue() {
        mPaperReportDetailAdapter = new PaperReportDetailAdapter(DisplayPaperReportActivity.this, mSavedItems);
        mLvItems.setAdapter(mPaperReportDetailAdapter);
    }
    @Override
    protected void initEvent() {
        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }
    @Override
    protected void initRequest() {
        rqSavedItems = new JsonRequestProxy(URL.queryReportByVisitId(visitIdNo, mUserManager.getToken()));
        rqSavedItems.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Only a "success" result replaces the list, with the items read from
                // data.itemInfos; any other result only hides the dialog and keeps the current
                // items.
                if("success".equals(mDataParser.getValue(response.toString(), "result", String.class))) {
                    String data = mDataParser.getValue(response, "data", String.class);
                    String arrStr = mDataParser.getValue(data, "itemInfos", String.class);
                    // The adapter was constructed with this same mSavedItems instance, so
                    // refilling it in place lets notifyDataSetChanged show the new items.
                    mSavedItems.clear();
                    mSavedItems.addAll(mDataParser.parseList(arrStr, DictPhysicalItem.class));
                    mPaperReportDetailAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void requestSavedItems() {
        // The request is cancelled before it is posted again. The progress dialog shown here is
        // hidden by onResult or onResponseError.
        rqSavedItems.cancel();
        showProgressDialog("");
        rqSavedItems.post();
    }
}
