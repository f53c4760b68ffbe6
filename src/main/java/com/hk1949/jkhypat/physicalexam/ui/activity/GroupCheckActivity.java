/*
 * Collects a group physical-exam booking (hospital, date range, headcount, budget, company, phone,
 * contact, remarks) and posts it as one order. A click on the hospital row opens the hospital
 * chooser, and the result sets hosIdNo and the hospital name. A click on either date row sets flag
 * to 1 or 2 before opening the date picker, so updateTime knows whether to store the pick in
 * beginTime or endTime. The commit button runs doJudge and then rqSave. rqSave builds saveRequest
 * on first use, and a successful response closes the screen.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class GroupCheckActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivAdd;
    private TextView tvHosName, tvBeginDate, tvEndDate;
    private EditText etExamNum, etBudget, etCompanyName, etPhone, etContacts, etRemarks;
    private Button btnCommit;
    /**
     * budgetPrice is set in initViews but is not part of the posted order.
     */
    String budgetPrice;
    private MyDatePickerDialog.DatePickBean dateBean;
    private int year, month, day;
    private int budgetNum;
    View layoutChooseHos, layoutBeginDate, layoutEndDate;

    private JsonRequestProxy saveRequest;
    private int hosIdNo;
    /**
     * beginTime and endTime hold epoch millis written by updateTime; they stay 0 until a date is
     * picked for that field.
     */
    long lastTime, beginTime, endTime, selectedTime;
    /**
     * Selects which date field the picker edits: 0 before any date row is clicked, 1 for begin, 2
     * for end.
     */
    private int flag = 0;
    /**
     * The fixed-width yyyyMMdd strings sort the same way as the dates, so doJudge can compare them
     * as text.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucent = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_check);
        initViews();
    }

    /**
     * Called lazily from rqSave, so the token is read when the first order is submitted rather
     * than at screen creation.
     */
    private void initRQs() {
        saveRequest = new JsonRequestProxy(URL.addPhysicalGroupOrder(getToken()));
        saveRequest.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                saveResponse(response);
            }

            // JsonUtil.getSuccess returns a non-null object for a successful response; success
            // closes the screen, and failure keeps the form so the user can retry.
            private void saveResponse(String response) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (null != json) {
                    ToastFactory.showToast(getActivity(), "提交订单成功");
                    finish();
                } else {
                    ToastFactory.showToast(getActivity(), "提交订单失败");
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Closes the dialog opened in rqSave on the error path as well, so it is not left
                // on screen.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {

            }
        });
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle("团体机构体检预约");
        dateBean = new MyDatePickerDialog.DatePickBean();
        layoutChooseHos = findViewById(R.id.layoutChooseHos);
        layoutBeginDate = findViewById(R.id.layoutBeginDate);
        layoutEndDate = findViewById(R.id.layoutEndDate);

        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        tvHosName = (TextView) findViewById(R.id.tvHosName);
        etExamNum = (EditText) findViewById(R.id.etExamNum);
        etBudget = (EditText) findViewById(R.id.etBudget);
        tvBeginDate = (TextView) findViewById(R.id.tvBeginDate);
        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        etCompanyName = (EditText) findViewById(R.id.etCompanyName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etContacts = (EditText) findViewById(R.id.etContacts);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        btnCommit = (Button) findViewById(R.id.btnCommit);
        // budgetNum is sent as budgetSum only when etBudget is left empty.
        budgetNum = 100;
        budgetPrice = "100000";

        layoutChooseHos.setOnClickListener(this);
        layoutBeginDate.setOnClickListener(this);
        layoutEndDate.setOnClickListener(this);

        btnCommit.setOnClickListener(this);
    }


    /**
     * 时间弹出
     */
    private void chooseDay(final TextView tv) {
        // sHour and sMin stay empty, so selectDate is just the eight-digit yyyyMMdd day.
        String sHour = "";
        String sMin = "";
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added, and single digits are padded; for
        // example, month 3 and day 7 give the suffix "0307".
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        String sMonth = "";
        if (month < 10) {
            sMonth = "0" + month;
        } else {
            sMonth = month + "";
        }
        String sDay = "";
        if (day < 10) {
            sDay = "0" + day;
        } else {
            sDay = day + "";
        }
        selectedTime = cal.getTimeInMillis();
        String selectDate = (year + sMonth + sDay + sHour + sMin);
        // If the field being edited already shows a date, the picker opens on that stored date
        // instead of today.
        if (!StringUtil.isNull(this.tvBeginDate.getText().toString()) && flag == 1) {
            selectDate = dayFormat.format(beginTime);
        } else if (!StringUtil.isNull(this.tvEndDate.getText().toString()) && flag == 2) {
            selectDate = dayFormat.format(endTime);
        }
        final MyDatePickerDialog mDialog = new MyDatePickerDialog(getActivity(),
                R.style.dialog_warn, selectDate);
        mDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int arg0, int arg1, int arg2) {
                // The three callback arguments are ignored; the chosen date is read back from the
                // dialog through getCurrentTime.
                MyDatePickerDialog.DatePickBean dateBeans = mDialog.getCurrentTime();
                year = dateBeans.year;
                month = dateBeans.month;
                day = dateBeans.day;
                dateBean = mDialog.getCurrentTime();
                updateTime(tv);
            }
        });
        mDialog.show();
    }

    /**
     * @param tv
     */
    private void updateTime(TextView tv) {
        // The label does not pad month and day, so month 3 shows as "3月", while the stored millis
        // are padded later only when formatted.
        String sDate = dateBean.year + "年" + (dateBean.month) + "月" + dateBean.day + "日";
        Calendar cal = Calendar.getInstance();
        // The Calendar keeps the current time of day, so beginTime and endTime carry the clock
        // time of the pick, and that time appears in the yyyy-MM-dd HH:mm:ss values rqSave posts.
        cal.set(Calendar.YEAR, dateBean.year);
        // The picker month is one-based, so one is subtracted for Calendar.
        cal.set(Calendar.MONTH, dateBean.month - 1);
        cal.set(Calendar.DAY_OF_MONTH, dateBean.day);
        selectedTime = cal.getTimeInMillis();
        lastTime = selectedTime;
        // Relies on onClick having set flag before chooseDay; with flag 0 only the label and
        // lastTime change.
        if (flag == 1) {
            beginTime = selectedTime;
        } else if (flag == 2) {
            endTime = selectedTime;
        }
        tv.setText(sDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutChooseHos:
                Intent intent = new Intent(getActivity(), ChooseHospitalActivity.class);
                // Request code 1 must match the check in onActivityResult, which reads the chosen
                // Hospital back.
                intent.putExtra("flag", 1);
                intent.putExtra("remoteMedicineSign", false);
                intent.putExtra("physicalServiceSign", true);
                intent.putExtra("cityCode", HomeFragment.cityCode);
                startActivityForResult(intent, 1);
                break;
            case R.id.layoutBeginDate:
                flag = 1;
                chooseDay(tvBeginDate);
                break;
            case R.id.layoutEndDate:
                flag = 2;
                chooseDay(tvEndDate);
                break;
            case R.id.btnCommit:
                // Nothing is sent unless every check in doJudge passes.
                if (doJudge()) {
                    rqSave();
                }
                break;

        }
    }

    private boolean doJudge() {
        // Checks run in order, and only the first failure is shown; isValid turns true only when
        // all of them pass.
        boolean isValid = false;
        String sPhone = etPhone.getText().toString();
        if (StringUtil.isNull(tvHosName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择预约医院");
        } else if (StringUtil.isNull(tvBeginDate.getText().toString()) || StringUtil.isNull(tvEndDate.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择预约日期");
        } else if (dayFormat.format(beginTime).compareTo(dayFormat.format(endTime)) > 0) {
            ToastFactory.showToast(getActivity(), "结束日期须大于开始日期");
        } else if (StringUtil.isNull(etExamNum.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请填写体检人数");
        } else if (StringUtil.isNull(etCompanyName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请填写单位名称");
        } else if (TextUtils.isEmpty(sPhone)
                || !sPhone.matches("[1]\\d{10}")) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
        } else if (StringUtil.isNull(etContacts.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请填写联系人");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void rqSave() {
        // The dialog is hidden in both the success and the error callbacks of saveRequest.
        showProgressDialog();
        if (null == saveRequest) {
            initRQs();
        }
        // Cancels any request still in flight from an earlier tap before posting again.
        saveRequest.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("personName", etContacts.getText().toString());
        maps.put("mobilephone", etPhone.getText().toString());
        maps.put("remark", etRemarks.getText().toString());
        maps.put("unitsName", etCompanyName.getText().toString());
        maps.put("physicalNum", etExamNum.getText().toString());
        // hosIdNo is set only by onActivityResult; doJudge has already required a non-empty
        // hospital name.
        maps.put("hospitalIdNo", hosIdNo + "");
        // budgetSum comes from etBudget, falling back to budgetNum when it is empty.
        String sBudget = etBudget.getText().toString().trim();
        maps.put("budgetSum", TextUtils.isEmpty(sBudget) ? budgetNum + "" : sBudget);
        maps.put("hospitalName", tvHosName.getText().toString());
        maps.put("appointStartDate", dateTimeFormat.format(beginTime));
        maps.put("appointEndDate", dateTimeFormat.format(endTime));
        saveRequest.post(maps);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser returns another result code, so the current hospital stays.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Hospital bean = (Hospital) data.getSerializableExtra("hospital");
            this.hosIdNo = bean.getHospitalIdNo();
            tvHosName.setText(bean.getHospitalName());
        }
    }
}
