/*
 * Collects a new family member's details in a form and posts them to the add-family-member
 * endpoint. onCreate binds the views, wires the phone watcher and click handlers, builds the add
 * request, seeds the birth date with today and fetches the relation list that the relation picker
 * later shows. The relation, sex and date pickers write into fields (selectedRelation, sSex,
 * memberBirthDate) that rqAdd reads when it builds the request. The confirm button runs
 * VertifyInfo, which stops at the first failing check and otherwise calls rqAdd. A successful
 * reply posts a RefreshMember event and closes the screen, and onDestroy cancels the outstanding
 * requests.
 */
package com.hk1949.jkhypat.mine.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.request.VerifyCodeRequester;
import com.hk1949.jkhypat.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.event.RefreshMember;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.business.request.FamilyMemberRequester;
import com.hk1949.jkhypat.familymember.business.response.OnGetRelationsListener;
import com.hk1949.jkhypat.familymember.data.model.Relation;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.IDCardValidateUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.jkhypat.widget.OneColumnPickDialog;
import com.hk1949.jkhypat.widget.SexPickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 添加家人详细信息界面
 */
@SuppressLint("SimpleDateFormat")
public class AddDetailInfoActivity extends BaseActivity  implements View.OnClickListener{

    //添加家庭成员
    private JsonRequestProxy rq_add;
    /** 输入姓名 */
    private EditText etName;
    /** 输入ID */
    private EditText etID;
    /** 输入电话 */
    private EditText etPhone;
    /** 输入验证码 */
    private EditText etVerifyCode;
    /** 出生日期 */
    private TextView tvDate;
    /** 性别 */
    private TextView tvSex;
    /** 获取验证码 */
    private TextView tvGetVerifyCode;
    private Button btnConfirm;
    private RelativeLayout rlVerifyCode;
    private RelativeLayout layoutSex;
    private RelativeLayout layoutDate;
    private RelativeLayout layoutRelation;
    private TextView tvRelation;
    private UserManager mUserManager;
    private FamilyMemberRequester familyMemberRequester;
    /**
     * Filled only by a successful requestAllRelations reply and null until then; chooseRelation
     * hands this same list to the picker and indexes into it.
     */
    private List<Relation> relations;
    /**
     * Set only by the relation picker; rqAdd sends its label, while VertifyInfo checks the
     * tvRelation text instead of this field.
     */
    private Relation selectedRelation;
    private VerifyCodeRequester verifyCodeRequester;
    /**
     * Created non-cancelable in initView and shown after a verification code is sent.
     */
    private CommonTipDialog verifyTipDialog;
    /**
     * Epoch milliseconds. It starts at the current time in initDatas and is replaced by each
     * date-dialog pick; rqAdd sends it as dateOfBirth and VertifyInfo rejects values later than
     * now.
     */
    private long memberBirthDate;
    /**
     * Snapshots of the inputs, taken by VertifyInfo just before rqAdd reads them.
     */
    private String sName;
    private String verID;
    private String sPhone;
    private String sSex;
    private String sBirth;


