/*
 * Runs one step of a yes/no symptom questionnaire. onCreate reads the group and one of two
 * sources: a first-level inquiry, or, when the flag extra is true, a result item from a previous
 * step. It then shows the symptom name and posts the first question request. The response either
 * fills the list with tip, warning and related-symptom rows and shows the question text, or, when
 * the reply has no question but has a result, opens the results screen. Answering yes or no stores
 * condition and posts again with the current question's relation id as parentId. Tapping a related
 * symptom opens a new instance of this screen for it.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.InqueryQuestionItemAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.disease.data.model.DiagnosticResultItem;
import com.hk1949.jkhypat.disease.data.model.GroupType;
import com.hk1949.jkhypat.disease.data.model.InquiryQuestion;
import com.hk1949.jkhypat.disease.data.model.IntelligentInquiry;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.InqueryProblemDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功        能：智能问诊详情
 */
public class InqueryDetailInfoActivity extends BaseActivity {

    /**
     * Intent extra keys. KEY_FLAG decides whether KEY_INQUERY or KEY_RESULT_ITEM must be present,
     * and KEY_GROUP is required either way.
     */
    public static final String KEY_INQUERY = "key_inquery";
    public static final String KEY_RESULT_ITEM = "key_result_item";
    public static final String KEY_GROUP = "key_group";
    public static final String KEY_FLAG = "key_flag";
    public static final String KEY_INQUYER_TYPE = "key_inquyer_type";

    /**
     * Marks that no answer has been given yet, so rqQuestion sends parentId 0 with the symptom id
     * instead of an answer. Answers overwrite it with 1 or 0, and nothing sets it back within this
     * instance.
     */
    private static final int DEFAULT_INIT_DATA = 10;

    @BindView(R.id.tv_inquery_name)
    TextView tvInqueryName;
    @BindView(R.id.tv_inquery_problem)
    TextView tvInqueryProblem;
    @BindView(R.id.list_info)
    ListView listInfo;
    @BindView(R.id.rb_yes)
    RadioButton rbYes;
    @BindView(R.id.rb_no)
    RadioButton rbNo;
    @BindView(R.id.rg_condition)
    RadioGroup rgCondition;

    private IntelligentInquiry inquiry;
    private DiagnosticResultItem resultItem;
    private GroupType group;
    private String symptomName;
    /**
     * False for a first-level inquiry opened from the list screen, true when opened from a related
     * symptom of a previous question.
     */
    private boolean flag;

    private JsonRequestProxy rq_question;
    /**
     * The latest parsed reply. Its relation id becomes the parentId of the next request, and its
     * related-symptom list decides whether tapping a row opens a new step.
     */
    private InquiryQuestion question;
    private String sTitle;
    private int condition = DEFAULT_INIT_DATA;

    //存放问题的列表
    private List<DiagnosticResultItem> items = new ArrayList<>();

    /**
     * Sent only in the first request; initViews takes it from the inquiry or from the result item.
     */
    private int symptomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set, so doJudgeNull can check them right after
        // binding.
        inquiry = (IntelligentInquiry) getIntent().getSerializableExtra(KEY_INQUERY);
        resultItem = (DiagnosticResultItem) getIntent().getSerializableExtra(KEY_RESULT_ITEM);
        group = (GroupType) getIntent().getSerializableExtra(KEY_GROUP);
        flag = getIntent().getBooleanExtra(KEY_FLAG, false);

        setContentView(R.layout.activity_inquery_detail_info);
        ButterKnife.bind(this);
        doJudgeNull();

