/*
 * Lets the user score a physical-exam order on three criteria, write a comment and submit it
 * through ExamEvaluateRequester. onCreate reads the order from the intent, and only when it is
 * present runs initView, initValue, initEvent and initRequest in that order; otherwise it shows a
 * toast and finishes. The adapter callback writes each score into one shared OrderEvaluate. The
 * submit button copies the order ids and the text into it, validates it and sends it. On success
 * it posts RefreshExamOrder on EventBus and closes; on failure it re-enables the button so the
 * user can retry.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.event.RefreshExamOrder;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.business.request.ExamEvaluateRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnExamEvaluateListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.OrderEvaluate;
import com.hk1949.jkhypat.physicalexam.ui.adapter.EvaluateOrderAdapter;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class OrderServiceEvaluateActivity extends NewBaseActivity {

    /**
     * Callers must put a Serializable NewPhysicalExamOrder under this key, or the activity
     * finishes at once.
     */
    public static final String KEY_EXAM_ORDER = "key_exam_order";
    private CommonTitle commonTitle;

    private ListView lvEvaluateInfo;
    private EvaluateOrderAdapter mEvaluateOrderAdapter;

    private ImageView ivPackage;
    private TextView tvPackageName;
    private TextView tvHospitalName;
    private TextView tvPhone;
    private TextView tvAddress;

    private EditText etContent;

    private Button btnCommitEvaluate;

    // 评价
    private String[] evaluates = {"综合指数", "服务态度", "院内环境"};

    private ExamEvaluateRequester examEvaluateRequester;

    /**
     * Created once in initValue and reused for every submit attempt. Score fields stay 0 until
     * their row is rated.
     */
    private OrderEvaluate orderEvaluate;

    private NewPhysicalExamOrder physicalExamOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_service_evaluate);
        // initView must run before initValue, because displayPackageInfo writes into the views
        // that initView looks up.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            getActivity().finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        physicalExamOrder = (NewPhysicalExamOrder) getActivity().getIntent()
                .getSerializableExtra(KEY_EXAM_ORDER);
        // getSerializableExtra gives null when the key is absent, which sends onCreate to its
        // finish branch.
        return physicalExamOrder != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvEvaluateInfo = (ListView) findViewById(R.id.lv_evaluate_info);

        ivPackage = (ImageView) findViewById(R.id.iv_package);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        etContent = (EditText) findViewById(R.id.et_content);

        btnCommitEvaluate = (Button) findViewById(R.id.btn_commit_evaluate);
    }

    @Override
    protected void initValue() {
        displayPackageInfo();

        orderEvaluate = new OrderEvaluate();
        // Row i of the list shows evaluates[i], and the callback below maps rows 0, 1 and 2 to
        // satisfaction, service quality and environment.
        mEvaluateOrderAdapter = new EvaluateOrderAdapter(getActivity(), evaluates);
        lvEvaluateInfo.setAdapter(mEvaluateOrderAdapter);

        mEvaluateOrderAdapter.setCallBack(new EvaluateOrderAdapter.CallBack() {

            @Override
            public void select(int pos, int rate) {
                // Any pos outside 0 to 2 is ignored. A rate of 0 is later treated as not rated.
                if (pos == 0) {
                    orderEvaluate.setSatisfactionDegree(rate);
                } else if (pos == 1) {
                    orderEvaluate.setServiceQuality(rate);
                } else if (pos == 2) {
                    orderEvaluate.setHospitalEnvironmentDegree(rate);
                }
            }
        });

    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        btnCommitEvaluate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // evaluateInfo must come first, because the content check reads appraiseContent,
                // which is copied from the text box only here.
                evaluateInfo();
                if (vertifyEvaluateInfo()) {
                    requestEvaluate();
                }
            }
        });
    }

    @Override
    protected void initRequest() {
        examEvaluateRequester = new ExamEvaluateRequester();
    }

    private void displayPackageInfo() {
        Hospital hospital = physicalExamOrder.getPhysicalInfo()
                .getHospitalBasicInfo();
        tvPackageName.setText(physicalExamOrder.getPackageName());
        // At most the first two characters of both labels are shown, ahead of the hospital name.
        String level = hospital.getHospitalLevelLabel() == null ? "" : hospital.getHospitalLevelLabel();
        String hospitalLevel = level.substring(0, Math.min(2, level.length()));
        String hospitalType = hospital.getHospitalTypeLabel().substring(0, Math.min(2, hospital.getHospitalTypeLabel().length()));
        tvHospitalName.setText(hospitalLevel + " " + hospitalType + " "
                + hospital.getHospitalName());
        tvPhone.setText("电话:" + hospital.getPhone());
        tvAddress.setText("地址:" + hospital.getAddress());

        ImageLoader.displayImage(
                physicalExamOrder.getPhysicalInfo().getPackagePic(), ivPackage,
                ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
    }

    private void evaluateInfo() {
        // Taken on each press, so a retry after a failure sends a fresh timestamp.
        orderEvaluate.setApprasieDateTime(System.currentTimeMillis());
        orderEvaluate.setHospitalIdNo(physicalExamOrder.getHospitalIdNo());
        orderEvaluate.setServiceIdNo(physicalExamOrder.getServiceIdNo());
        orderEvaluate.setPersonIdNo(physicalExamOrder.getPersonIdNo());
        orderEvaluate.setAppraiseContent(etContent.getText().toString());
    }

    private void requestEvaluate() {
        // Disabled while the request is in flight to block duplicate submissions. Only the failure
        // path turns it back on.
        btnCommitEvaluate.setEnabled(false);
        examEvaluateRequester.examEvaluate(mUserManager.getToken(), orderEvaluate, new OnExamEvaluateListener() {

            @Override
            public void onExamEvaluateSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "评价成功");
                // Lets subscribers that show exam orders reload them before this screen closes.
                EventBus.getDefault().post(new RefreshExamOrder());
                finish();
            }

            @Override
            public void onExamEvaluateFail(Exception error) {
                hideProgressDialog();
                btnCommitEvaluate.setEnabled(true);
                ToastFactory.showToast(getActivity(), error.getMessage());
            }
        });
    }

    private boolean vertifyEvaluateInfo() {
        boolean result = false;
        // All three scores must be non-zero. For example, rating only the first two rows leaves
        // the environment score at 0, so a toast appears and no request is sent.
        if (orderEvaluate.getSatisfactionDegree() == 0
                || orderEvaluate.getServiceQuality() == 0
                || orderEvaluate.getHospitalEnvironmentDegree() == 0) {
            Toast.makeText(this, "请给我们的服务打分", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNull(orderEvaluate.getAppraiseContent())) {
            Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester is null only when the launch check failed, since initRequest was skipped
        // in that case.
        if (examEvaluateRequester != null) {
            examEvaluateRequester.cancelAllRequest();
        }
    }

}
