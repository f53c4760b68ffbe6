/*
 * Opens from an intent holding a plan whose id and name are set, shows the name at once, then
 * fetches the plan's visits by id and lists them. onCreate runs the init steps in a fixed order:
 * views, then adapter, then the click listener, then the request. The adapter is bound to the
 * activity's own details list, and a successful answer refills that list in place and notifies the
 * adapter. The request is cancelled in onDestroy.
 */
package com.hk1949.jkhypat.followup.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.followup.data.model.FollowUpDetailBean;
import com.hk1949.jkhypat.followup.ui.adapter.NewServicePlanItemAdapter;
import com.hk1949.jkhypat.global.data.net.ServiceHost;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访方案: 医生在聊天中发来的方案(key_service_plan 只带方案编号和名称), 按编号向服务器查询各次随访的内容并列出
 */
public class NewFollowPlanActivity extends NewBaseActivity {

    public static final String KEY_SERVICE_PLAN = "key_service_plan";
    public static final String KEY_FROM_MESSAGE = "key_from_message";

    private CommonTitle ctTitle;
    private TextView tvPlanName;
    private ListView lvPlan;

    private FollowUpDetailBean plan;
    private boolean isFromMessage;
    private List<FollowUpDetailBean.DetailsBean> details = new ArrayList<>();
    private NewServicePlanItemAdapter adapter;
    private JsonRequestProxy rq_plan;

    /**
     * The id and token are appended as they are, so id 12 with token abc gives host +
     * "/HealthManagerAPI/followup/detail/12?token=abc".
     */
    private static String getPlanDetail(String followupId, String token) {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/followup/detail/" + followupId + "?token=" + token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_follow_plan);
        plan = (FollowUpDetailBean) getIntent().getSerializableExtra(KEY_SERVICE_PLAN);
        isFromMessage = getIntent().getBooleanExtra(KEY_FROM_MESSAGE, false);
        // Without a plan, every later step would dereference null, so the activity finishes and
        // returns before any init step runs.
        if (plan == null) {
            ToastFactory.showToast(getActivity(), "传递的参数不正确");
            finish();
            return;
        }
        // initView must come before initValue, which writes to tvPlanName and lvPlan, and
        // initRequest comes last so that the adapter exists when the answer arrives.
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        ctTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvPlanName = (TextView) findViewById(R.id.tv_plan_name);
        lvPlan = (ListView) findViewById(R.id.lv_plan);
    }

    @Override
    protected void initValue() {
        tvPlanName.setText(plan.getPlanName());
        // The adapter holds the same details list that onResult clears and refills, so that list
        // must be changed in place and never replaced.
        adapter = new NewServicePlanItemAdapter(getActivity(), details, isFromMessage);
        lvPlan.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        rq_plan = new JsonRequestProxy(getPlanDetail(plan.getFollowupId(), mUserManager.getToken(getActivity())));
        rq_plan.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Both onResponseError and onResult hide the dialog shown before the request was
                // sent.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Only an answer whose "result" is "success" is parsed; the "data" object is read
                // as a full FollowUpDetailBean, and its name replaces the one from the intent.
                if ("success".equals(mDataParser.getValue(response, "result", String.class))) {
                    FollowUpDetailBean detail = mDataParser.getValue(response, "data", FollowUpDetailBean.class);
                    if (detail != null) {
                        tvPlanName.setText(detail.getPlanName());
                        // Clearing first means that a repeated answer replaces the rows and does
                        // not add a second copy of them.
                        details.clear();
                        if (detail.getDetails() != null) {
                            details.addAll(detail.getDetails());
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), mDataParser.getValue(response, "message", String.class), "请求失败!");
                }
            }
        });
        // The dialog is shown before get so that it covers the request.
        showProgressDialog("请稍等");
        rq_plan.get();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rq_plan is still null when onCreate finished early for a missing plan, because
        // initRequest never ran.
        if (rq_plan != null) {
            rq_plan.cancel();
        }
    }
}
