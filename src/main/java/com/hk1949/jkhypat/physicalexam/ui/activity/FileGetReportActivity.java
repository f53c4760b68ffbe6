/*
 * Lets the user get exam reports with a mobile phone number and an SMS verification code. The code
 * button checks the number, asks VerifyCodeRequester for a type "6" code and, on success, starts a
 * Timer. Every second the Timer posts message 0x123 to a main-thread Handler, which counts the
 * button down from 60. The next button checks that both fields are filled, then queries reports
 * with the user's token. An empty result opens GetReportFailedActivity, and a non-empty one
 * returns the phone and code to the caller as a VerifyCode extra.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.MobilePhoneProcessor;
import com.hk1949.jkhypat.account.business.request.VerifyCodeRequester;
import com.hk1949.jkhypat.account.business.response.OnVerifyListener;
import com.hk1949.jkhypat.account.data.model.VerifyCode;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCodeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileGetReportActivity extends NewBaseActivity {

    /**
     * Intent extra key under which the VerifyCode goes back to the caller with RESULT_OK.
     */
    public static final String KEY_VERIFY_CODE = "key_verifycode";
    private CommonTitle title;
    private EditText etCode;
    private EditText etPhone;
    private Button btnVertify;
    private View btnNext;
    private VerifyCodeRequester verifyCodeRequester;
    private ReportRequester reportRequester;
    private Timer time;
    /**
     * Seconds left before a code can be requested again. It is reset to 60 when the countdown
     * ends.
     */
    private int TIMECOUNT = 60;

    /**
     * Holds the reports from the last successful query; jumpToAcitivity uses it only to choose
     * between the failure screen and returning a result.
     */
    private List<HealthReport> recordLists = new ArrayList<>();
    private Handler mhandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_file_get_report2);
        initView();
        initValue();
        initEvent();
        initRequest();
        // The Handler is created on the main thread, so the no-argument constructor binds it to
        // the main looper and handleMessage may change the button. The Timer thread only sends
        // messages to it.
        mhandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x123:
                        // The text shows the value before the decrement. The first tick shows
                        // "60秒后重发" and leaves 59. The tick that shows 1 leaves 0, so the else
                        // branch cancels the timer, resets the count to 60, enables the button and
                        // replaces the text, giving 60 ticks in all.
                        btnVertify.setText(String.valueOf(TIMECOUNT--)+"秒后重发");
                        if(TIMECOUNT>0) {
                            btnVertify.setEnabled(false);
                        }else {
                            time.cancel();
                            TIMECOUNT=60;
                            btnVertify.setEnabled(true);
                            btnVertify.setText("重新获取验证码");
                        }
                        break;
                }
            }
        };

    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        etCode = (EditText) findViewById(R.id.etCode);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnNext = findViewById(R.id.btn_next);
        btnVertify = (Button) findViewById(R.id.btn_vertify);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; whether the code is correct is decided by the
                // response to requestReport.
                if (VertifyInfo()) {
                    requestReport();
                }
            }
        });
        btnVertify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone format is checked only before a code is sent; the next button checks
                // only that the fields are not empty.
                if(!MobilePhoneProcessor.isMobilePhone(etPhone.getText().toString())){
                    ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
                    return;
                }
                requestPhoneCode();
            }
        });

    }

    @Override
    protected void initRequest() {
        verifyCodeRequester = new VerifyCodeRequester();
        reportRequester = new ReportRequester();
    }

    private void requestReport() {
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setMobilephone(etPhone.getText().toString());
        verifyCode.setVerifyCode(etCode.getText().toString());
        // The request sends the token, phone and code. Any failure, whatever its cause, shows the
        // same wrong-code toast.
        reportRequester.bindAndQueryReportList(mUserManager.getToken(), verifyCode, new OnGetReportListListener() {

            @Override
            public void onGetReportListSuccess(List<HealthReport> reports) {
                hideProgressDialog();
                recordLists.clear();
                recordLists.addAll(reports);
                jumpToAcitivity();
            }

            @Override
            public void onGetReportListFail(Exception exception) {
                Toast.makeText(getActivity(),"验证码错误",Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });
    }

    /**
     * 跳转到指定页面
     */
    private void jumpToAcitivity() {
        Intent intent = new Intent();
        // An empty list opens the failure screen without setting a result. Otherwise RESULT_OK is
        // set with the phone, the code and type "6". The activity finishes in both cases.
        if (recordLists.isEmpty()) {
            intent.setClass(getActivity(), GetReportFailedActivity.class);
            startActivity(intent);
        } else {
            intent.putExtra(KEY_VERIFY_CODE, new VerifyCode(etPhone.getText().toString(), etCode.getText().toString(), "6"));
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifyCodeRequester != null) verifyCodeRequester.cancelAllRequest();
        if (reportRequester != null) reportRequester.cancelAllRequest();
        // time stays null until a code has been sent. Removing the handler's messages stops a
        // queued tick from running after destroy.
        if (time != null) time.cancel();
        if (mhandler != null) mhandler.removeCallbacksAndMessages(null);
    }

    private void requestPhoneCode() {
        showProgressDialog("加载中");
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setMobilephone(etPhone.getText().toString());
        verifyCode.setType("6");
        verifyCodeRequester.getCode(verifyCode, new OnGetCodeListener() {
            @Override
            public void onGetCodeSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "已发送验证码");
                // A new Timer is made for each code sent. With a delay of 0 and a period of 1000
                // ms, the first tick runs at once and disables the button.
                time = new Timer();
                time.schedule(new TimerTask() {
                    @Override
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

    private void requestConfirmVerifyCode() {
        showProgressDialog("加载中");
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setMobilephone(etPhone.getText().toString());
        verifyCode.setVerifyCode(etCode.getText().toString());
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

    private void startReportListActivity() {
        Intent intent = new Intent(getActivity(), PhysicalExamReportListActivity.class);
        intent.putExtra("key_bind_mobile_phone", etPhone.getText().toString());
        intent.putExtra("key_verify_code", etCode.getText().toString());
        startActivity(intent);
    }

    /**
     * Returns true only when both fields are non-empty. The phone is checked first, so only one
     * toast, for the first empty field, is shown at a time.
     */
    private boolean VertifyInfo() {
        boolean isVaild = false;
        String sPhone = etPhone.getText().toString();
        String sCode = etCode.getText().toString();
        if (StringUtil.isEmpty(sPhone))
            ToastFactory.showToast(getActivity(), "请填写在医院预留的手机号");
        else if (StringUtil.isEmpty(sCode))
            ToastFactory.showToast(getActivity(), "请填写验证码");
        else
            isVaild = true;
        return isVaild;
    }

}
