/*
 * Shows exam reports that are not yet bound to the account and binds them once each has a chosen
 * family relation. The screen starts only when the intent carries a non-empty phone number and
 * verification code; otherwise it shows a toast and finishes. Two requests are started together:
 * one loads the unbound reports into the adapter's list, and the other loads the relation choices
 * for the pick dialog. A row's relation button records that report as current and opens the
 * dialog, and the picked relation is written into the report. The confirm button binds all reports
 * when BindReportProcessor accepts them; otherwise it scrolls to the report still missing data. On
 * a successful bind it opens the report screen for the first returned person and closes itself.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.familymember.business.request.FamilyMemberRequester;
import com.hk1949.jkhypat.familymember.business.response.OnGetRelationsListener;
import com.hk1949.jkhypat.familymember.data.model.Relation;
import com.hk1949.jkhypat.physicalexam.business.process.BindReportProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.UnBindReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnBindReportListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetUnBindReportListener;
import com.hk1949.jkhypat.physicalexam.data.model.UnBindExamReport;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ReportAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.OneColumnPickDialog;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamReportListActivity extends NewBaseActivity {

    /**
     * Intent extra key for the phone number used to look up unbound reports; it must be non-empty.
     */
    public static final String KEY_BIND_MOBILE_PHONE = "key_bind_mobile_phone";

    /**
     * Intent extra key for the verification code sent with the report lookup; it must be
     * non-empty.
     */
    public static final String KEY_VERIFY_CODE = "key_verify_code";

    private CommonTitle ctTitle;
    private ListView lvReports;
    private TextView tvSure;
    private LinearLayout llEmpty;

    private OneColumnPickDialog<Relation> relationPickDialog;

    private ReportAdapter reportAdapter;

    /**
     * Created once in initValue and shared with the adapter, so later loads refill it instead of
     * replacing it.
     */
    private List<UnBindExamReport> unBindExamReports;
    /**
     * Null until the relations request succeeds; the dialog's displayer and the pick handler both
     * index into it.
     */
    private List<Relation> relations;
    private String bindMobilePhone;
    private String verifyCode;

    /**
     * Report whose relation the dialog is editing; it is set from the row tap before the dialog
     * opens and read when a relation is picked.
     */
    private UnBindExamReport currentOperateReport;

    private UnBindReportRequester unBindReportRequester;
    private FamilyMemberRequester familyMemberRequester;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_exam_report_list);

        // Views and requests are set up only when both launch values are present, because the
        // report lookup needs them.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();

            requestUnAttachReports();
            requestAllRelations();
        }
        else{
            Toast.makeText(this, "缺失启动参数", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unBindReportRequester != null) {
            unBindReportRequester.cancelAllRequest();
            familyMemberRequester.cancelAllRequest();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        bindMobilePhone = getIntent().getStringExtra(KEY_BIND_MOBILE_PHONE);
        verifyCode = getIntent().getStringExtra(KEY_VERIFY_CODE);

        // True only when both extras are non-null and non-empty; an empty string counts as
        // missing.
        return (bindMobilePhone != null && bindMobilePhone.length() != 0) && (verifyCode != null && verifyCode.length() != 0);
    }

    @Override
    protected void initView() {

        ctTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvReports = (ListView) findViewById(R.id.lv_reports);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        lvReports.setEmptyView(llEmpty);

        relationPickDialog = new OneColumnPickDialog<Relation>(this);
    }

    @Override
    protected void initValue() {

        // The adapter keeps this exact list, so setAndRefreshReports must clear and refill it
        // rather than assign a new one.
        unBindExamReports = new ArrayList<UnBindExamReport>();
        reportAdapter = new ReportAdapter(this, unBindExamReports);
        lvReports.setAdapter(reportAdapter);

        relationPickDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                // Labels come from the relations list by the dialog's position, so dialog rows
                // line up with list entries.
                return relations.get(position).getLabel();
            }
        });
    }

    @Override
    protected void initEvent() {

        ctTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        reportAdapter.setOnReportEventListener(new ReportAdapter.OnReportEventListener() {
            @Override
            public void onChooseRelation(int position) {

                // The current report must be recorded before the dialog opens, because onPick
                // writes only into that stored report.
                setCurrentOperateReport(position);
                chooseRelation();
            }
        });

        relationPickDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                saveRelationForReport(position);
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Binding is sent only when every report has its needed data; otherwise the user
                // is pointed at the first gap.
                if(BindReportProcessor.alreadyInputNecessaryData(unBindExamReports))
                    requestBindReports();
                else
                    remindToInputData();
            }
        });
    }

    @Override
    protected void initRequest() {
        unBindReportRequester = new UnBindReportRequester();
        familyMemberRequester = new FamilyMemberRequester();
    }

    //-----------------------------------------------------------------------------
    // Privates
    //-----------------------------------------------------------------------------
    private void remindToInputData() {

        // Scrolls the list to the report index returned by BindReportProcessor, so the user lands
        // on the entry that still needs a relation.
        int unInputDataIndex = BindReportProcessor.checkNecessaryInputData(unBindExamReports);
        lvReports.setSelection(unInputDataIndex);
        Toast.makeText(this, "请选择与本人关系", Toast.LENGTH_SHORT).show();
    }

    private void setCurrentOperateReport(int position) {
        currentOperateReport = unBindExamReports.get(position);
    }

    private void saveRelationForReport(int position) {
        // The relation is written straight onto the report object the adapter shows, so notifying
        // the adapter is enough to redraw that row.
        currentOperateReport.setRelation(relations.get(position));
        reportAdapter.notifyDataSetChanged();
    }

    private void chooseRelation() {
        relationPickDialog.show();
    }

    //-----------------------------------------------------------------------------
    // Request Part
    //-----------------------------------------------------------------------------
    private void requestUnAttachReports() {
        // This dialog and the one from requestAllRelations run at the same time, and each callback
        // hides it.
        showProgressDialog("");
        unBindReportRequester.queryUnAttachReports(mUserManager.getToken(), bindMobilePhone, verifyCode, new OnGetUnBindReportListener() {
            @Override
            public void onGetUnAttachReportSuccess(List<UnBindExamReport> reports) {
                hideProgressDialog();
                setAndRefreshReports(reports);

                // Runs only after the list is refilled, so the button's visibility matches the new
                // row count.
                displayOrHideSureButton();
            }

            @Override
            public void onGetUnAttachReportFail(Exception error) {
                hideProgressDialog();
                // Also runs on failure; the list then keeps its previous contents, so on the first
                // load it stays empty and the button is hidden.
                displayOrHideSureButton();

                Toast.makeText(PhysicalExamReportListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setAndRefreshReports(List<UnBindExamReport> reports){
        unBindExamReports.clear();
        unBindExamReports.addAll(reports);

        reportAdapter.notifyDataSetChanged();
    }

    private void displayOrHideSureButton(){
        // Hides the confirm button when there is nothing to bind; for example, zero returned
        // reports give size 0 and GONE.
        if(unBindExamReports == null || unBindExamReports.size() == 0 )
            tvSure.setVisibility(View.GONE);
        else
            tvSure.setVisibility(View.VISIBLE);
    }

    private void requestAllRelations() {
        showProgressDialog("");
        familyMemberRequester.queryFamilyRelations(mUserManager.getToken(), new OnGetRelationsListener() {
            @Override
            public void onGetRelationsSuccess(List<Relation> relation) {

                hideProgressDialog();
                setAndRefreshReleations(relation);
            }

            @Override
            public void onGetRelationsFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(PhysicalExamReportListActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void setAndRefreshReleations(List<Relation> relation){
        // The field and the dialog both receive the same list, so dialog positions map directly
        // onto relations.
        relations = relation;
        relationPickDialog.setData(relations);
    }

    private void requestBindReports(){

        showProgressDialog("");
        // The request body is built from every report in the list by
        // BindReportProcessor.getNoRelationsReportBinds.
        unBindReportRequester.bindReports(mUserManager.getToken(), BindReportProcessor.getNoRelationsReportBinds(unBindExamReports), new OnBindReportListener() {
            @Override
            public void onBindReportSuccess(List<Person> familyMembers) {
                hideProgressDialog();
                startPersonReportActivity(familyMembers);
            }

            @Override
            public void onBindReportFail(Exception error) {
                hideProgressDialog();
                Toast.makeText(PhysicalExamReportListActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startPersonReportActivity(List<Person> familyMembers){
        // With no returned person the screen stays open and nothing more happens.
        if(familyMembers == null || familyMembers.size() == 0)
            return;

        Intent intent = new Intent(this, PhysicalReportActivity.class);
        // Only the first returned person is passed on; the screen then finishes so Back does not
        // return to the bind list.
        intent.putExtra("key_person", familyMembers.get(0));
        startActivity(intent);
        finish();
    }
}
