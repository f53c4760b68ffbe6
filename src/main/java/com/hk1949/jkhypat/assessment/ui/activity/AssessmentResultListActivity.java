/*
 * Lists the answered risk-assessment factors, lets the user re-answer any one of them, and submits
 * all answers as one order. Launch needs the factor list and a hospital id, or the screen closes.
 * Tapping a row opens UpdateAnswerActivity for a result, and the returned answer text and id are
 * written back into that row's entry. Commit goes through a confirm dialog, builds an AssessOrder
 * from the current list and sends it with the user token. On success the list is merged with the
 * locally cached factors, saved as JSON, and AssessCommitActivity is opened with the result.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.business.process.AssessFactorProcess;
import com.hk1949.jkhypat.assessment.business.request.AssessRequester;
import com.hk1949.jkhypat.assessment.business.response.OnCommitAssessOrderListener;
import com.hk1949.jkhypat.assessment.data.file.CacheAssessFactorManager;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;
import com.hk1949.jkhypat.assessment.data.model.AssessOrder;
import com.hk1949.jkhypat.assessment.data.model.AssessResult;
import com.hk1949.jkhypat.assessment.ui.adapter.AssessmentResultListAdapter;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 风险评估结果列表界面
 **/
public class AssessmentResultListActivity extends NewBaseActivity {
    /**
     * Intent extra keys: the caller passes the factors as a Serializable List of AssessFactor and
     * the hospital id as an int.
     */
    public static final String KEY_ASSESS_FACTOR = "key_assess_factor";
    public static final String KEY_HOSPITAL_ID = "key_hospital_id";
    private CommonTitle commonTitle;    // 标题
    private ListView lvAssessment;  // 评估结果列表
    private TextView tvCommit;  // 提交按钮

    private AssessmentResultListAdapter resultListAdapter;
    /**
     * The same list object is shown by the adapter, edited by onActivityResult and refilled by
     * compare(), so it is changed in place and never reassigned.
     */
    private List<AssessFactor> factors;
    /**
     * -1 is the sentinel for a missing extra and makes launch verification fail.
     */
    private int hospitalIdNo;
    private CommonTipDialog commitDialog;

    private AssessRequester assessRequester;
    /**
     * Rebuilt from factors on every commit attempt.
     */
    private AssessOrder order;

    private CacheAssessFactorManager factorManager;