    /**
     * Holds today's year, month and day, used only to render the initial date text.
     */
    private DatePickerPopWindow2.DatePickBean dateBean;
    /**
     * The fixed-width yyyyMMdd pattern lets initDatas slice year, month and day at constant
     * offsets.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_detail_info);
        mUserManager = UserManager.getInstance(getActivity());
        familyMemberRequester = new FamilyMemberRequester();
        verifyCodeRequester = new VerifyCodeRequester();
        // initView must run before initEvent and setListener because both dereference the views it
        // looks up; initRQs creates rq_add, which onDestroy and rqAdd use.
        initView();
        initEvent();
        setListener();
        initRQs();
        initDatas();
        requestAllRelations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rq_add.cancel();
        familyMemberRequester.cancelAllRequest();
        verifyCodeRequester.cancelAllRequest();
    }

    private void initEvent(){
        // The verification-code row is shown only while the phone field has text; any character,
        // even a space, makes it visible, and clearing the field hides it again.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() == 0){
                    rlVerifyCode.setVisibility(View.GONE);
                }
                else {
                    rlVerifyCode.setVisibility(View.VISIBLE);
                }
            }
        });
        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    private void initView(){
        setLeftImageButtonListener(finishActivity);
        setTitle("添加家庭成员");
        etName = (EditText) findViewById(R.id.et_input_name);
        etID = (EditText) findViewById(R.id.et_input_id);
        etPhone = (EditText) findViewById(R.id.et_input_phone);
        rlVerifyCode = (RelativeLayout) findViewById(R.id.rl_verify_code);
        tvGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        verifyTipDialog = new CommonTipDialog(this, R.style.dialog_warn);
        verifyTipDialog.setCancelable(false);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
        layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
        layoutRelation = (RelativeLayout) findViewById(R.id.layout_relation);
        tvRelation = (TextView) findViewById(R.id.tv_relation);
        // Seeds sSex from the layout's text, so that text is what gets sent if the user never
        // opens the sex picker.
        sSex=tvSex.getText().toString();
    }

    /**
     * 请求获取验证码
     */
    private void requestVerifyCode(){
        showProgressDialog();
        // The phone is sent exactly as typed, neither trimmed nor checked against the pattern that
        // VertifyInfo uses.
        verifyCodeRequester.sendAddFamilyMemberVerifyCode(etPhone.getText().toString(), new OnSendVerifyCodeListener() {
            @Override
            public void onSendVerifyCodeSuccess() {
                hideProgressDialog();
                verifyTipDialog.setTitle("已向 "+etPhone.getText().toString()+" 手机发送了一条验证码，请查收！");
                verifyTipDialog.show();
            }

            @Override
            public void onSendVerifyCodeFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(AddDetailInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求获取所有与用户的关系
     */
    private void requestAllRelations(){
        showProgressDialog();
        familyMemberRequester.queryFamilyRelations(mUserManager.getToken(), new OnGetRelationsListener() {
            @Override
            public void onGetRelationsSuccess(List<Relation> relation) {
                hideProgressDialog();
                // Replaces the whole list, so later picker positions index into this reply.
                relations = relation;
            }

            @Override
            public void onGetRelationsFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(AddDetailInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 验证输入的信息
     */
    private  void VertifyInfo(){
        // Checks run in a fixed order (relation, name, ID, phone and code, birth date); the first
        // failure shows a toast and returns without sending.
        if(TextUtils.isEmpty(tvRelation.getText().toString())){
            ToastFactory.showToast(getActivity(), "请选择与本人关系");
            return;
        }
        sName=etName.getText().toString();
        verID=etID.getText().toString();
        sPhone=etPhone.getText().toString().trim();
        // matches() tests the whole string, so a number must be exactly 11 digits starting with 1;
        // "13800138000" passes, while "+8613800138000" and a 10-digit number fail.
        final String regex = "[1]\\d{10}";

        if(TextUtils.isEmpty(sName)){
            ToastFactory.showToast(getActivity(), "请输入姓名");
            return;
        }
        // The ID is optional. When given, IDCardValidate's result serves as the error text:
        // anything StringUtil.isNull does not reject is shown and stops submission.
        if(!StringUtil.isEmpty(verID)){
            String sID = IDCardValidateUtil.IDCardValidate(verID);
            if(!StringUtil.isNull(sID)){
                ToastFactory.showToast(getActivity(), sID);
                return;
            }
        }
        // The phone is optional, but once entered it must match the pattern and a verification
        // code must also be typed.
        if(!TextUtils.isEmpty(sPhone)){
            if(!sPhone.matches(regex)){
                ToastUtil.showToast(getActivity(), "请输入正确的手机号码!");
                return;
            }
            if(etVerifyCode.getText().toString().length() == 0){
                ToastUtil.showToast(getActivity(), "请输入验证码!");
                return;
            }
        }
        // Because initDatas sets memberBirthDate to the time of creation, the untouched default is
        // always earlier than now and passes this check.
        if(memberBirthDate > System.currentTimeMillis()){
            ToastFactory.showToast(getActivity(), "您选择的日期不合法，请重新选择出生日期");
        }else {
            rqAdd();
        }
    }


    //日期选择的初始化
    private void initDatas(){
        dateBean = new DatePickerPopWindow2.DatePickBean();
        String timeStr = sdf.format(new Date());
        // Substrings [0,4), [4,6) and [6,8) of the yyyyMMdd text give year, month and day;
        // Integer.valueOf drops leading zeros, so month 03 becomes 3.
        int[] timeInt = new int[]{
                Integer.valueOf(timeStr.substring(0, 4)),
                Integer.valueOf(timeStr.substring(4, 6)),
                Integer.valueOf(timeStr.substring(6, 8))
        };
        dateBean.year = timeInt[0];
        dateBean.month = timeInt[1];
        dateBean.day = timeInt[2];
        memberBirthDate = System.currentTimeMillis();
        updateDate();
    }


    /**
     * Joins the parts without zero padding, so month 3 and day 7 appear as "-3-7".
     */
    private String getDate(int year, int month, int day){
        return year+"-"+month+"-"+day;
    }


    private void displayDate(String date){
        tvDate.setText(date);
    }


    private void chooseDate(){
        // The dialog's initial selection is always today, turned from yyyy-MM-dd into yyyyMMdd,
        // not the date picked earlier.
        String selectDate = DateUtil.getFormatDate(getTodayDate(),"yyyy-MM-dd","yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(),R.style.dialog_warn,selectDate);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {

            @Override
            public void onDataChanged(int year, int month, int day) {
                // Ignores the callback's arguments and reads the dialog's current selection,
                // converting it to epoch milliseconds for memberBirthDate.
                MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
                memberBirthDate = bean.getTime().getTime();
                displayDate(getDate(bean.year, bean.month, bean.day));
            }
        });
        datePickerDialog.show();
    }


    private String getTodayDate(){
        return DateUtil.getFormatDate(System.currentTimeMillis(),"yyyy-MM-dd");
    }


    private void updateDate(){
        tvDate.setText(dateBean.year +"-"+dateBean.month +"-"+dateBean.day);
        sBirth=tvDate.getText().toString();
    }


    private void updateSex(String sex){
        tvSex.setText(sex);
        sSex=tvSex.getText().toString();
    }


    private void chooseSex(){

        SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to half opacity while the popup is up; the dismiss listener restores
        // full opacity.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(findViewById(R.id.layout_root),
                Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {

            @Override
            public void chooseSex(int sex) {
                // Code 1 maps to 男 and 2 to 女; any other value leaves the current text and sSex
                // unchanged.
                if(1 == sex){
                    updateSex("男");
                }else if(2 == sex){
                    updateSex("女");
                }
            }
        });
    }


    private void initRQs(){
        // The token is captured in the URL once, when the request object is built in onCreate.
        rq_add = new JsonRequestProxy(URL.addFamilyMember(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                // All replies are handled here; the success and local callbacks are left empty.
                addResponse(response);
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "保存失败");
            }
        });
    }


    /**
     * 处理添加家庭成员的返回结果
     */
    private void addResponse(String response){
        hideProgressDialog();
        // JsonUtil.getSuccess yields null for a reply it does not treat as success, and in that
        // case this method takes no further action.
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
        if(jo!=null){
            ToastFactory.showToast(getActivity(), "为您关注家人成功");
            // Tells EventBus subscribers to reload the member list before the screen closes.
            EventBus.getDefault().post(new RefreshMember());
            finish();
        }
    }


    private void rqAdd(){
        // Cancels any add still in flight, so repeated confirm taps leave only the latest post
        // running.
        rq_add.cancel();
        HashMap<String,  String> maps = new HashMap<>();
        // Links the new member to the signed-in user's person id.
        maps.put("personIdNo", mUserManager.getPersonId()+"");
        maps.put("personName", sName);
        maps.put("idNo", verID);
        maps.put("mobilephone", sPhone);
        maps.put("sex", sSex);
        maps.put("dateOfBirth", memberBirthDate + "");
        maps.put("phoneAuthCode", etVerifyCode.getText().toString());
        // Assumes the relation picker has already set selectedRelation.
        maps.put("relation", selectedRelation.getLabel());
        rq_add.post(maps);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_relation:
                // Hides the keyboard from each of the three text fields before a picker opens,
                // whichever of them has focus.
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                chooseRelation();
                break;
            case R.id.layout_sex:
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);

                this.chooseSex();
                break;
            case R.id.layout_date:
                KeyBoardUtil.hideKeyBoard(getActivity(), etName);
                KeyBoardUtil.hideKeyBoard(getActivity(), etID);
                KeyBoardUtil.hideKeyBoard(getActivity(), etPhone);
                this.chooseDate();
                break;
            case R.id.btn_confirm:
                this.VertifyInfo();
                break;
            default:
                break;
        }
    }

    private void chooseRelation(){
        OneColumnPickDialog<Relation> relationPickDialog = new OneColumnPickDialog<>(this);
        relationPickDialog.setData(relations);
        relationPickDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                // The position indexes the same relations list given to setData and used by the
                // displayer.
                selectedRelation = relations.get(position);
                tvRelation.setText(selectedRelation.getLabel());
            }
        });
        relationPickDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                return relations.get(position).getLabel();
            }
        });
        relationPickDialog.show();
    }


    private void setListener(){
        // Routes the four rows through onClick, which switches on the view id.
        layoutDate.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        layoutRelation.setOnClickListener(this);
    }

}
