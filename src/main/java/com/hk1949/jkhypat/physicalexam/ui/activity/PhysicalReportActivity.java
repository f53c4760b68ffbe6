/*
 * Shows the user manager's current user's health-report list in a pull-to-refresh list and lets
 * the user open or delete a report. onCreate finds the views, builds the adapter and its callbacks
 * and a ReportRequester, then loads the list through bindAndQueryReportList. Every reload goes
 * through requestReportList, which refills recordLists, the same list instance the adapter holds.
 * A successful delete posts RefreshHealthRecord, which this activity receives on the main thread
 * and answers with a reload. A VerifyCode returned by FileGetReportActivity is kept and sent with
 * every later list request.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.data.model.VerifyCode;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnDeleteReportListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ReportListAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhysicalReportActivity extends NewBaseActivity {
    public static final String KEY_PERSON = "key_person";
    /**新增报告*/
    public static final int REQ_CODE_CHANGE_PHONE=2;
    /**
     * 查看报告详情
     */
    public static final int REQ_CODE_REPORT_DETAIL = 1000;
    /**
     * 报告列表
     */
    private List<HealthReport> recordLists = new ArrayList<>();

    /**
     * tvTitle, tvContent and ivShow live inside layEmpty and are filled once in initValue with the
     * no-records message and image.
     */
    private TextView tvTitle;

    private TextView tvContent;

    private ImageView ivShow;

    /**
     * 标题栏
     */
    private CommonTitle title;

    /**
     * 查看报告列表
     */
    private PullToRefreshListView pullListView;

    /**
     * 更换手机号
     */
    private TextView changePhone;

    /**
     * 报告请求对象
     */
    private ReportRequester reportRequester;

    /**
     * 适配器
     */
    private ReportListAdapter adapter;

    /**
     * Empty-state view: initView hands it to the inner ListView as its empty view, so the list
     * shows it whenever the adapter has no rows.
     */
    private View layEmpty;

    /**
     * 根据手机号请求查看报告时，需要先请求验证码，
     * 输入验证码后，保存该参数
     */
    private VerifyCode verifyCode;

    /**
     * 0：默认查看本人，1：更换查看其他人
     */
    public int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phy_exam_report);
        // Registered here and unregistered in onDestroy, so RefreshHealthRecord events reach this
        // instance only between those two points.
        EventBus.getDefault().register(this);
        // Order matters: initValue writes into views found by initView, initEvent sets the
        // callback on the adapter that initValue creates, and initRequest must create
        // reportRequester before requestReportList uses it.
        initView();
        initValue();
        initEvent();
        initRequest();
        requestReportList();

    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        changePhone = (TextView) findViewById(R.id.btn_change_phone);
        layEmpty = findViewById(R.id.layEmpty);

        tvTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        pullListView.getRefreshableView().setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        tvTitle.setText("暂无健康档案");
        tvContent.setText("暂时没有可供查看的健康档案");
        ivShow.setImageResource(R.drawable.no_health_file);

        // The adapter gets recordLists itself, so the clear and addAll in requestReportList change
        // the rows it shows; reassigning the field would leave the adapter on the old list.
        adapter = new ReportListAdapter(getActivity(), recordLists, mUserManager.getCurrentUser(), mUserManager.getCurrentUser().getPersonName());
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        changePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FileGetReportActivity.class);
                startActivityForResult(intent,REQ_CODE_CHANGE_PHONE);

            }
        });

        // Both pull directions reload the whole list; no page number is sent.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestReportList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestReportList();
            }
        });

        // select deletes by report id and look opens details by visit id; neither uses the record
        // argument.
        adapter.setCallBack(new ReportListAdapter.CallBack() {
            @Override
            public void select(HealthReport record,String reportId) {
                requestDeleteReportById(reportId);
            }

            @Override
            public void look(HealthReport record,int visitIdNo) {
                requestReportDetail(visitIdNo);
            }
        });
    }

    @Override
    protected void initRequest() {
        reportRequester = new ReportRequester();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves both the list and verifyCode unchanged.
        if (resultCode == RESULT_OK) {
            //添加报告和查看其它人的报告
            if (requestCode == REQ_CODE_CHANGE_PHONE) {
                Toast.makeText(getActivity(), "获取报告成功", Toast.LENGTH_SHORT).show();
                // The stored code is sent with this and every later list request; until such a
                // result arrives, null is passed.
                verifyCode = (VerifyCode) data.getSerializableExtra("key_verifycode");
                requestReportList();
            }
            else if(requestCode==REQ_CODE_REPORT_DETAIL){
                requestReportList();
            }
        }
    }

    private void requestReportList() {
        // Both the success and failure callbacks hide this dialog and end the pull-to-refresh
        // animation, so a refresh started by a pull also stops its spinner.
        showProgressDialog("加载中...");
        int memberIdNo = 0;
        if (mUserManager.getCurrentUser().getMemberIdNo() == 0) {
            memberIdNo = mUserManager.getCurrentUser().getPersonIdNo();
        } else {
            memberIdNo = mUserManager.getCurrentUser().getMemberIdNo();
        }
        reportRequester.bindAndQueryReportList(mUserManager.getToken(), verifyCode, new OnGetReportListListener() {
            @Override
            public void onGetReportListSuccess(List<HealthReport> models) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                // Refilling in place keeps the adapter's list reference valid; an empty result
                // leaves the list empty, and the ListView then shows layEmpty.
                recordLists.clear();
                recordLists.addAll(models);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetReportListFail(Exception e) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void requestReportDetail(int visitId) {
        showProgressDialog("加载中...");
        reportRequester.queryReportDetail(visitId, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport model) {
                hideProgressDialog();
                // A null model only closes the dialog. A report with at least one file info goes
                // to HospitalFileReportActivity with the whole model. Otherwise
                // HospitalReportActivity gets just the visit id and physical package; for example,
                // a report whose file list is empty takes this second path.
                if (model != null) {
                    if (model.getFileInfos()!=null&&model.getFileInfos().isEmpty()==false) {
                        Intent intent = new Intent(getActivity(), HospitalFileReportActivity.class);
                        intent.putExtra("key_health_report", model);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), HospitalReportActivity.class);
                        intent.putExtra("visitIdNo",model.getVisitIdNo());
                        intent.putExtra("physicalPackage", model.getPhysicalPackage());
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onGetReportDetailFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    public void requestDeleteReportById(String reportId) {
        showProgressDialog("请稍等...");
        reportRequester.deleteReportById(reportId, mUserManager.getToken(), new OnDeleteReportListener() {
            @Override
            public void onDeleteReportListSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "删除成功！");
                // The reload isn't done here directly: this activity's onRefreshHealthRecord
                // receives the event and calls requestReportList, and any other registered
                // subscriber is told as well.
                EventBus.getDefault().post(new RefreshHealthRecord());// 刷新列表
            }

            @Override
            public void onDeleteReportListFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord record) {
        // ThreadMode.MAIN delivers this on the main thread, so it can start the dialog and touch
        // views.
        requestReportList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers a destroy that happens before initRequest has run.
        if(reportRequester!=null){
            reportRequester.cancelAllRequest();
        }
    }
}