    /**
     * Request code that onActivityResult matches to tell answer edits apart from other results.
     */
    public static final int REQ_UPDATE_ANSWER = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_result_list);
        // Views are bound first because initValue sets the adapter on lvAssessment, and initEvent
        // uses tvCommit and commitDialog.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        factors = (List<AssessFactor>) getIntent().getSerializableExtra(KEY_ASSESS_FACTOR);
        hospitalIdNo = getIntent().getIntExtra(KEY_HOSPITAL_ID, -1);
        // Only null and the -1 sentinel are rejected, so an empty factor list still passes.
        return factors != null && hospitalIdNo != -1;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvAssessment = (ListView) findViewById(R.id.lv_assessment);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        commitDialog = new CommonTipDialog(this, R.style.dialog_warn);
    }

    @Override
    protected void initValue() {
        factorManager = new CacheAssessFactorManager(getActivity());
        // The adapter holds this exact list, so later in-place changes appear after
        // notifyDataSetChanged.
        resultListAdapter = new AssessmentResultListAdapter(getActivity(), factors);
        lvAssessment.setAdapter(resultListAdapter);
        lvAssessment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Logger.e("gjj 点击子项"," position value :"+position+ " 问题："+factors.get(position).getFactorContent()+ " 答案："+factors.get(position).getSelectAnswer()+" 获取选择答案的编号："+factors.get(position).getAnswerId());
                Intent intent = new Intent(getActivity(), UpdateAnswerActivity.class);
                // The row index travels with the factor and comes back in the result, which is how
                // the edited answer finds its row.
                intent.putExtra(UpdateAnswerActivity.KEY_RISK_FACTOR, (Serializable) factors.get(position));
                intent.putExtra(UpdateAnswerActivity.KEY_SELECTED_POSITION, position);
                startActivityForResult(intent, REQ_UPDATE_ANSWER);
            }
        });
    }

    @Override
    protected void initEvent() {

        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                backToQuestion();
            }

            @Override
            public void onRightClick() {

            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One dialog is reused, and each tap replaces its listener, so only the latest
                // onSure handler runs.
                commitDialog.setTitle("您确认提交问卷吗？");
                commitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
                    @Override
                    public void onSure() {
                        requestOrderCommit();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                commitDialog.show();
            }
        });
    }

    @Override
    protected void initRequest() {
        assessRequester = new AssessRequester();
    }

    /**
     * 初始化风险评估请求
     */
    private void initAssessOrder() {
        // The assessment type comes from the first factor only, and each factor adds one Answer,
        // in list order, pairing its factor id with its selected answer id.
        List<AssessOrder.Answer> answers = new ArrayList<>();
        order = new AssessOrder();
        order.setMobilephone(mUserManager.getMobilePhone());
        order.setPersonIdNo(mUserManager.getPersonId());
        order.setHospitalIdNo(hospitalIdNo);
        order.setAssessType(factors.get(0).getFactorType());
        for (AssessFactor factor : factors) {
            AssessOrder.Answer answer = new AssessOrder.Answer();
            answer.setFactorAnswer(factor.getAnswerId());
            answer.setFactorIdNo(factor.getFactorIdNo());
            answers.add(answer);
        }
        order.setAnswerList(answers);
    }

    /**
     * 请求提交评估问卷
     */
    private void requestOrderCommit() {
        showProgressDialog("加载中...");
        // The order is built at commit time, so it carries every edit made through
        // UpdateAnswerActivity up to that moment.
        initAssessOrder();
        assessRequester.assessOrderCommit(mUserManager.getToken(), order, new OnCommitAssessOrderListener() {
            @Override
            public void onCommitAssessOrderSuccess(AssessResult assessResult) {
                hideProgressDialog();
                Toast.makeText(getActivity(), "提交问卷成功", Toast.LENGTH_SHORT).show();
                // The local cache is written only after a successful commit, and before the result
                // screen is opened.
                saveJsonToLocal();
                Intent intent = new Intent(getActivity(), AssessCommitActivity.class);
                intent.putExtra("key_assess_result", assessResult);
                startActivity(intent);
            }

            @Override
            public void onCommitAssessOrderFail(Exception exception) {
                hideProgressDialog();
                // Falls back to a fixed failure text when StringUtil.isNull reports the exception
                // message as empty.
                Toast.makeText(getActivity(), StringUtil.isNull(exception.getMessage()) ? "提交问卷失败" : exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 将集合转换为字符串保存到本地
     */
    private void saveJsonToLocal() {
        // Runs the merge first so the serialized list is the merged set, which then overwrites the
        // cache under the same file name.
        compare();
        String json = JSON.toJSONString(factors);
        Logger.e("gjj 将集合转换为字符串"," json :"+json);
        factorManager.addCacheData(factorManager.getFileName(), json.toString());
    }

    /**
     * 对比差别
     */
    private void compare() {
        // 对比差别再保存集合到本地
        String risks = factorManager.readCacheData(factorManager.getFileName());

        // With nothing cached, factors is saved unchanged; otherwise the cached list and the
        // current list go through AssessFactorProcess.mergeFactors.
        if (!StringUtil.isNull(risks)) {// 说明某一种评估已经存在，那么就开始比较
            // 解析本地缓存的内容
            List<AssessFactor> localFactors = mDataParser.parseList(risks, AssessFactor.class);
            // 比较
            List<AssessFactor> totalFactors = AssessFactorProcess.mergeFactors(localFactors, factors);
            // Clear-then-addAll keeps the list object the adapter already holds.
            factors.clear();
            factors.addAll(totalFactors);
        }
    }

    /**
     * 返回到问题界面
     */
    private void backToQuestion() {
        Intent intent = new Intent();
        // Both the hardware back key and the title's left button end here with RESULT_OK and an
        // empty intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        backToQuestion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the path where launch verification failed and initRequest never
        // ran.
        if (assessRequester != null) {
            assessRequester.cancelAllRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_UPDATE_ANSWER:
                switch (resultCode) {
                    case RESULT_OK:
                        // Only the answer text and answer id are copied into the existing entry;
                        // its other fields stay as they were.
                        AssessFactor factor = (AssessFactor) data.getSerializableExtra(UpdateAnswerActivity.KEY_SELECTED_FACTOR);
                        int selectedPosition = data.getIntExtra(UpdateAnswerActivity.KEY_SELECTED_POSITION, -1);
                        factors.get(selectedPosition).setSelectAnswer(factor.getSelectAnswer());
                        factors.get(selectedPosition).setAnswerId(factor.getAnswerId());
                        Logger.e("gjj onActivityResult oooo"," 获取选择答案的编号："+factors.get(selectedPosition).getAnswerId());
                        // The adapter shares factors, so a refresh is all that is needed to show
                        // the new answer.
                        resultListAdapter.notifyDataSetChanged();
                        break;
                }
                break;
        }
    }
}
