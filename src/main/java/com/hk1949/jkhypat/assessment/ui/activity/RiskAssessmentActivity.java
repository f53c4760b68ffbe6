/*
 * Fetches the available assessment types from the server, shows them in a list, and opens
 * AssessmentDetailActivity for the tapped type. The types list is created empty, handed to the
 * adapter at setup, and refilled in place when the request succeeds. Any pending requests are
 * cancelled when the screen is destroyed.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.business.request.AssessRequester;
import com.hk1949.jkhypat.assessment.business.response.OnGetAssessTypeListener;
import com.hk1949.jkhypat.assessment.data.model.AssessType;
import com.hk1949.jkhypat.assessment.ui.adapter.AssessmentListAdapter;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 风险评估列表界面
 **/
public class RiskAssessmentActivity extends NewBaseActivity {
    private CommonTitle commonTitle;    // 标题
    private ListView lvList;    // 列表

    private AssessmentListAdapter assessmentListAdapter;

    /**
     * Starts empty so the adapter can be built before data arrives; the success callback replaces
     * its contents without reassigning it.
     */
    private List<AssessType> types = new ArrayList<>();

    private AssessRequester assessRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assessment);
        initView();
        initValue();
        initEvent();
        initRequest();
        // The fetch is issued last because assessRequester only exists after initRequest.
        requestAssessType();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvList = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initValue() {
        assessmentListAdapter = new AssessmentListAdapter(getActivity(), types);
        lvList.setAdapter(assessmentListAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AssessmentDetailActivity.class);
                // The tapped AssessType is passed whole, as a Serializable, under the
                // "key_assess_type" extra.
                intent.putExtra("key_assess_type", (Serializable) types.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        assessRequester = new AssessRequester();
    }

    /**
     * 获取评估类型数据
     */
    private void requestAssessType() {
        showProgressDialog("加载中...");
        assessRequester.queryAssessType(new OnGetAssessTypeListener() {
            @Override
            public void onGetByFilterTypeSuccess(List<AssessType> assessTypes) {
                hideProgressDialog();
                // Clear-then-addAll keeps the list instance the adapter was given, so
                // notifyDataSetChanged shows the new types.
                types.clear();
                types.addAll(assessTypes);
                assessmentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetByFilterTypeFail(Exception exception) {
                hideProgressDialog();
                // The exception message is shown as is, with no fallback text.
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-guarded cancel of any request still running so its callbacks do not reach a closed
        // screen.
        if (assessRequester != null) {
            assessRequester.cancelAllRequest();
        }
    }
}
