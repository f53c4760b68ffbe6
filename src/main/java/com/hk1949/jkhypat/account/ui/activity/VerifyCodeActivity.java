/*
 * Runs the first step of password recovery. The phone field starts filled with the number saved
 * under "userPhone" in the "userInfo" preferences. Sending a code checks the number and calls the
 * requester, and only a confirmed send locks the send link for a 60-second countdown. Next checks
 * the phone and code and asks the server to verify them; on success it starts ResetPwdActivity for
 * a result, passing the phone and code as extras. When that screen returns RESULT_OK this one
 * finishes too, and onDestroy stops the timer and cancels pending requests.
 */
package com.hk1949.jkhypat.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.MobilePhoneProcessor;
import com.hk1949.jkhypat.account.business.request.VerifyCodeRequester;
import com.hk1949.jkhypat.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.jkhypat.account.business.response.OnVerifyListener;
import com.hk1949.jkhypat.account.data.model.VerifyCode;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;

/**
 * Forgot password, first step: sends a code to the phone (type 3), checks the code with the
 * server, then opens ResetPwdActivity with the phone and the code. Closes when the new password
 * is set.
 */
public class VerifyCodeActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult so that only the reset screen's result can close
     * this one.
     */
    private static final int SET_NEW_PASSWORD = 10;
    /**
     * Seconds; multiplied by 1000L when the timer is built.
     */
    private static final int SEND_INTERVAL = 60;

    private EditText etPhone, etCode;
    private TextView tvGetCode;
    private Button btnNext;
    private VerifyCodeRequester verifyCodeRequester;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        setLeftImageButtonListener(finishActivity);
        setTitle("找回密码");
        verifyCodeRequester = new VerifyCodeRequester();
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Falls back to an empty field when no phone was saved; the user can still edit it.
        etPhone.setText(getSharedPreferences("userInfo", MODE_PRIVATE).getString("userPhone", ""));
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    /**
     * Read fresh and trimmed on each call, so spaces typed around the number do not fail the phone
     * check.
     */
    private String phone() {
        return etPhone.getText().toString().trim();
    }

    private void sendCode() {
        // Checked before the progress dialog, so a malformed number never reaches the server.
        if (!MobilePhoneProcessor.isMobilePhone(phone())) {
            ToastFactory.showToast(getActivity(), "请输入正确的手机号码!");
            return;
        }
        showProgressDialog("发送验证码...");
        verifyCodeRequester.sendForgetPasswordVerifyCode(phone(), new OnSendVerifyCodeListener() {
            @Override
            public void onSendVerifyCodeSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "验证码已发送");
                // The countdown starts only after the server confirms the send; a failure leaves
                // the link enabled for another try.
                startCountdown();
            }

            @Override
            public void onSendVerifyCodeFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(exception.getMessage()) ? "获取验证码失败" : exception.getMessage());
            }
        });
    }

    private void startCountdown() {
        // Disabled so taps during the interval cannot start a second send; onFinish enables it
        // again.
        tvGetCode.setEnabled(false);
        // 60 * 1000L = 60000 ms in 1000 ms ticks; the division in onTick truncates, so 59400 ms
        // left shows "59秒后重发".
        countDownTimer = new CountDownTimer(SEND_INTERVAL * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                tvGetCode.setText("获取验证码");
                tvGetCode.setEnabled(true);
            }
        }.start();
    }

    private void verify() {
        if (!MobilePhoneProcessor.isMobilePhone(phone())) {
            ToastFactory.showToast(getActivity(), "请输入正确的手机号码!");
            return;
        }
        // Captured at tap time and final so the success callback passes exactly the code that was
        // verified.
        final String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastFactory.showToast(getActivity(), "请输入验证码!");
            return;
        }
        showProgressDialog("验证中...");
        // Only the phone and the code are set; the code type is left unset on this check.
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setMobilephone(phone());
        verifyCode.setVerifyCode(code);
        verifyCodeRequester.verify(verifyCode, new OnVerifyListener() {
            @Override
            public void onVerifySuccess() {
                hideProgressDialog();
                Intent intent = new Intent(getActivity(), ResetPwdActivity.class);
                intent.putExtra("phonenum", phone());
                intent.putExtra("yzm", code);
                intent.putExtra("isLogin", false);
                // Started for a result so onActivityResult can close this screen once the password
                // is set; isLogin false gives the reset title there.
                startActivityForResult(intent, SET_NEW_PASSWORD);
            }

            @Override
            public void onVerifyFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(exception.getMessage()) ? "验证失败" : exception.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the reset screen gives a result other than RESULT_OK, so this screen
        // stays open for a retry.
        if (requestCode == SET_NEW_PASSWORD && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent successfully, since the timer is built only in
        // startCountdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        verifyCodeRequester.cancelAllRequest();
    }
}
