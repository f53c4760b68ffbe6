/*
 * Loads one assessment report by the id passed in the launch intent and shows the person's header
 * details plus a list of result sections. onCreate checks the id, binds the views and the title
 * listener, creates the requester and starts the detail request. Only after the request returns a
 * non-null report does the activity build its section list in initResult and then fill the views
 * in initValue, which hands that list to the adapter, so those two calls must stay in that order.
 */
package com.hk1949.jkhypat.assessment.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.data.model.AssessOrder;
import com.hk1949.jkhypat.assessment.data.model.AssessResultType;
import com.hk1949.jkhypat.assessment.ui.adapter.AssessReportResultAdapter;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class AssessReportActivity extends NewBaseActivity {
    /**
     * Extra key for the report id; the caller must put a non-zero int under it.
     */
    public static final String KEY_ASSESS_REPORT_ID="key_assess_report_id";

    private CommonTitle commonTitle;

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvSexAge;
    private TextView tvHospitalName;
    private TextView tvDate;
    private ListView lvReportResult;

    private int reportId;
    private HealthReport healthReport;
    private List<AssessResultType> assessResultTypes;
    private AssessResultType type;
    private String personSex;
    private String personAge;

    private ReportRequester reportRequester;
    private AssessReportResultAdapter reportResultAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_report);

        if (getAndVerifyLaunchParams()) {
            initView();
            initEvent();
            initRequest();
            requestReportDetail();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        // A missing extra yields the default 0, so an id of 0 is treated the same as no id and
        // makes onCreate toast and finish.
        reportId=getIntent().getIntExtra(KEY_ASSESS_REPORT_ID,0);
        if (reportId==0)
            return false;
        return true;
    }

    /**
     * Builds the sections shown in the list from the report's assessment order; if the report has
     * no order, assessResultTypes is left unset.
     */
    private void initResult(){
        if (healthReport.getAssessOrder()!=null){
            AssessOrder.Result result=healthReport.getAssessOrder().getResult();
            assessResultTypes=new ArrayList<>();
            // Type 1 adds conclusions and risk factors as two sections, type 2 adds one section
            // holding the single risk level, and any other type adds no section before the advice.
            if (healthReport.getAssessType()==1){
                    type=new AssessResultType("评估结论",result.getConclusions());
                assessResultTypes.add(type);
                type=new AssessResultType("风险因素",result.getRiskFactors());
                assessResultTypes.add(type);
            }else if (healthReport.getAssessType()==2){
                List<String> bsLevels=new ArrayList<>();
                bsLevels.add(result.getRiskLevel());
                type=new AssessResultType("风险提示",bsLevels);
                assessResultTypes.add(type);
            }
            // The advice section puts general items first, so general [a, b] and personal [c] give
            // [a, b, c]; a single non-null list is used alone, and no advice section is added when
            // both are null.
            List<String> general=result.getGeneralConclusion();
            List<String> personal=result.getPersonalConclusion();
            if (general!=null&&personal!=null){
                general.addAll(personal);
                type=new AssessResultType("建议",general);
                assessResultTypes.add(type);
            }else if (general==null&&personal!=null){
                type=new AssessResultType("建议",personal);
                assessResultTypes.add(type);

            }else if (general!=null&&personal==null){
                type=new AssessResultType("建议",general);
                assessResultTypes.add(type);
            }
        }

    }
    @Override
    protected void initView() {
        commonTitle= (CommonTitle) findViewById(R.id.ct_title);
        ivHead= (ImageView) findViewById(R.id.ivHead);
        tvName= (TextView) findViewById(R.id.tvName);
        tvSexAge= (TextView) findViewById(R.id.tv_sex_age);
        tvHospitalName= (TextView) findViewById(R.id.tvHospitalName);
        tvDate= (TextView) findViewById(R.id.tvDate);
        lvReportResult= (ListView) findViewById(R.id.lv_report_result);
    }

    @Override
    protected void initValue() {
        // The avatar is only loaded when a thumbnail path exists, drawn as a circle with the
        // default drawable passed to getCircle.
        if (healthReport.getPersonPicPathThumb() != null) {
            ImageLoader.displayImage(healthReport.getPersonPicPathThumb(),ivHead, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        }
        tvName.setText(healthReport.getPersonName());
        // Null sex or age becomes an empty string so neither part prints as null; sex "男" and age
        // 30 give "男30岁", while a null age gives just "男".
        personSex=healthReport.getSex()==null?"":healthReport.getSex();
        personAge=healthReport.getAge()==null?"":healthReport.getAge()+"岁";
        tvSexAge.setText(personSex+personAge);
        tvHospitalName.setText(healthReport.getHospitalName());
        tvDate.setText("体检日期:" + DateUtil.getFormatDate(healthReport.getPhysicalDateTime(), "yyyy-MM-dd"));
        // The adapter is created here rather than in initView because the section list only exists
        // once the report has arrived.
        reportResultAdapter=new AssessReportResultAdapter(getActivity(),assessResultTypes);
        lvReportResult.setAdapter(reportResultAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        reportRequester=new ReportRequester();
    }

    private void requestReportDetail() {
        showProgressDialog("加载中...");
        reportRequester.queryReportDetail(reportId, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport report) {
                // The dialog is hidden in both callbacks; a success carrying a null report leaves
                // the screen unfilled without any message, and a failure only shows the exception
                // message.
                hideProgressDialog();
                if (report != null) {
                    healthReport=report;
                    initResult();
                    initValue();
                }
            }

            @Override
            public void onGetReportDetailFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester is null when onCreate finished early on a missing id, because initRequest
        // never ran.
        if (reportRequester!=null)
            reportRequester.cancelAllRequest();
    }
}
