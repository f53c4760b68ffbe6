/*
 * Shows one physical-exam order and lets the user pick a refund reason and submit a refund request
 * for it. onCreate reads the order from the launching intent, binds the views, fills in the order
 * details and wires the listeners. It then creates the two requesters and fires the per-cloud
 * price request and the refund-reason request. The reason list holds the server's reasons plus one
 * free-text "other" entry at the end. The selection callback stores either the chosen label or a
 * flag that makes displayApplyRefundInfo read the text field instead. Submitting builds an
 * ApplyRefund and sends it; on success it broadcasts RefreshExamOrder and closes, and pending
 * requests are cancelled in onDestroy.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.event.RefreshExamOrder;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.mine.activity.CustomerServiceActivity;
import com.hk1949.jkhypat.physicalexam.business.request.ColorfulCloudRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnApplyRefundListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnCancelOrderReasonListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.jkhypat.physicalexam.data.model.ApplyRefund;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.OrderCancelReason;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.physicalexam.ui.adapter.CancelOrderAdapter;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ApplyRefundActivity extends NewBaseActivity {
    /**
     * Intent extra key under which callers must put a Serializable NewPhysicalExamOrder; without
     * it the screen toasts an error and finishes.
     */
    public static final String KEY_EXAM_ORDER = "key_exam_order";

    private CommonTitle commonTitle;
    private TextView tvPackageName, tvPersonInfo,tvCommit, tvLeaveMessage, tvPackagePrice, tvPayPrice,
            tvPostage, tvCloudPrice, tvServiceAgency, tvHospitalName, tvExplain, tvContact, tvRecommendProgram;
    private EditText etOtherReason;
    private ImageView ivPackage, ivAgency;
    private ListView lvCancelReason;
    private CancelOrderAdapter mCancelOrderAdapter;

    private View layoutPackageInfo, layoutServiceAgency, layoutPrint;
    /**
     * Each flag is true while its section is collapsed, so the next tap on the arrow expands it;
     * initImgStatus sets both sections collapsed to match.
     */
    private boolean expandPackageFlag = true, expandAgency = true;

    private NewPhysicalExamOrder physicalExamOrder;
    private ApplyRefund applyRefund;
    private List<OrderCancelReason> cancelReasons = new ArrayList<>();
    private String examPersonInfo, physicalTypeName;

    private PhysicalExamOrderRequester phyExamOrderRequester;
    private ColorfulCloudRequester colorfulCloudRequester;
    /**
     * Refund reason sent to the server: a list label when a server reason is chosen, otherwise
     * overwritten with the text field at submit time.
     */
    private String cancelReason;
    /**
     * True when a server-provided reason is selected. It starts false, so submitting with nothing
     * selected uses the typed text.
     */
    private boolean fromBackstageGet;

    /**
     * Price of one cloud from the server; stays 0 until the price request succeeds, and the cloud
     * deduction text is only set after that.
     */
    private double perCloudPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        // Order matters: initValue writes into views found by initView, and initEvent registers a
        // callback on the adapter that initValue creates. The request methods use requesters built
        // in initRequest.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestCloudPrice();
            requestCancelReasons();
        }else {
            ToastFactory.showToast(this,"启动参数错误");
            this.finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Returns false when the extra is missing, or when it is not the expected order object,
        // since the cast would throw.
        physicalExamOrder = (NewPhysicalExamOrder) getIntent().getSerializableExtra(KEY_EXAM_ORDER);
        return physicalExamOrder != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutPackageInfo = findViewById(R.id.layout_package_info);
        layoutServiceAgency = findViewById(R.id.layout_service_agency);
        layoutPrint = findViewById(R.id.layout_print);

        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvPersonInfo = (TextView) findViewById(R.id.tv_person_info);
        tvLeaveMessage = (TextView) findViewById(R.id.tv_leave_message);
        tvPackagePrice = (TextView) findViewById(R.id.tv_package_price);
        tvPostage = (TextView) findViewById(R.id.tv_postage);
        tvCloudPrice = (TextView) findViewById(R.id.tv_cloud_price);
        tvRecommendProgram = (TextView)findViewById(R.id.tv_recommend_program);
        tvPayPrice = (TextView) findViewById(R.id.tv_pay_price);
        tvServiceAgency = (TextView) findViewById(R.id.tv_service_agency);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvExplain = (TextView) findViewById(R.id.tv_explain);

        etOtherReason = (EditText) findViewById(R.id.et_other_reason);

        ivPackage = (ImageView) findViewById(R.id.iv_package);
        ivAgency = (ImageView) findViewById(R.id.iv_agency);
        lvCancelReason = (ListView) findViewById(R.id.lv_cancel_reason);

    }

    @Override
    protected void initValue() {
        tvExplain.setText("请说明退款原因，以便我们核实处理");
        initImgStatus();

        displayOrderDetailInfo();

        mCancelOrderAdapter = new CancelOrderAdapter(getActivity(), cancelReasons);
        lvCancelReason.setAdapter(mCancelOrderAdapter);
    }

    @Override
    protected void initEvent() {
        // One Intent shared by the listeners below; only the contact button uses it, retargeting
        // it to the customer service screen on each tap.
        final Intent intent = new Intent();
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                jumpToMsgCustomer();
            }
        });

        ivPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the package section when collapsed (up arrow, visible) and collapses it
                // otherwise (down arrow, gone).
                if (expandPackageFlag) {
                    expandPackageFlag = false;
                    ivPackage.setImageResource(R.drawable.icon_upward);
                    layoutPackageInfo.setVisibility(View.VISIBLE);
                } else {
                    expandPackageFlag = true;
                    ivPackage.setImageResource(R.drawable.icon_downward);
                    layoutPackageInfo.setVisibility(View.GONE);
                }
            }
        });

        ivAgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the package section, applied to the service agency section.
                if (expandAgency) {
                    expandAgency = false;
                    ivAgency.setImageResource(R.drawable.icon_upward);
                    layoutServiceAgency.setVisibility(View.VISIBLE);
                } else {
                    expandAgency = true;
                    ivAgency.setImageResource(R.drawable.icon_downward);
                    layoutServiceAgency.setVisibility(View.GONE);
                }
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestApplyRefund();
            }
        });

        tvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), CustomerServiceActivity.class);
                startActivity(intent);
            }
        });

        mCancelOrderAdapter.setCallBack(new CancelOrderAdapter.OnSelectReason() {
            @Override
            public void select(int selectPosition) {
                // Exactly one reason ends up checked: the loop marks the tapped position and
                // clears every other one, and the adapter is then refreshed to redraw the marks.
                cancelReasons.get(selectPosition).setChecked(true);
                for (int i = 0; i < cancelReasons.size(); i++) {
                    if (selectPosition == i) {
                        cancelReasons.get(i).setChecked(true);
                    } else {
                        cancelReasons.get(i).setChecked(false);
                    }
                }

                // The last row is always the "other" entry appended in requestCancelReasons.
                // Choosing it shows the free-text area and defers the reason to
                // displayApplyRefundInfo. Any other row stores its label right away.
                if (selectPosition == cancelReasons.size() - 1) {
                    fromBackstageGet = false;
                    layoutPrint.setVisibility(View.VISIBLE);
                } else {
                    fromBackstageGet = true;
                    layoutPrint.setVisibility(View.GONE);
                    cancelReason = cancelReasons.get(selectPosition).getLabel();
                }
                mCancelOrderAdapter.notifyDataSetChanged();
            }
        });

        tvPackageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ApplyRefundActivity.this, PhysicalExamDetailActivity.class);
                // Passes the order's exam package to the detail screen; postage is added only when
                // hospital info is present, so the receiver must cope with a missing "postAge"
                // extra.
                intent.putExtra("phyHosInfo",physicalExamOrder.getPhysicalInfo());
                if (physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo() != null){
                    intent.putExtra("postAge",physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo().getPostage());
                }
                ApplyRefundActivity.this.startActivity(intent);
            }
        });

        tvHospitalName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyRefundActivity.this, PhysicalHospitalDetailActivity.class);
                // Opens the hospital detail screen for the hospital attached to the order's
                // package.
                intent.putExtra("key_hospital",physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo());
                startActivity(intent);
            }
        });
    }


    @Override
    protected void initRequest() {
        // Created before any request is sent; onDestroy null-checks them because they are never
        // built when launch parameters fail.
        phyExamOrderRequester = new PhysicalExamOrderRequester();
        colorfulCloudRequester = new ColorfulCloudRequester();
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to the phone
     * permission request.
     */
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 1;
    //一个拨打电话的实现方法
    private void phonePermmission() {
        // 首先判断这个权限有没有被授予
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, which happens after an earlier
            // denial, this sends the user to the app's settings page instead of asking again. On a
            // first request it asks directly, and the answer arrives in
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                // 跳到权限设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // 申请授权
                ActivityCompat.requestPermissions(ApplyRefundActivity.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            // Permission already granted, so the call starts right away.
            CallPhone();
        }
    }

    /**
     * 联系客服
     */
    private void jumpToMsgCustomer() {
        // Uses the first customer service entry held by MessageFragment; the list must hold at
        // least one entry, or get(0) throws. The chat opens with the customer service id from the
        // IM id converter.
        PrivateDoctorOrderBean doctor = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy.getInstance().getIMProxy(getActivity())
                .startCustomerServiceTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),IMUtil.getChatPersonInfo(doctor.getDoctorInfo()));
    }

    private void initImgStatus() {
        ivPackage.setImageResource(R.drawable.icon_downward);
        layoutPackageInfo.setVisibility(View.GONE);
        ivAgency.setImageResource(R.drawable.icon_downward);
        layoutServiceAgency.setVisibility(View.GONE);
    }

    private void displayOrderDetailInfo() {

        // Builds the text blocks of the order card from the order. A person object, when present,
        // takes priority over the order's own name and phone fields.
        tvPackageName.setText(physicalExamOrder.getPackageName());

        Person personInfo = physicalExamOrder.getPersonInfo();
        String sex;
        // With no person attached, the name and phone come from the order itself. Sex is followed
        // by a space only when set, so an empty sex leaves two adjacent spaces.
        if (personInfo == null) {
            String age = "";
            if (physicalExamOrder.getDateOfBirth() != null) {
                age = AgeUtil.getAge(physicalExamOrder.getDateOfBirth()) + "岁";
            }
            if(StringUtil.isNull(physicalExamOrder.getSex())){
                sex = "";
            }else{
                sex = physicalExamOrder.getSex() + " ";
            }
            examPersonInfo = physicalExamOrder.getPersonName() + " " + sex + " " + physicalExamOrder.getMobilephone();
        } else {
            if(StringUtil.isNull(physicalExamOrder.getSex())){
                sex = "";
            }else{
                sex = physicalExamOrder.getSex() + " ";
            }
            if (personInfo.getDateOfBirth() != null) {
                examPersonInfo = personInfo.getPersonName() + " " + sex + " " + personInfo.getMobilephone();
            } else {
                examPersonInfo = personInfo.getPersonName() + " " + sex + " " + personInfo.getMobilephone();
            }
        }

        //学校体检信息
        String schoolInfo = "";
        // Type "05" adds a school line. For example, school S, grade 3 and class 2 give "S 3年级 2班"
        // plus a newline; it is skipped when the school is empty.
        if (physicalExamOrder.getPhysicalInfo().getPhysicalType().equals("05")){
            if (StringUtil.isNull(physicalExamOrder.getSchool())) {
                schoolInfo = "";
            } else {
                schoolInfo = physicalExamOrder.getSchool() + " " + physicalExamOrder.getGrade() + "年级 " + physicalExamOrder.getClassInSchool() + "班\n";
            }
        }
        //预约时间
        String appointDate = "预约日期:" + DateUtil.getFormatDate(physicalExamOrder.getAppointPhysicalDate(), "yyyy-MM-dd");

        // Service type "1" means self-arranged exam and "2" means home-visit exam; any other value
        // adds no line.
        if("1".equals(physicalExamOrder.getServiceType())) {
            physicalTypeName = "自行体检\n";
        }else if("2".equals(physicalExamOrder.getServiceType())) {
            physicalTypeName = "上门体检\n";
        }else{
            physicalTypeName ="";
        }
        // Card layout: person line, optional school line, a "-" separator, appointment date,
        // optional service type line, another "-", then the non-recommended item names, one per
        // line.
        tvPersonInfo.setText(examPersonInfo + "\n" + schoolInfo + "-\n" + appointDate + "\n" +physicalTypeName+"-\n"+ getPhysicalItemsInfo());

        if (StringUtil.isNull(physicalExamOrder.getMessage())) {//没有留言
            tvLeaveMessage.setText("留言:无");
        } else {//有留言
            tvLeaveMessage.setText("留言:" + physicalExamOrder.getMessage());
        }

        tvPackagePrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getCharge()));
        tvPayPrice.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getFactCharge()));
        // Postage counts only when the report is to be posted; otherwise a fixed zero amount is
        // shown.
        if (physicalExamOrder.isPostReportSign()) {
            tvPostage.setText("¥" + NumberUtil.formatValue(physicalExamOrder.getPostage()));
        } else {
            tvPostage.setText("¥0.00");
        }
        Hospital hospitalBasicInfo = physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo();
        // Phone and address of the order's hospital go into the collapsible agency section; the
        // hospital name goes into its own clickable view.
        String serviceAgencyInfo = "电话" + ":" + hospitalBasicInfo.getPhone() +"\n"+"地址"+":"+hospitalBasicInfo.getAddress();
        tvServiceAgency.setText(serviceAgencyInfo);
        tvHospitalName.setText(hospitalBasicInfo.getHospitalName());
    }

    private String getPhysicalItemsInfo(){
        StringBuilder sb = new StringBuilder();
        List<PhysicalItem> items = physicalExamOrder.getPhysicalOrderDetailList();
        // Returns the item names as newline-separated text. As a side effect it appends
        // recommended items to tvRecommendProgram, so calling it twice would list them twice.
        if (items.isEmpty()) {
            sb.append("");
        } else {
            for (int i = 0; i < items.size(); i++) {
                // Recommended items are listed separately with a price only when the order has no
                // group id. Inside a group, they join the plain name list.
                if (items.get(i).isRecommendSign()&&physicalExamOrder.getGroupIdNo() == null){
                    // The promotional price wins when present. For example, promote null and
                    // origin 120 gives 120, which is shown through NumberUtil.formatValue followed
                    // by "元".
                    double d = items.get(i).getPricePromote() == null ? items.get(i).getPriceOrigin():items.get(i).getPricePromote();
                    tvRecommendProgram.append(items.get(i).getItemGroupName() + " " + NumberUtil.formatValue(d) + "元" + "\n");
                }else {
                    sb.append(items.get(i).getItemGroupName() + "\n");
                }
            }
        }
        return sb.toString();
    }


    /**
     * 组装退款申请信息
     */
    private void displayApplyRefundInfo() {
        // Builds a new request body on each submit from the current user id, the order id and the
        // reason chosen at that moment.
        applyRefund = new ApplyRefund();
        applyRefund.setPersonIdNo(mUserManager.getPersonId());
        applyRefund.setServiceIdNo(physicalExamOrder.getOrderIdNo());
        // When "other" is selected, or nothing at all, the reason is whatever is in the text
        // field, which may be empty.
        if (!fromBackstageGet) {
            cancelReason = etOtherReason.getText().toString();
        }
        applyRefund.setRefundReason(cancelReason);
    }

    private void setTotalCloudPrice() {

        // Shown as a deduction, e.g. 50 clouds at 0.1 each gives "-¥" followed by the formatted
        // 5.0.
        tvCloudPrice.setText("-¥"+getTotalCloudPrice());
    }

    private String getTotalCloudPrice() {
        Logger.e("dev test ###1"," 每朵彩云价格 perCloudPrice value "+perCloudPrice+" 总的彩云个数值："+physicalExamOrder.getCloudNum());
        // Total deduction is the per-cloud price times the order's cloud count, formatted by
        // NumberUtil. Before the price arrives it is 0 times the count.
        String totalCloudPrice = NumberUtil.formatValue(perCloudPrice * physicalExamOrder.getCloudNum());
        Logger.e("dev test test"," totalCloudPrice value == "+totalCloudPrice);
        return totalCloudPrice;
    }

    private void requestCloudPrice(){
        // The token-authenticated price request. On success it stores the price and refreshes the
        // deduction text; on failure the server message is toasted and the deduction stays unset.
        colorfulCloudRequester.pricePerCloud(mUserManager.getToken(), new OnGetCloudPriceListener() {
            @Override
            public void onGetCloudSuccess(double price) {
                hideProgressDialog();
                Logger.e("dev test test ### <<<<"," price value == "+price);
                perCloudPrice = price;
                setTotalCloudPrice();
            }

            @Override
            public void onGetCloudFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),exception.getMessage());
            }
        });
    }




    private void requestApplyRefund(){
        // The dialog stays up until one of the two callbacks hides it.
        showProgressDialog("申请退款");
        displayApplyRefundInfo();
        phyExamOrderRequester.applyRefund(mUserManager.getToken(), applyRefund, new OnApplyRefundListener() {
            @Override
            public void onApplyRefundSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),"申请退款");
                // Lets subscribers, such as order lists, reload before this screen closes.
                EventBus.getDefault().post(new RefreshExamOrder());
                finish();
            }

            @Override
            public void onApplyRefundFail(Exception error) {
                hideProgressDialog();
                // On failure the screen stays open with the current selection, so the user can
                // retry.
                ToastFactory.showToast(getActivity(),error.getMessage());
            }
        });
    }

    private void requestCancelReasons(){
        phyExamOrderRequester.cancelApplyRefundReasons(new OnCancelOrderReasonListener() {
            @Override
            public void onCancelOrderReasonSuccess(List<OrderCancelReason> reasons) {
                hideProgressDialog();
                // Replaces the list contents in place rather than swapping the list, because the
                // adapter holds this same list instance.
                cancelReasons.clear();
                for(int i = 0; i < reasons.size(); i++){
                    cancelReasons.add(reasons.get(i));
                }
                // The "other" entry is always appended last, which the selection callback relies
                // on. If the request fails, the list stays empty and no "other" entry exists.
                OrderCancelReason cancelReason = new OrderCancelReason();
                cancelReason.setLabel("其他原因");
                cancelReasons.add(cancelReason);
                mCancelOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelOrderReasonFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),exception.getMessage());
            }
        });
    }

    /**
     * 拨打电话
     */
    private void CallPhone() {
        // Fixed customer service number; the empty check below can only fail if this constant is
        // changed to an empty value.
        String telPhone = "400-555-0100";
        if (StringUtil.isNull(telPhone)) {
            ToastFactory.showToast(getActivity(), "号码不能为空！");
        } else {
            Intent intent = new Intent();
            // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission,
            // which is why callers go through phonePermmission.
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + telPhone);
            intent.setData(data);
            startActivity(intent);
        }
    }

    //请求授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CALL_PHONE:
                // The results array can be empty when the permission dialog is dismissed or
                // interrupted, so its length is checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CallPhone();
                } else {
                    ToastFactory.showToast(getActivity(),"授权失败！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests so their callbacks don't update views or show toasts after
        // the activity is destroyed.
        if (phyExamOrderRequester != null){
            phyExamOrderRequester.cancelAllRequest();
        }
        if (colorfulCloudRequester != null){
            colorfulCloudRequester.cancelAllRequest();
        }
    }
}
