/*
 * Registration screen: the user enters a phone number, requests a verification code, types the
 * code and the password twice, and ticks the agreement box. The code button checks the number and
 * posts it. A success reply starts a Timer whose ticks reach a main-thread Handler as message 291,
 * which counts the button down from 60. The register button runs vertifyInfo and then posts phone,
 * password and code; a success reply opens VerifyCodeLoginActivity. Each request shows a progress
 * dialog that its response callbacks hide.
 */
package com.hk1949.jkhypat.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etpwd;
    private EditText etConfirmpwd;
    private Button btnVertify,btnRegister;
    private TextView tvRule;
    private CheckBox cb;
    private EditText etInputVertify;

    /**
     * Countdown timer created on each successful code request. Its background thread only posts
     * messages and never touches views.
     */
    private Timer time;
    private JsonRequestProxy rq_verify;
    private JsonRequestProxy rq_register;
    private JsonRequestProxy rq_confirm;

    private Handler mHandler;
    /**
     * Seconds left on the resend countdown; each tick shows the value and then decrements it, and
     * it goes back to 60 when it reaches 0.
     */
    private int TIMECOUNT = 60;

    /**
     * Set by a click on the code button; vertifyInfo refuses to register until it is true.
     */
    private boolean hasGetCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // Both request proxies are built before setListener, so no click can reach a null proxy.
        initRQs();
        initRQRegister();
        setListener();

        // Created in onCreate on the main thread, so handleMessage runs there and may update the
        // button.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // countdown tick sent once a second by the timer
                    case 291:
                        // Trace: the first tick shows 60 and leaves 59. The tick that shows 1
                        // leaves 0, so the else branch at once stops the timer, resets the count
                        // to 60, re-enables the button and replaces the text with the retry label.
                        btnVertify.setText(String.valueOf(TIMECOUNT--) + "秒后重发");
                        if (TIMECOUNT > 0) {
                            btnVertify.setEnabled(false);
                        } else {
                            time.cancel();
                            TIMECOUNT = 60;
                            btnVertify.setEnabled(true);
                            btnVertify.setText("重新获取验证码");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // time stays null until a code request succeeds. Cancelling it and removing queued 291
        // messages keeps ticks from reaching the button after the screen is gone.
        if (time != null) {
            time.cancel();
        }
        mHandler.removeMessages(291);
        super.onDestroy();
    }

    private void initView(){
        this.setTitle("注册");
        this.setLeftImageButtonListener(finishActivity);
        etPhone=(EditText)findViewById(R.id.lg_et_phone);
        etInputVertify=(EditText)findViewById(R.id.lg_et_inputvertify);
        etpwd=(EditText)findViewById(R.id.lg_et_pwd);
        etConfirmpwd=(EditText)findViewById(R.id.lg_et_confirmpwd);
        tvRule=(TextView)findViewById(R.id.tv_rule);
        btnVertify=(Button)findViewById(R.id.lg_btn_vertify);
        btnRegister=(Button)findViewById(R.id.lg_btn_register);
        cb=(CheckBox)findViewById(R.id.cb);

        // The agreement text is HTML so that part of it renders in colour; tapping it opens
        // ServiceProActivity.
        tvRule.setText(Html.fromHtml("已阅读并同意<font color = '#49BDCC'>《健康淮阴服务协议》</font>"));
        tvRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(RegisterActivity.this, ServiceProActivity.class);
                startActivity(it);
            }
        });
    }

    private void setListener(){
        btnVertify.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its own toast.
     * Password lengths are counted on the untrimmed text, 6 to 20 inclusive, so 5 characters fails
     * and 20 passes. Both password fields must match exactly, and the agreement box must be
     * ticked.
     */
    private boolean vertifyInfo(){
        boolean result=false;
        if(TextUtils.isEmpty(etPhone.getText().toString())){
            ToastUtil.showToast(getActivity(),"请输入手机号码");
        }else if (!hasGetCode){
            ToastFactory.showToast(getActivity(),"请先获取验证码");
        }else if(TextUtils.isEmpty(etInputVertify.getText().toString())){
            ToastFactory.showToast(getActivity(),"请输入验证码");
        }else if(TextUtils.isEmpty(etpwd.getText().toString())){
            ToastFactory.showToast(getActivity(),"请输入密码");
        }else if (!(etpwd.getText().toString().length() >= 6 && etpwd.getText().toString().length() <= 20)) {
            ToastFactory.showToast(getActivity(),"请输入6-20位密码");
        }else if(TextUtils.isEmpty(etConfirmpwd.getText().toString())){
            ToastFactory.showToast(getActivity(),"请再次输入密码");
        }else if (!(etConfirmpwd.getText().toString().length() >= 6 && etConfirmpwd.getText().toString().length() <= 20)) {
            ToastFactory.showToast(getActivity(),"请再次输入6-20位密码");
        }else if(!etpwd.getText().toString().equals(etConfirmpwd.getText().toString())){
            ToastFactory.showToast(getActivity(),"两次输入的密码不一致");
        }else if(!cb.isChecked()){
            ToastFactory.showToast(getActivity(),"请同意该服务协议");
        }else{
            result=true;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lg_btn_vertify:
                // Records that a code was requested, which vertifyInfo checks before registering.
                hasGetCode = true;
                String userReg = "[1]\\d{10}";
                Logger.e("vertifyInfo", "etInputVertify empty: " + TextUtils.isEmpty(etInputVertify.getText().toString()));
                // Uses the same leading-1, 11-digit pattern, but on untrimmed text, so a trailing
                // space fails here.
                if(!etPhone.getText().toString().matches(userReg)){
                    ToastFactory.showToast(getActivity(), "请输入正确的手机号码!");
                }else {
                    sendVerifyRq();
                }
                break;
            case R.id.lg_btn_register:
                if(vertifyInfo()){
                    sendRegisterRq();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the trimmed values under mobilephone, password and code; rq_register's callbacks hide
     * the progress dialog.
     */
    private void sendRegisterRq(){
        showProgressDialog();
        Map<String,String> valueMap=new HashMap<String, String>();
        String userPhone=etPhone.getText().toString().trim();
        String password=etpwd.getText().toString().trim();
        String vertifyCode=etInputVertify.getText().toString().trim();
        valueMap.put("mobilephone", userPhone);
        valueMap.put("password", password);
        valueMap.put("code", vertifyCode);
        rq_register.post(valueMap);
    }

    private void sendVerifyRq(){
        showProgressDialog();
        Map<String, String> resultMap = new HashMap<String, String>();
        String sPhone=etPhone.getText().toString().trim();
        resultMap.put("mobilephone",sPhone);
        // getType is sent as the fixed string "1".
        resultMap.put("getType", "1");
        rq_verify.post(resultMap);
    }

    private void initRQs(){
        // URL.getCode supplies the endpoint, and the listener decides success from the JSON
        // "result" field.
        rq_verify=new JsonRequestProxy(URL.getCode());
        rq_verify.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                try {
                    // Hidden before parsing, so the dialog closes even when the body is not valid
                    // JSON.
                    hideProgressDialog();
                    final JSONObject obj=new JSONObject(response);
                    String result = obj.optString("result");
                    // optString gives an empty string for a missing field, so any reply without
                    // result "success" takes the failure branch and shows the server message or a
                    // fallback.
                    if ("success".equals(result)) {
                        ToastFactory.showToast(getActivity(), "已发送验证码");
                        time=new Timer();
                        // The first tick fires at once and then every 1000 ms; each tick only
                        // posts message 291.
                        time.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(291);
                            }
                        },0, 1000);
                    }else{
                        String message = obj.optString("message");
                        ToastFactory.showToast(getActivity(),TextUtils.isEmpty(message)?"获取验证码失败":message);
                    }
                } catch (JSONException e) {
                    ToastFactory.showToast(getActivity(),"解析错误");
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                // Falls back to a fixed prompt when the error text is null or empty.
                ToastFactory.showToast(getActivity(),
                        TextUtils.isEmpty(erroMessage) ? "请获取验证码" : erroMessage);
            }

            @Override
            public void onResult(String response) {
            }
        });
    }
    private void initRQRegister(){

        rq_register=new JsonRequestProxy(URL.register());
        rq_register.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
                try {
                    hideProgressDialog();
                    JSONObject jo=new JSONObject(response);
                    String sResult=jo.optString("result");
                    // On success the typed phone and password plus isFirstRegister=true are passed
                    // to VerifyCodeLoginActivity. This screen is not finished, so it stays
                    // underneath.
                    if("success".equals(sResult)){
                        ToastFactory.showToast(getActivity(), "注册成功!");
                        Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                        intent.putExtra("mobilephone", etPhone.getText().toString());
                        intent.putExtra("password", etpwd.getText().toString());
                        intent.putExtra("isFirstRegister", true);
                        startActivity(intent);
                    }else{
                        String message = jo.optString("message");
                        ToastFactory.showToast(getActivity(),TextUtils.isEmpty(message)?"注册失败！":message);
                    }
                } catch (JSONException e) {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(),"解析失败！");
                    e.printStackTrace();
                }


            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                // Request errors close the dialog and show the error text, or a network hint when
                // the text is empty.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),
                        TextUtils.isEmpty(erroMessage) ? "注册失败，请检查网络！" : erroMessage);
            }

            @Override
            public void onResult(String response) {
            }
        });
    }

}
