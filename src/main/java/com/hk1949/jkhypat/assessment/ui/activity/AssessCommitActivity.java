/*
 * Shows a committed assessment's result, read from the KEY_ASSESS_RESULT intent extra, as titled
 * sections in a list. onCreate checks the extra first: without it the screen shows a toast and
 * closes, and the views are never set up. When the extra is present, initValue turns the result
 * into AssessResultType sections according to the assessment type and hands them to
 * AssessReportResultAdapter. The finish button and the title's left control both close the screen.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.data.model.AssessOrder;
import com.hk1949.jkhypat.assessment.data.model.AssessResult;
import com.hk1949.jkhypat.assessment.data.model.AssessResultType;
import com.hk1949.jkhypat.assessment.ui.adapter.AssessReportResultAdapter;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷提交成功: 显示服务器给出的评估结果, 分段与评估报告相同
 */
public class AssessCommitActivity extends NewBaseActivity {

    /**
     * Intent extra key under which callers put a Serializable AssessResult.
     */
    public static final String KEY_ASSESS_RESULT = "key_assess_result";

    private CommonTitle commonTitle;
    private ListView lvResult;
    private TextView tvFinish;
    private AssessResult assessResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_commit);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        assessResult = (AssessResult) getIntent().getSerializableExtra(KEY_ASSESS_RESULT);
        return assessResult != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvResult = (ListView) findViewById(R.id.lv_report_result);
        tvFinish = (TextView) findViewById(R.id.tv_commit);
    }

    @Override
    protected void initValue() {
        List<AssessResultType> types = new ArrayList<>();
        AssessOrder.Result result = assessResult.getResult();
        // A null result still sets an adapter over an empty list, so the list shows no rows.
        if (result != null) {
            // Type 1 shows conclusions and risk factors, and type 2 shows its single risk level as
            // a one-item list. Any other type gets only the advice section.
            if (assessResult.getAssessType() == 1) {
                types.add(new AssessResultType("评估结论", result.getConclusions()));
                types.add(new AssessResultType("风险因素", result.getRiskFactors()));
            } else if (assessResult.getAssessType() == 2) {
                List<String> levels = new ArrayList<>();
                levels.add(result.getRiskLevel());
                types.add(new AssessResultType("风险提示", levels));
            }
            // General and then personal conclusions merge into one advice section: 2 general and 1
            // personal give 3 rows. The section is left out when both are null or empty.
            List<String> advice = new ArrayList<>();
            if (result.getGeneralConclusion() != null) {
                advice.addAll(result.getGeneralConclusion());
            }
            if (result.getPersonalConclusion() != null) {
                advice.addAll(result.getPersonalConclusion());
            }
            if (!advice.isEmpty()) {
                types.add(new AssessResultType("建议", advice));
            }
        }
        lvResult.setAdapter(new AssessReportResultAdapter(getActivity(), types));
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initRequest() {
    }
}
