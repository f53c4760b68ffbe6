/*
 * Runs the order screen for buying a private doctor service. It shows the doctor and service
 * passed in the host activity's intent, lets the user set how many units to buy and who the
 * service is for, optionally spends cloud balance as a discount, and posts the order. The fee
 * state lives in the fragment fields singleFee, mCouldCount and cloudPrice. CloudPayViewHolder and
 * updateTotalFee both read that state to redraw the discount text and the payable total whenever
 * the count, the toggle or the cloud amount changes. Requests are built in initRQs and started in
 * onActivityCreated, so initRQs and initViews must have run first.
 */
package com.hk1949.jkhypat.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DepartmentMap;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.DoctorServicePrivates;
import com.hk1949.jkhypat.event.UpdateDoctorData;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.member.activity.ChooseMemberActivity;
import com.hk1949.jkhypat.mine.wallet.activity.GetCloudBusiness;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.pay.PaySuccessActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.AddSubEditText;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateDoctorOrderDetailFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * tv_total_cost shows the amount still to pay after the cloud discount, while tv_fee shows the
     * unit price and its unit.
     */
    private TextView tv_total_cost, tv_fee;
    private TextView tvDocName;
    private TextView tvHosName;
    private TextView tvTechnical;
    private TextView tvDocTypeName;
    private TextView tvServiceContent;
    private TextView tvServicePeriod;
    private TextView tvServiceUnite;
    private TextView tv_dep;
    ImageView img_doctor;
    //选择就诊人
    View lay_choose_user;
    TextView tv_user;
    //彩云
    View lay_cloud;
    TextView tvCloudDescribe;
    //支付购买
    Button btn_pay;
    JsonRequestProxy rqGenerateOrder;
    //健康宝
    GetCloudBusiness mGetCloudBusiness;
    CloudPayViewHolder mCloudPayViewHolder;
    //彩云总数
    double mCouldCount = 0;
    /**
     * Yuan value of one cloud. While it is 0, any number of clouds gives no discount in
     * updateCloudDes or updateTotalFee.
     */
    double cloudPrice = 0;
    //选择月份
    View lay_choose_month;
    EditText et_value_time;
    Button btn_substract_time, btn_add_time;
    private LinearLayout layoutSelectTime;

    private JsonRequestProxy rq_deps,rq_query;

    private DoctorBean doctorBean;
    private DoctorServicePrivates service;
    //请求支付,就诊人
    int examPersonIdNo = -1;
    String examPersonAge = "";
    String examIDCardNo = "";
    String examPersonSex = "";
    String examPersonPhone = "";
    String examPersonName;

    /**
     * Unit count used for service type "5", whatever the count field shows.
     */
    private static final int FAMILY_DOCTOR_SERVICENUM = 1;
    /**
     * Price of one unit, read from the service in initViews; getTotalFee multiplies it by
     * getServiceNum.
     */
    double singleFee = 0;
    /**
     * Used only to format the start and end times written to the log.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must supply a DoctorBean under "bean" and a DoctorServicePrivates
        // under "service", because initViews and the order request read both directly.
        doctorBean = (DoctorBean) getActivity().getIntent().getSerializableExtra("bean");
        service = (DoctorServicePrivates) getActivity().getIntent().getSerializableExtra("service");
        examPersonIdNo = mUserManager.getPersonId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both requests and the listeners they fire are created in initRQs. Their responses write
        // into mCloudPayViewHolder, which initViews creates.
        mGetCloudBusiness.sendDefaultRQ();
        rqQuery();
        // DepartmentMap.departmentMap is static, so a map already filled earlier in the process
        // skips the department request.
        if (!DepartmentMap.departmentMap.isEmpty()){
            setDep();
        }else {
            rqDeps();
        }
    }
    private void rqDeps(){
        JSONObject obj = new JSONObject();
        rq_deps.post(obj);
    }

    private void rqQuery(){
        // Cancelling first keeps a repeated call from leaving two cloud queries in flight.
        rq_query.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        rq_query.post(maps);
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_private_doctor_order));

        btn_pay = (Button) findViewById(R.id.btn_pay);
        tv_total_cost = (TextView) findViewById(R.id.tv_total_cost);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        lay_choose_user = findViewById(R.id.lay_choose_user);
        lay_cloud = findViewById(R.id.lay_cloud);
        tvCloudDescribe = (TextView) lay_cloud.findViewById(R.id.tv_cloud_describe);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_dep = (TextView) findViewById(R.id.tv_dep);
        tvDocName = (TextView) findViewById(R.id.tv_doctorname);
        tvHosName = (TextView) findViewById(R.id.tv_hospital_name);
        tvTechnical = (TextView) findViewById(R.id.tv_technical);
        tvDocTypeName = (TextView) findViewById(R.id.tv_doctor_type_name);
        tvServiceContent = (TextView) findViewById(R.id.tv_service_content);
        tvServicePeriod = (TextView) findViewById(R.id.tv_service_period);
        tvServiceUnite = (TextView) findViewById(R.id.tv_service_unite);
        layoutSelectTime = (LinearLayout) findViewById(R.id.layout_select_time);
        lay_choose_user.setOnClickListener(this);
        btn_pay.setOnClickListener(this);

        lay_choose_month = findViewById(R.id.lay_choose_month);
        et_value_time = (EditText) lay_choose_month
                .findViewById(R.id.et_value_time);
        btn_substract_time = (Button) lay_choose_month
                .findViewById(R.id.btn_substract_time);
        btn_add_time = (Button) lay_choose_month
                .findViewById(R.id.btn_add_time);

        // Raises the unit count by one, up to 100, then redraws the total. The cloud maximum is
        // rebuilt because it depends on the fee.
        btn_add_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count field must hold an integer string, or the parse throws.
                int value = Integer.parseInt(et_value_time.getText().toString());
                if (++value <= 100) {
                    et_value_time.setText("" + value);
                    et_value_time.setSelection(et_value_time.getText()
                            .length());
                    updateTotalFee();
                    // With cloud on, the field is re-enabled and refilled with the whole balance
                    // so the amount follows the new maximum. With cloud off, only the maximum is
                    // updated.
                    if (mCloudPayViewHolder.tb_colorcloud_checked.isChecked()){//如果选中
                        //从0恢复到max
                        mCloudPayViewHolder.addSubEditText.setEnabled(true);
                        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
                        mCloudPayViewHolder.addSubEditText.setValue(mCouldCount);
                        mCloudPayViewHolder.updateCloudDes();
                    }else{
                        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
                    }
                }
            }
        });
        // Lowers the unit count by one, never below 1, and then refreshes the fee and the cloud
        // amount the same way as the add button.
        btn_substract_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int value = Integer.parseInt(et_value_time.getText().toString());
                if (--value >= 1) {
                    et_value_time.setText("" + value);
                    et_value_time.setSelection(et_value_time.getText()
                            .length());
                    updateTotalFee();
                    if (mCloudPayViewHolder.tb_colorcloud_checked.isChecked()){//如果选中
                        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
                        //从0恢复到max
                        mCloudPayViewHolder.addSubEditText.setValue(mCouldCount);
                        mCloudPayViewHolder.updateCloudDes();
                    }else{
                        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
                    }
                }

            }
        });

        // Before any count or cloud is applied, the total shows the price of one unit.
        singleFee = service.getServiceFee();
        tv_total_cost.setText(NumberUtil.formatValue(singleFee));

        img_doctor = (ImageView) findViewById(R.id.img_doctor);
        ImageLoader.displayImage(doctorBean.getPicPath(), img_doctor,
                ImageLoader.getBigCommon(R.drawable.default_touxiang));

        tvDocName.setText(doctorBean.getPersonName());
        tvHosName.setText(doctorBean.getHospital().hospitalName);
        tvTechnical.setText(doctorBean.technicalTitle);

        tvDocTypeName.setText(service.getServiceName());
        if (!StringUtil.isNull(service.getServiceDescribe())) {
            tvServiceContent.setText("服务描述:"+service.getServiceDescribe());
        } else {
            tvServiceContent.setText("购买期内不限次数咨询");
        }
        // Type "4" lets the user change the count. Type "5" fixes the field at the service length
        // and disables both buttons.
        if ("4".equals(service.getServiceType())) {
            tv_fee.setText("¥" + NumberUtil.formatValue(singleFee) + "元/" + service.getServiceUnits());
            btn_substract_time.setEnabled(true);
            btn_add_time.setEnabled(true);
        }else if ("5".equals(service.getServiceType())){
            tv_fee.setText("¥" + NumberUtil.formatValue(singleFee) + "元/" + service.getServiceLength()+service.getServiceUnits());
            // For type "5" the field shows the length, which getMonthCount uses for the end date.
            // getServiceNum still returns 1, so the fee is one singleFee.
            et_value_time.setText(""+service.getServiceLength());
            btn_substract_time.setEnabled(false);
            btn_add_time.setEnabled(false);
        }
        tvServicePeriod.setText(service.getServiceUnits());
        tvServiceUnite.setText(service.getServiceUnits());

        tvCloudDescribe.setText("可用彩云数(");

        examPersonName = mUserManager.getPersonName();
        setExamUserName();

        // The holder is created after singleFee and the count field are set, because its initViews
        // computes the cloud maximum from singleFee times getServiceNum. The toggle starts
        // disabled until the cloud query answers.
        mCloudPayViewHolder = new CloudPayViewHolder();
        mCloudPayViewHolder.initViews(lay_cloud);

        mCloudPayViewHolder.setTBEnable(false);
        mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
    }

    /**
     * Months covered by the order, parsed from the same field that getServiceNum reads for type
     * "4".
     */
    private int getMonthCount() {
        return Integer.parseInt(et_value_time.getText().toString());
    }

    private void setExamUserName() {
        // An empty name leaves the user label as it is.
        if (!TextUtils.isEmpty(examPersonName)) {
            tv_user.setText(examPersonName);
        }
    }

    /**
     * 彩云数
     */
    private double getCloudUsedCount() {
        return mCloudPayViewHolder.getCloudCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one chooseUser starts the member picker with.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // A result without "memberIdNo" sets the id to -1. The order then omits the
                    // recipient fields, although the shown name stays.
                    examPersonIdNo = data
                            .getIntExtra("memberIdNo", -1);
                    if (examPersonIdNo != -1) {
                        examPersonAge = data.getStringExtra("age");
                        examPersonSex = data.getStringExtra("sex");
                        examIDCardNo = data.getStringExtra("idcardno");
                        examPersonPhone = data.getStringExtra("phone");
                        examPersonName = data.getStringExtra("name");
                        setExamUserName();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initRQs() {
        rqGenerateOrder = new JsonRequestProxy(
                URL.addNewPrivateDoctorOrder(mUserManager.getToken())
        );
        // Handles the order response. Once the data parses, it opens either the success screen or
        // the payment screen and then finishes the host activity.
        rqGenerateOrder
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

                    @Override
                    public void onResponseSuccess(String response) {
                        hideProgressDialog();
                        JSONObject res = JsonUtil.getSuccess(getActivity(),
                                response);
                        try {
                            if (res != null) {
                                JSONObject data = res.getJSONObject("data");
                                String serviceIdNo = data.getString("serviceIdNo");
                                // The amount to pay comes from the server's priceInfo, not from
                                // the total shown on this screen.
                                double finalTotalPrice = data.getJSONObject("priceInfo").getDouble("finalTotalPrice");
                                // A zero or negative price means clouds covered the fee. The
                                // doctor list is told to refresh and the payment step is skipped.
                                if (finalTotalPrice <= 0){
                                    //要刷新医生列表
                                    EventBus.getDefault().post(new UpdateDoctorData());
                                    Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
                                    intent.putExtra("type", 3);
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(getActivity(), CommonPayActivity.class);
                                    intent.putExtra("orderIdNo", serviceIdNo);
                                    intent.putExtra("finalTotalPrice", finalTotalPrice);
                                    intent.putExtra("hint", true);
                                    intent.putExtra("type", 3);
                                    startActivity(intent);
                                }
                                // This runs in both branches. It is skipped only when a JSON field
                                // is missing, in which case the toast is shown instead.
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastFactory.showToast(getActivity(), "订单生成失败");
                        }
                    }

                    @Override
                    public void onResponseError(String erroMessage) {
                        // On error the dialog is hidden, and the user stays on the screen to
                        // retry.
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponseLocal(String response) {

                    }

                    @Override
                    public void onResult(String response) {

                    }
                });

        rq_query = new JsonRequestProxy(URL.queryCloudInfo(1,mUserManager.getToken()));
        // Cloud query. Parsing happens in onResult, while onResponseSuccess only hides the dialog.
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String erroMessage) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {
                queryResponse(response);
            }

            private void queryResponse(String response) {
                hideProgressDialog();
                JSONObject jo = JsonUtil.getSuccess(getActivity(),
                        response);
                if (jo != null) {
                    try {
                        JSONObject json = jo.getJSONObject("data");
                        // A data object turns on the cloud toggle and sets cloudPrice to the
                        // returned virtualCurrencyValue.
                        if (json != null) {
                            //彩云可用
                            mCloudPayViewHolder.setTBEnable(true);
                            double virtualCurrencyValue = json.optDouble("virtualCurrencyValue");
                            cloudPrice = virtualCurrencyValue;
                            new BigDecimal(virtualCurrencyValue);
                            mCloudPayViewHolder.setTBEnable(true);
                        } else {
                            // With no data or a parse failure, the toggle stays disabled, so the
                            // user cannot switch cloud payment on.
                            mCloudPayViewHolder.setTBEnable(false);
                        }
                    } catch (Exception e) {
                        mCloudPayViewHolder.setTBEnable(false);
                        e.printStackTrace();
                    }
                }
            }
        });
        mGetCloudBusiness = new GetCloudBusiness((BaseActivity)getActivity());
        // A negative count is ignored. Zero unchecks the toggle; any other balance checks it and
        // fills in the whole balance. This callback sets cloudPrice only while the cloud query has
        // not yet set the rate.
        mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {
            @Override
            public void getCloudCount(double count) {
                if (count < 0) return;
                mCouldCount = count;
                //假设就使用
                mCloudPayViewHolder.setTotalCouldCount(mCouldCount);
                if (mCouldCount == 0){
                    mCloudPayViewHolder.tb_colorcloud_checked.setChecked(false);
                }else {
                    mCloudPayViewHolder.tb_colorcloud_checked.setChecked(true);
                    mCloudPayViewHolder.addSubEditText.setValue(mCouldCount);
                    // Until the cloud query sets the rate, one cloud counts as one yuan.
                    if (cloudPrice == 0) cloudPrice = 1;
                    mCloudPayViewHolder.updateCloudDes();
                }
            }
        });
        // Department list request with caching enabled under the name "cache_departments". Cached
        // and network responses go through the same onResponse.
        rq_deps = new JsonRequestProxy(getActivity(), URL.queryDeps());
        rq_deps.setCache(true);
        rq_deps.setCacheTime(604800000L);
        rq_deps.setCacheName("cache_departments");
        rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
                onResponse(response);
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
                onResponse(response);
            }

            @Override
            public void onResult(String response) {

            }

            private void onResponse(String response) {
                hideProgressDialog();
                JSONObject responseJSON = JsonUtil.getSuccess(getActivity(),
                        response);
                if (responseJSON != null) {
                    try {
                        JSONArray data = responseJSON.getJSONArray("data");
                        // The shared map is cleared before filling so that codes dropped by the
                        // server do not linger. Only the code-to-name pair is kept.
                        DepartmentMap.departmentMap.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject depJson = data.getJSONObject(i);
                            String deptCode = depJson.getString("deptCode");
                            String deptName = depJson.getString("deptName");
                            String parentCode = depJson.getString("parentCode");
                            int codeLevel = depJson.getInt("codeLevel");
                            Department bean = new Department();
                            bean.deptCode = deptCode;
                            bean.deptName = deptName;
                            bean.parentCode = parentCode;
                            bean.codeLevel = codeLevel;
                            DepartmentMap.departmentMap.put(bean.deptCode, bean.deptName);
                        }
                        // Called once after the loop, so the label shows the doctor's department
                        // from the fresh map.
                        setDep();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析失败");
                    }
                }
            }
        });
    }
    private void setDep(){
        // The label is set only when the doctor's deptCode has a non-empty name in the map.
        if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode))) {
            tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
        }
    }

    @Override
    public void onClick(View v) {
        // A JSONException while building the order parameters is only logged, and no order is
        // sent.
        switch (v.getId()) {
            case R.id.btn_pay:
                try {
                    rqGenerateOrder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lay_choose_user:
                chooseUser();
                break;
            default:
                break;
        }
    }

    private void chooseUser() {
        Intent intent = new Intent(getActivity(),
                ChooseMemberActivity.class);
        // Passes the current recipient so the picker can start from it. The doctor id and the buy
        // flag go along with it.
        intent.putExtra("memberIdNo", examPersonIdNo);
        intent.putExtra("mobilephone", examPersonPhone);
        intent.putExtra("key_buy_doctor_order", true);
        intent.putExtra("key_doctor_id", doctorBean.getDoctorIdNo());
        // The result comes back in onActivityResult under request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * Holds the cloud toggle, the amount field and the labels for the cloud payment row. It reads
     * and updates the fragment's fee fields.
     */
    public class CloudPayViewHolder {
        TextView tv_colorcloud_des;
        AddSubEditText addSubEditText;

        ToggleButton tb_colorcloud_checked;
        TextView tv_colorcloud_count;
        /**
         * Balance last passed to setTotalCouldCount. It is used only to bound the amount field.
         */
        double totalCount;
        boolean isChecked = false;

        public void setTotalCouldCount(double count) {
            this.totalCount = count;
            tv_colorcloud_count.setText("" + NumberUtil.formatValue(count));
            // The maximum is the smaller of the balance and the full fee. For example, a balance
            // of 500 with singleFee 50 and a count of 3 caps the field at 150.
            addSubEditText.setMax(Math.min(totalCount, singleFee*getServiceNum()));
        }

        /**
         * 1.更新彩云描述
         * 2.更新服务金额
         */
        private void updateCloudDes() {
            // The discount is cloudPrice times the chosen count, capped at the total fee. For
            // example, rate 1 with 200 clouds on a 150 fee shows "抵用150元"; the payable total is
            // then redrawn.
            double totalCloudPrice = cloudPrice*getCloudCount();
            if (totalCloudPrice>getTotalFee()){
                totalCloudPrice = getTotalFee();
            }
            tv_colorcloud_des.setText("抵用"+ NumberUtil.formatValue(totalCloudPrice)+"元");
            updateTotalFee();
        }

        public void setTBEnable(boolean b) {
            // This only controls whether the user can flip the toggle. The balance callback still
            // sets the toggle directly.
            tb_colorcloud_checked.setEnabled(b);
        }

        public boolean isEnable() {
            // Returns whether cloud payment is switched on, not whether the toggle is enabled.
            return tb_colorcloud_checked.isChecked();
        }

        public double getCloudCount() {
            return addSubEditText.getValue();
        }

        public void initViews(View rootView) {
            addSubEditText = (AddSubEditText) rootView
                    .findViewById(R.id.add_sub_edittext);
            addSubEditText.setMax(Math.min(totalCount, singleFee*getServiceNum()));
            tv_colorcloud_des = (TextView) rootView
                    .findViewById(R.id.tv_colorcloud_des);
            tv_colorcloud_count = (TextView) rootView
                    .findViewById(R.id.tv_colorcloud_count);
            tb_colorcloud_checked = (ToggleButton) rootView
                    .findViewById(R.id.tb_colorcloud_checked);
            setListener();

        }

        private void setListener() {
            tb_colorcloud_checked
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Switching on fills in the whole balance. Switching off zeroes and
                            // disables the field, so getCloudCount and the order's cloudNum become
                            // 0.
                            if (isChecked) {
                                addSubEditText.setEnabled(true);
                                addSubEditText.setValue(mCouldCount);
                                updateCloudDes();
                            } else {
                                addSubEditText.setValue(0.0);
                                addSubEditText.setEnabled(false);
                                updateCloudDes();
                            }
                        }
                    });
            addSubEditText
                    .setOnValueChangedListener(new AddSubEditText.OnValueChangedListener() {

                        @Override
                        public void onValueChanged(double value) {
                            // Every change to the cloud amount redraws the discount text and,
                            // through it, the payable total.
                            updateCloudDes();
                        }
                    });
        }

    }

    public double getTotalFee() {
        // Gross fee before clouds. For example, 3 units at 50 gives 150.
        return getServiceNum()*singleFee;
    }

    private void updateTotalFee() {
        // The payable amount is the gross fee minus cloudPrice times the clouds used. For example,
        // 150 minus 20 clouds at rate 1 gives 130.00.
        double totalCloudPrice = cloudPrice*getCloudUsedCount();
        double totalFee = getTotalFee();

        double finalPrice = BigDecimal.valueOf(totalFee).subtract(BigDecimal.valueOf(totalCloudPrice)).
                setScale(2, 4).doubleValue();
        if (finalPrice < 0){
            finalPrice = 0d;
        }
        tv_total_cost.setText(NumberUtil.formatValue(finalPrice));
    }

    /**
     * The start time is today's local midnight. The end time is the same day-of-month after
     * getMonthCount months, plus one day, minus 1 ms. For example, starting on the 15th with 3
     * months gives 23:59:59.999 on the 15th three months later.
     */
    private void rqGenerateOrder() throws JSONException {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        Date nowDate = now.getTime();
        long startTime = nowDate.getTime();
        Logger.e("开始时间 " + dateFormat2.format(nowDate));

        Logger.e("购买月数 " + getMonthCount());
        now.add(Calendar.MONTH, getMonthCount());
        now.add(Calendar.DAY_OF_YEAR, 1);
        now.add(Calendar.MILLISECOND, -1);
        Date endDate = now.getTime();
        long endTime = endDate.getTime();
        Logger.e("结束时间 " + dateFormat2.format(endDate));


        JSONObject params = new JSONObject();
        params.put("doctorIdNo", doctorBean.doctorIdNo);
        params.put("hospitalIdNo", doctorBean.getHospital().hospitalIdNo);
        params.put("personIdNo", mUserManager.getPersonId());
        params.put("doctorName", doctorBean.getPersonName());
        params.put("hospitalName", doctorBean.getHospital().hospitalName);
        params.put("deptCode", doctorBean.deptCode);
        params.put("doctorServiceIdNo", service.getServiceIdNo());
        params.put("serviceStartDate", startTime);
        params.put("serviceEndDate", endTime);
        params.put("serviceNum", getServiceNum());
        // cloudNum is 0 when the toggle is off, because unchecking zeroes the amount field.
        params.put("cloudNum", getCloudUsedCount());//彩云
        Logger.e("examPersonIdNo " + examPersonIdNo);
        // The recipient fields are sent only when a member id is known. The buyer in personIdNo is
        // always the logged-in user.
        if (examPersonIdNo != -1) {
            params.put("serviceToPersonId", examPersonIdNo);
            params.put("personName", examPersonName);
            params.put("sex", examPersonSex);
            params.put("idNo", examIDCardNo);
            params.put("mobilephone", examPersonPhone);
        }
        // The response is handled by the rqGenerateOrder listener set up in initRQs.
        sendRQ(rqGenerateOrder, params);
    }

    private int getServiceNum() {
        // Type "5" always counts as one unit. Any other type uses the integer in the count field,
        // so that field must parse.
        if ("5".equals(service.getServiceType())) {
            return FAMILY_DOCTOR_SERVICENUM;
        } else {
            return Integer.parseInt(et_value_time.getText().toString());
        }
    }

}