        initViews();
        rqQuestion();
    }

    //flag为false时是一级问诊，否则是二级及以上
    private void doJudgeNull() {
        // When flag is false the inquiry is required, otherwise the result item; the group is
        // required in both cases.
        if (!flag) {
            if (inquiry == null || group == null) {
                ToastFactory.showToast(getActivity(), "传递的参数不正确");
                finish();
            }
        } else {
            if (resultItem == null || group == null) {
                ToastFactory.showToast(getActivity(), "传递的参数不正确");
                finish();
            }
        }
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle(group.getDetailName());
        // A result item takes precedence when present, so a follow-up step queries by the chosen
        // related symptom rather than by the original inquiry.
        symptomId = resultItem == null ? inquiry.getSymptomId() : resultItem.getResultItemId();
        symptomName = resultItem == null ? inquiry.getSymptomName() : resultItem.getResultTitle();
        tvInqueryName.setText(symptomName);
        rgCondition.setOnCheckedChangeListener(changeListener);
    }

    private void initRQs() {
        // Created once and reused; rqQuestion cancels any pending post on it before sending a new
        // one.
        rq_question = new JsonRequestProxy(URL.getInquiryQuestion());
        rq_question.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), StringUtil.isNull(errorMsg) ? "网络不好，请重试！" : errorMsg);
            }

            @Override
            public void onResponseLocal(String error) {

            }

            @Override
            public void onResult(String json) {
                getQuestion(json);
            }

            // Hides the progress dialog first, so it closes whatever the reply holds.
            // JsonUtil.getSuccess returns null for a reply it does not accept, which leads to the
            // parse-error toast; otherwise the data object is mapped onto InquiryQuestion with
            // Gson.
            private void getQuestion(String json) {
                hideProgressDialog();
                JSONObject jsonObject;
                JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), json);
                if (jsonObj != null) {
                    Gson gson = new Gson();
                    try {
                        jsonObject = jsonObj.getJSONObject("data");
                        question = gson.fromJson(jsonObject.toString(), InquiryQuestion.class);
                        // A reply with a question replaces the rows and the question text. A reply
                        // without one but with a result opens DiagnosisResultsActivity with that
                        // result and the group, and this screen stays open beneath it.
                        if (question.getQa() != null) {
                            initQuestionItemDatas(question.getQa());
                            //问题
                            tvInqueryProblem.setText(question.getQa().getQaDesc());
                            // A new adapter is set on each reply, built over the items list that
                            // was just refilled.
                            initListView();
                        } else {
                            if (question.getSiResult() != null) {//如果 没有问题进入结果页面
                                Intent intent = startNewIntent(DiagnosisResultsActivity.class);
                                intent.putExtra("key_si_result", question.getSiResult());
                                intent.putExtra("key_group", group);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }
        });
    }

    private void initListView() {
        // Row taps are decided by the item name. Warning and tip rows show a dialog in red or
        // yellow with the item content; a warning uses the fixed warning title and a tip uses its
        // own tip title.
        InqueryQuestionItemAdapter mInqueryResultItemAdapter = new InqueryQuestionItemAdapter(getActivity(), items);
        mInqueryResultItemAdapter.setCallBack(new InqueryQuestionItemAdapter.CallBack() {
            @Override
            public void click(int pos, DiagnosticResultItem bean) {
                InqueryProblemDialog dialog = new InqueryProblemDialog(getActivity(), R.style.dialog_warn);
                if ("警示".equals(bean.getResultItemName())) {
                    dialog.setTitle("警示");
                    dialog.setViewColor(R.color.red_2);
                    dialog.setTitleColor(getResources().getColor(R.color.red_2));
                    dialog.loadView(bean.getResultItemContent());
                } else if ("贴士".equals(bean.getResultItemName())) {
                    dialog.setTitle(bean.getResultTitle());
                    dialog.setViewColor(R.color.yellow_2);
                    dialog.setTitleColor(getResources().getColor(R.color.yellow_2));
                    dialog.loadView(bean.getResultItemContent());
                } else {
                    // For any other row, when the current question lists related symptoms, a new
                    // instance of this screen starts for the tapped symptom with flag true and
                    // returns before the dialog. Otherwise the dialog is shown as constructed.
                    if (!question.getQa().getRelateSymptomListObj().isEmpty()) {//等于零时，问诊结束
                        symptomId = bean.getResultItemId();
                        Intent intent = new Intent(getActivity(), InqueryDetailInfoActivity.class);
                        intent.putExtra(KEY_RESULT_ITEM, bean);
                        intent.putExtra(KEY_GROUP, group);
                        intent.putExtra(KEY_FLAG, true);
                        startActivity(intent);
                        return;
                    }
                }
                dialog.show();
            }
        });
        listInfo.setAdapter(mInqueryResultItemAdapter);
    }

    /**
     * 获取问题
     */
    private void rqQuestion() {
        // Shown before the request and hidden by the error or result callback.
        showProgressDialog();
        if (rq_question == null) {
            initRQs();
        } else
            rq_question.cancel();
        JSONObject object = new JSONObject();
        try {
            // Example: on the first call condition is 10, so the body is {parentId: 0, symptomId:
            // id}; after a yes answer it is {condition: 1, parentId: relation id of the current
            // question}.
            if (condition == DEFAULT_INIT_DATA) {
                object.put("parentId", 0);
                object.put("symptomId", symptomId);
            } else {
                object.put("condition", condition);
                object.put("parentId", question.getRelationId());
            }
            rq_question.post(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a checked yes to 1 and a checked no to 0. If neither is checked, condition keeps its
     * previous value.
     */
    private void nextQuestion() {
        if (rgCondition.getCheckedRadioButtonId() == rbYes.getId()) {
            condition = 1;
        } else if (rgCondition.getCheckedRadioButtonId() == rbNo.getId()) {
            condition = 0;
        }
        rqQuestion();
        // Clearing the check fires the change listener with id -1, which returns without another
        // request, and lets the same answer be picked again for the next question.
        rgCondition.clearCheck();
    }


    /**
     * 初始化问题选项的数据（贴士、警示、可疑分类）
     */
    public void initQuestionItemDatas(InquiryQuestion.QuestionAnswer question) {
        // Rows are rebuilt from scratch in the order tip, warning, then one diagnosis row per
        // related symptom; a missing part adds no row.
        items.clear();
        if (question.getTip() != null)//贴士
        {
            DiagnosticResultItem tip = new DiagnosticResultItem();
            tip.setResultItemName("贴士");
            tip.setResultTitle(question.getTip().getTipTitle());
            tip.setResultItemContent(question.getTip().getTipContent());
            items.add(tip);
        }

        if (question.getWarning() != null)//警示
        {
            DiagnosticResultItem warning = new DiagnosticResultItem();
            // The warning row's title is the text before the first CRLF, while its content keeps
            // the whole warning. Without a CRLF, both are the full text.
            String[] strings = question.getWarning().getWarningContent().split("\\r\\n");
            warning.setResultItemName("警示");
            warning.setResultTitle(strings[0]);
            warning.setResultItemContent(question.getWarning().getWarningContent());
            items.add(warning);
        }

        if (question.getRelateSymptomListObj() != null)//可疑分类
        {
            for (InquiryQuestion.SiResult.RelateSymptom relateSymptom : question.getRelateSymptomListObj()) {
                DiagnosticResultItem item = new DiagnosticResultItem();
                // The related symptom's id is stored as the item id, which becomes the symptom id
                // of the next screen when the row is tapped.
                item.setResultItemName("诊断");
                item.setResultItemId(relateSymptom.getSymptomId());
                item.setResultTitle(relateSymptom.getSymptomName());
                item.setResultItemContent(relateSymptom.getSymptomName());
                items.add(item);
            }
        }
    }

    /**
     * Ids other than the two buttons, including the -1 sent by clearCheck, are ignored, so only a
     * real answer leads to nextQuestion.
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == rbYes.getId()) {
                rbYes.setChecked(true);
            } else if (checkedId == rbNo.getId()) {
                rbNo.setChecked(true);
            } else {
                return;
            }
            nextQuestion();
        }
    };


}
