/*
 * Takes a new password twice and checks it locally with checkPassword. Only when that check passes
 * does it send the password through PasswordRequester, together with the phone and SMS code taken
 * from the intent. On success it sets RESULT_OK and finishes, which lets the screen that started
 * it close as well. On failure it stays open and shows the server's message, or a default text
 * when the message is empty. onDestroy cancels requests still pending on its requester.
 */
package com.hk1949.jkhypat.account.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.setting.business.request.PasswordRequester;
import com.hk1949.jkhypat.mine.setting.business.response.OnUpdatePasswordListener;
import com.hk1949.jkhypat.mine.setting.data.model.UpdatePassword;
import com.hk1949.jkhypat.user.UserManager;

/**
 * Sets a new password for the phone ("phonenum") with the SMS code ("yzm") that proved it, after
 * a forgotten password or when login asks for one ("isLogin"). Returns RESULT_OK once the server
 * accepts it.
 */
public class ResetPwdActivity extends BaseActivity {

    private EditText etNewPwd, etConfirmPwd;
    private PasswordRequester passwordRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setLeftImageButtonListener(finishActivity);
        // A missing "isLogin" extra reads as false, so any starter that leaves it out gets the
        // reset title.
        setTitle(getIntent().getBooleanExtra("isLogin", false) ? "设置密码" : "重置密码");
        passwordRequester = new PasswordRequester();
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local check runs on every tap before any network work; a non-null message
                // stops the request and is shown instead.
                String message = checkPassword(etNewPwd.getText().toString(), etConfirmPwd.getText().toString());
                if (message != null) {
                    showToast(message);
                } else {
                    resetPassword();
                }
            }
        });
    }

    private void resetPassword() {
        UpdatePassword updatePassword = new UpdatePassword();
        // Phone and code are read from the intent at send time; if a starter left an extra out,
        // getStringExtra gives null for that field.
        updatePassword.setMobilephone(getIntent().getStringExtra("phonenum"));
        updatePassword.setCode(getIntent().getStringExtra("yzm"));
        updatePassword.setNewPwd(etNewPwd.getText().toString());
        showProgressDialog("请稍后...");
        // The logged-in user's token is sent with the phone, code and new password; the listener
        // below decides whether this screen closes.
        passwordRequester.updataPassword(UserManager.getInstance(getActivity()).getToken(), updatePassword,
                new OnUpdatePasswordListener() {
                    @Override
                    public void onUpdatePasswordSuccess() {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), "密码已设置");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onUpdatePasswordFail(Exception e) {
                        hideProgressDialog();
                        // An exception with a null or empty message falls back to the fixed
                        // failure text, so the toast is never blank.
                        ToastFactory.showToast(getActivity(), TextUtils.isEmpty(e.getMessage()) ? "设置失败" : e.getMessage());
                    }
                });
    }

    /**
     * The same 6-20 character rule as the change-password screen; the two entries must match.
     * Returns the message to show, or null when the password can be sent.
     */
    public static String checkPassword(String password, String confirm) {
        // Length is counted in chars: "abc12" (5) fails, "abcdef" (6) and a 20-char entry pass, 21
        // fails; null or empty fails here before the confirm entry is looked at.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            return "请输入6-20位新密码";
        }
        // password is non-null at this point, so a null confirm gives the mismatch message, not an
        // exception; "abcdef" against "abcdeg" also gives it.
        if (!password.equals(confirm)) {
            return "两次输入的密码不一致";
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops requests still in flight on this requester once the screen is gone.
        passwordRequester.cancelAllRequest();
    }
}
