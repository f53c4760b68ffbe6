/*
 * Lets the user request a text-message verification code for a phone number, confirm it, and then
 * open the exam report list with that phone and code. The verifyCodeRequester is created in
 * onCreate, and both requests use it. When a code is sent, a Timer ticks once a second on a
 * background thread and posts a message to mhandler, which updates the resend button on the UI
 * thread. The TIMECOUNT countdown is shared between those ticks. onDestroy cancels the requests,
 * the timer and any pending tick messages.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.MobilePhoneProcessor;
import com.hk1949.jkhypat.account.business.request.VerifyCodeRequester;
import com.hk1949.jkhypat.account.business.response.OnVerifyListener;
import com.hk1949.jkhypat.account.data.model.VerifyCode;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCodeListener;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamReportListActivity;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首次检查体检报告页面
 */
public class FileGetReportFragment extends BaseFragment implements View.OnClickListener {

    private EditText etCode, etPhone;
    private Button btnNext, btnVertify;
    private VerifyCodeRequester verifyCodeRequester;
    /**
     * Seconds left before the resend button is re-enabled. Each handler tick decrements it, and it
     * is reset to 60 when the countdown ends.
     */
    private int TIMECOUNT = 60;
    /**
     * A new timer is created on each successful code request. It is cancelled by the handler when
     * the countdown reaches zero, or by onDestroy.
     */
    private Timer time;
    private Handler mhandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRequest();
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_file_get_report2_1));

        etCode = (EditText)findViewById(R.id.etCode);
        etPhone = (EditText)findViewById(R.id.etPhone);
        btnNext = (Button)findViewById(R.id.btn_next);
        btnVertify = (Button)findViewById(R.id.btn_vertify);
        // Timer callbacks run off the UI thread, so they only post 0x123 here, and the button is
        // changed on the thread that created this handler.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x123:
                        // The label shows the value before the decrement. Ticks fire at 0, 1, …,
                        // 59 s, showing 60 down to 1. On the 60th tick the count goes from 1 to 0,
                        // and the else branch re-enables the button and overwrites the label at
                        // once.
                        btnVertify.setText(TIMECOUNT-- + "秒后重发");
                        if (TIMECOUNT > 0) {
                            btnVertify.setEnabled(false);
                        } else {
                            time.cancel();
                            TIMECOUNT = 60;
                            btnVertify.setEnabled(true);
                            btnVertify.setText("重新获取验证码");
                        }
                        break;
                }
            }
        };

        setListeners();
    }

    private void initRequest() {

        verifyCodeRequester = new VerifyCodeRequester();
    }

    private void requestPhoneCode(){
        showProgressDialog();
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setMobilephone(etPhone.getText().toString());
        // Every request from this fragment sends the fixed type "6" together with the typed phone
        // number.
        verifyCode.setType("6");
        verifyCodeRequester.getCode(verifyCode, new OnGetCodeListener() {
            @Override
            public void onGetCodeSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "已发送验证码");
                time = new Timer();
                // A first delay of 0 makes the countdown label appear immediately, then it updates
                // every 1000 ms.
                time.schedule(new TimerTask() {
                    public void run() {
                        mhandler.sendEmptyMessage(0x123);
                    }
                }, 0, 1000);
            }

            @Override
            public void onGetCodeFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void initRQs() {

    }

    private void requestConfirmVerifyCode(){
        showProgressDialog();
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setMobilephone(etPhone.getText().toString());
        verifyCode.setVerifyCode(etCode.getText().toString());
        // The list screen is opened only after the server accepts this phone and code pair.
        verifyCodeRequester.verify(verifyCode, new OnVerifyListener() {
            @Override
            public void onVerifySuccess() {
                hideProgressDialog();
                startReportListActivity();
            }

            @Override
            public void onVerifyFail(Exception error) {
                hideProgressDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startReportListActivity(){
        Intent intent = new Intent(getActivity(), PhysicalExamReportListActivity.class);
        // The same phone and code that were just verified are passed on under these keys.
        intent.putExtra("key_bind_mobile_phone", etPhone.getText().toString());
        intent.putExtra("key_verify_code", etCode.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The code is confirmed only when both fields are filled in.
                if(VertifyInfo()){
                    requestConfirmVerifyCode();
                }
                break;
            case R.id.btn_vertify:
                // A code is requested only for a number that passes the mobile-phone format check.
                // Otherwise the user only sees a toast.
                if(!MobilePhoneProcessor.isMobilePhone(etPhone.getText().toString())){
                    ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
                } else {
                    requestPhoneCode();
                }
                break;
        }
    }

    /**
     * Checks only for empty fields, phone first. The first empty field shows its own toast and
     * returns false, so at most one message appears.
     */
    private boolean VertifyInfo() {
        String sPhone = etPhone.getText().toString();
        String sCode = etCode.getText().toString();
        if (StringUtil.isEmpty(sPhone)) {
            ToastFactory.showToast(getActivity(), "请填写在医院预留的手机号");
            return false;
        }else if (StringUtil.isEmpty(sCode)){
            ToastFactory.showToast(getActivity(), "请填写验证码");
            return false;
        }
        return true;
    }

    private void setListeners() {
        btnNext.setOnClickListener(this);
        btnVertify.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps callbacks from touching the views or the activity after
        // destruction.
        if (verifyCodeRequester != null){
            verifyCodeRequester.cancelAllRequest();
        }
        if (time != null) {
            time.cancel();
        }
        if (mhandler != null) {
            // Removing the queued ticks stops a message posted just before the timer was cancelled
            // from updating the button.
            mhandler.removeMessages(0x123);
        }
    }
}
