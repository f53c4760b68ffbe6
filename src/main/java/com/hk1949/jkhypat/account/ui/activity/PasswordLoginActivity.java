/*
 * Password login screen. The login button stays disabled until an 11-character phone number and a
 * password are typed. A click checks the phone against a leading-1, eleven-digit pattern and sends
 * the credentials through PersonRequester. On success it hands the person and token to
 * LogoutLoginProcessor, broadcasts ACTION_LOGIN_SUCCESS and closes; pressing back broadcasts
 * ACTION_LOGIN_FAIL instead. Twenty clicks on the root view open a dialog that flips the stored
 * debug/production mode.
 */
package com.hk1949.jkhypat.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.LogoutLoginProcessor;
import com.hk1949.jkhypat.account.business.request.PersonRequester;
import com.hk1949.jkhypat.account.business.response.OnLoginListener;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;

public class PasswordLoginActivity extends LoginActivity {
    private EditText etUserPhone;
    private EditText password;
    private ImageView showOrHidePassword;
    private Button btnLogin;
    private ViewGroup mLlRoot;
    private TextView verifyCodeLogin;
    private TextView forgetPassword;
    /**
     * True while the password shows as plain text; it starts false to match the masked input and
     * is flipped by the eye icon.
     */
    private boolean showPassword;
    private PersonRequester personRequester;
    private GlobalConfigRequester globalConfigRequester;

    /**
     * Counts clicks on the root view toward the mode-switch dialog; it is reset to zero when the
     * dialog opens and when it is cancelled.
     */
    private int mClickRootCount;
    private CommonTipDialog mChangeModeDialog;
    private static final int CHANGE_MODE_CLICK_COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);

        // The views must exist before initEvent attaches listeners. The requesters from
        // initRequest are only read inside click callbacks, so creating them after the listeners
        // works as long as it happens before any click.
        initView();
        initValue();
        initEvent();
        initRequest();
        // Sets the initial enabled state, because the text watchers only fire on later edits.
        refreshNextButtonStatus();
    }

    /**
     * Enabled only for exactly 11 characters of untrimmed phone text plus a non-empty password;
     * for example, 10 digits keeps it disabled. This is only a length gate: verifyInput does the
     * format check on click.
     */
    private void refreshNextButtonStatus() {
        btnLogin.setEnabled(etUserPhone.getText().toString().length() == 11
                && password.getText().toString().length() != 0);
    }

    @Override
    protected void initView() {
        mChangeModeDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        // Back presses and outside touches do not dismiss the mode dialog.
        mChangeModeDialog.setCancelable(false);
        etUserPhone = (EditText) findViewById(R.id.mobile_phone);
        password = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.login);
        showOrHidePassword = (ImageView) findViewById(R.id.show_or_hide_password);
        mLlRoot = (ViewGroup) findViewById(R.id.root);
        verifyCodeLogin = (TextView) findViewById(R.id.verify_code_login);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initEvent() {
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordLoginActivity.this, VerifyCodeActivity.class);
                startActivity(intent);
            }
        });
        verifyCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the forgot-password link, this one calls finish(), so this screen is
                // replaced rather than kept underneath.
                Intent intent = new Intent(PasswordLoginActivity.this, VerifyCodeLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        showOrHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips showPassword and swaps both the icon and the input type. The
                // masked state needs TYPE_CLASS_TEXT combined with the password variation.
                if(showPassword) {
                    showPassword = false;
                    showOrHidePassword.setImageResource(R.drawable.show_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPassword = true;
                    showOrHidePassword.setImageResource(R.drawable.hide_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByPassword();
            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates the button after every edit of either field.
                refreshNextButtonStatus();
            }
        });
        etUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButtonStatus();
            }
        });
        mChangeModeDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Reads the stored mode and writes back its opposite. It also copies the new value
                // into BaseApplication.DEBUG so the in-memory flag matches the stored one.
                boolean inDebugMode = globalConfigRequester.isDebugMode(PasswordLoginActivity.this);
                boolean onDebugMode = !inDebugMode;
                globalConfigRequester.setDebugMode(PasswordLoginActivity.this, onDebugMode);
                BaseApplication.DEBUG = onDebugMode;
                mChangeModeDialog.dismiss();
                ToastUtil.showToast(PasswordLoginActivity.this, onDebugMode ? "已经切换到 调试模式" : "已经切换到 生产模式");
            }

            @Override
            public void onCancel() {
                // Cancelling starts the 20-click count over.
                mClickRootCount = 0;
            }
        });
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clicks handled by the root view itself are counted. Because the counter
                // resets as soon as it reaches 20, the dialog opens on the 20th click, and next on
                // the 40th.
                mClickRootCount++;
                if (CHANGE_MODE_CLICK_COUNT == mClickRootCount) {
                    mClickRootCount = 0;

                    // The title names the current stored mode, and confirming switches to the
                    // other one.
                    boolean inTestMode = globalConfigRequester.isDebugMode(PasswordLoginActivity.this);
                    if (inTestMode) {
                        mChangeModeDialog.setTitle("现在是调试模式\n点击确认切换到生产模式！");
                    } else {
                        mChangeModeDialog.setTitle("现在是生产模式\n点击确认切换到调试模式！");
                    }
                    mChangeModeDialog.show();
                }
            }
        });
    }

    @Override
    protected void initRequest() {
        personRequester = new PersonRequester();
        globalConfigRequester = new GlobalConfigRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initRequest has run; otherwise the requester is
        // asked to cancel its outstanding calls.
        if (personRequester != null) {
            personRequester.cancelAllRequest();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen, and the broadcast then reports that the login was abandoned.
        super.onBackPressed();
        sendBroadcast(new Intent(ACTION_LOGIN_FAIL));
    }

    private void loginByPassword() {
        // Nothing is sent unless verifyInput passes; it shows its own toast for the first problem
        // it finds.
        if (verifyInput()) {
            showProgressDialog("登录中...");
            personRequester.login(etUserPhone.getText().toString().trim(), password.getText().toString().trim(), new OnLoginListener() {
                @Override
                public void onLoginSuccess(Person person, String errorCode, String data) {
                    hideProgressDialog();
                    loginSuccess(person, data);
                }

                @Override
                public void onLoginFail(Exception exception) {
                    hideProgressDialog();
                    // TextUtils.isEmpty treats null as empty, so an exception with no message
                    // falls back to the network hint.
                    ToastFactory.showToast(getActivity(), TextUtils.isEmpty(exception.getMessage()) ? "登录失败，请检查网络！" : exception.getMessage());
                }
            });
        }
    }

    /**
     * Checks run in this order: empty phone, phone pattern, empty password. The first failure
     * shows a toast and the method returns false.
     */
    private boolean verifyInput() {
        boolean flag = false;
        // A '1' followed by ten digits, 11 characters in all, and matches() needs the whole
        // trimmed string to fit. For example, "21234567890" enables the button because its length
        // is 11, but it fails here.
        String userReg = "[1]\\d{10}";
        if (TextUtils.isEmpty(etUserPhone.getText().toString().trim())) {
            Toast.makeText(this, "账号不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            Boolean result = etUserPhone.getText().toString().trim().matches(userReg);
            if (!result) {
                Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password.getText().toString().trim())) {
                Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * The token and person go to loginFromNetwork before the success broadcast, and then the
     * screen finishes.
     */
    private void loginSuccess(Person person, String token) {
        hideProgressDialog();

        LogoutLoginProcessor.loginFromNetwork(this, token, person);
        sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
        finish();
    }
}
