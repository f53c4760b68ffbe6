/*
 * Shows an inquiry conclusion that arrives as a serialized SiResult together with the GroupType it
 * belongs to. onCreate checks both extras, then initDatas turns the conclusion into two lists: the
 * possible diseases as they come, and rows built from its tip, warning and related symptoms.
 * initListView hands both lists, with the SiResult, to InqueryResultAdapter, whose callback acts
 * on a tapped row's name: a 诊断 row opens InqueryDetailInfoActivity for the next level of inquiry,
 * and any other row opens a coloured dialog.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.InqueryResultAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.disease.data.model.DiagnosticResult;
import com.hk1949.jkhypat.disease.data.model.DiagnosticResultItem;
import com.hk1949.jkhypat.disease.data.model.GroupType;
import com.hk1949.jkhypat.disease.data.model.InquiryQuestion;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.widget.InqueryProblemDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能问诊结果: 问诊结束时的结论(可能的疾病), 每条结论下列出贴士, 警示和可继续问诊的相关症状
 */
public class DiagnosisResultsActivity extends BaseActivity {

    /**
     * Callers must put a Serializable SiResult and GroupType under these keys.
     */
    public static final String KEY_SI_RESULT = "key_si_result";
    public static final String KEY_GROUP = "key_group";

    private InquiryQuestion.SiResult siResult;
    private GroupType group;
    private List<DiagnosticResult> results = new ArrayList<>();
    private List<DiagnosticResultItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_results);
        siResult = (InquiryQuestion.SiResult) getIntent().getSerializableExtra(KEY_SI_RESULT);
        group = (GroupType) getIntent().getSerializableExtra(KEY_GROUP);
        // Without both extras the page has nothing to show, so it toasts and closes; the return
        // keeps the setup below from running with null fields on a finishing activity.
        if (siResult == null || group == null) {
            ToastFactory.showToast(getActivity(), "传递的参数不正确");
            finish();
            return;
        }
        setLeftImageButtonListener(finishActivity);
        setTitle("问诊结果");
        initDatas();
        initListView();
    }

    /**
     * 结论列表, 以及贴士, 警示, 相关症状各一项(顺序同问诊详情)
     */
    private void initDatas() {
        // Each part is optional, and a null part adds no row, so items can end up empty.
        if (siResult.getResultList() != null) {
            results.addAll(siResult.getResultList());
        }
        if (siResult.getTip() != null) {
            DiagnosticResultItem tip = new DiagnosticResultItem();
            tip.setResultItemName("贴士");
            tip.setResultTitle(siResult.getTip().getTipTitle());
            tip.setResultItemContent(siResult.getTip().getTipContent());
            items.add(tip);
        }
        if (siResult.getWarning() != null) {
            DiagnosticResultItem warning = new DiagnosticResultItem();
            warning.setResultItemName("警示");
            // The dialog title is the first CRLF-separated line of the warning; for example
            // "A\r\nB" gives the title "A" and keeps "A\r\nB" as the content, while text without
            // CRLF becomes its own title.
            warning.setResultTitle(siResult.getWarning().getWarningContent().split("\\r\\n")[0]);
            warning.setResultItemContent(siResult.getWarning().getWarningContent());
            items.add(warning);
        }
        if (siResult.getRelateSymptomListObj() != null) {
            for (InquiryQuestion.SiResult.RelateSymptom relateSymptom : siResult.getRelateSymptomListObj()) {
                DiagnosticResultItem item = new DiagnosticResultItem();
                item.setResultItemName("诊断");
                item.setResultItemId(relateSymptom.getSymptomId());
                // A symptom row has no text of its own, so its title and content both take the
                // symptom name.
                item.setResultTitle(relateSymptom.getSymptomName());
                item.setResultItemContent(relateSymptom.getSymptomName());
                items.add(item);
            }
        }
    }

    private void initListView() {
        ListView lvResult = (ListView) findViewById(R.id.lv_result);
        InqueryResultAdapter adapter = new InqueryResultAdapter(getActivity(), siResult, results, items);
        adapter.setCallBack(new InqueryResultAdapter.CallBack() {
            @Override
            public void check(int position, InquiryQuestion.SiResult result, DiagnosticResultItem item) {
                // Rows are told apart only by the name string set in initDatas, so these literals
                // must match exactly.
                if ("诊断".equals(item.getResultItemName())) {
                    Intent intent = new Intent(getActivity(), InqueryDetailInfoActivity.class);
                    intent.putExtra(InqueryDetailInfoActivity.KEY_RESULT_ITEM, item);
                    intent.putExtra(InqueryDetailInfoActivity.KEY_GROUP, group);
                    intent.putExtra(InqueryDetailInfoActivity.KEY_FLAG, true);
                    startActivity(intent);
                    return;
                }
                InqueryProblemDialog dialog = new InqueryProblemDialog(getActivity(), R.style.dialog_warn);
                // Warning rows get red and the fixed title 警示; tip rows get yellow and their own
                // tip title.
                int color = "警示".equals(item.getResultItemName()) ? R.color.red_2 : R.color.yellow_2;
                dialog.setTitle("警示".equals(item.getResultItemName()) ? "警示" : item.getResultTitle());
                dialog.setViewColor(color);
                dialog.setTitleColor(getResources().getColor(color));
                dialog.loadView(item.getResultItemContent());
                dialog.show();
            }
        });
        lvResult.setAdapter(adapter);
    }
}
