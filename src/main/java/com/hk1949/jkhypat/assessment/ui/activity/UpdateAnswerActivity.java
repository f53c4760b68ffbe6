/*
 * Shows one factor's question and answer choices so the user can change that answer. It reuses the
 * question layout with the progress bar and previous-question control hidden. Picking a choice
 * writes the choice's key and text into the factor, returns the factor and the unchanged row
 * position with RESULT_OK, and closes at once. Launch needs only the factor extra; the position
 * defaults to -1 and is echoed back as received.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;
import com.hk1949.jkhypat.assessment.ui.adapter.AssessmentQuestionListAdapter;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.CommonTitle;

/**
 * @desc 问题选择答案的界面
 **/
public class UpdateAnswerActivity extends NewBaseActivity {
    private CommonTitle commonTitle;    // 标题
    private LinearLayout layoutProgress;    // 问题进度布局容器
    private ListView lvQuestion;    // 问题列表
    private TextView tvQuestionTitle;   // 问题标题
    private TextView tvDate;    // 日期
    private TextView tvLastQuestion;    // 上一题

    /**
     * The default instance is replaced by the launch extra in getAndVerifyLaunchParams.
     */
    private AssessFactor factor = new AssessFactor();
    /**
     * Passed through untouched so the caller can match the result to its row.
     */
    private int selectPosition; // 该问题在结果列表中的位置
    private AssessmentQuestionListAdapter answerItemAdapter;

    public static final String KEY_RISK_FACTOR = "key_risk_factor";
    public static final String KEY_SELECTED_FACTOR = "key_selected_factor";
    public static final String KEY_SELECTED_POSITION = "key_selected_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_question);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        factor = (AssessFactor) getIntent().getSerializableExtra(KEY_RISK_FACTOR);
        selectPosition = getIntent().getIntExtra(KEY_SELECTED_POSITION, -1);
        // Only the factor is checked; a missing position is still accepted as -1.
        return factor != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
        lvQuestion = (ListView) findViewById(R.id.lv_question);
        tvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvLastQuestion = (TextView) findViewById(R.id.tv_last_question);

    }

    @Override
    protected void initValue() {
        // initLetter is called before the shared AssessmentQuestionActivity.letters list is read
        // and handed to the adapter.
        AssessmentQuestionActivity.initLetter();
        Logger.e("gjj 遍历字母值 oooo"," 字母大小值："+AssessmentQuestionActivity.letters.size());
        // Editing a single answer has no question sequence, so the progress and previous-question
        // views are hidden.
        layoutProgress.setVisibility(View.GONE);    // 隐藏进度布局
        tvLastQuestion.setVisibility(View.GONE);

        tvQuestionTitle.setText(factor.getFactorContent());
        // Choices come from the factor's answer format list, and the factor itself is also passed
        // to the adapter.
        answerItemAdapter = new AssessmentQuestionListAdapter(getActivity(), factor.getAnswerFormatBean().getFormats(), AssessmentQuestionActivity.letters, factor);
        lvQuestion.setAdapter(answerItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        answerItemAdapter.setOnSelectAnswer(new AssessmentQuestionListAdapter.OnSelectAnswer() {
            @Override
            public void select(int pos, String key, String value) {
                Intent intent = new Intent();
                Logger.e("gjj select 回调 hhhh", " 选择的编号："+key+" 选择的答案："+value);
                // The factor is updated before it is put in the intent, so the returned factor
                // carries the new key and value.
                refreshData(key, value);
                intent.putExtra(KEY_SELECTED_FACTOR, factor);
                intent.putExtra(KEY_SELECTED_POSITION, selectPosition);
                setResult(RESULT_OK, intent);
                // One selection ends the screen; there is no separate confirm step.
                finish();
            }
        });
    }

    /**
     * 刷新数据
     *
     * @param key 答案编号
     * @param value 答案内容
     */
    private void refreshData(String key, String value) {
        factor.setSelectAnswer(value);
        // The choice key is stored as the answer id and the choice text as the selected answer,
        // the two fields the caller copies back.
        factor.setAnswerId(key);
    }

    @Override
    protected void initRequest() {

    }

}
