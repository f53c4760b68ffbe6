/*
 * Runs a phone-number login screen with two modes on one layout, verification-code login and
 * password login, switched by two tabs through iniLoginWay. Text watchers on the three inputs call
 * refreshSendButtonStatus and refreshNextButtonStatus, so the send-code and login buttons follow
 * what the user types. Sending a code starts a countdown: a Timer updates static state once per
 * second, and a static Handler carries each tick back to the UI thread. A successful login
 * normally ends in loginSuccess. In code mode, one server error code first sends the user to
 * ResetPwdActivity, and the login then finishes in onActivityResult.
 */
package com.hk1949.jkhypat.account.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.LogoutLoginProcessor;
import com.hk1949.jkhypat.account.business.request.PersonRequester;
import com.hk1949.jkhypat.account.business.request.VerifyCodeRequester;
import com.hk1949.jkhypat.account.business.response.OnLoginListener;
import com.hk1949.jkhypat.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeLoginActivity extends LoginActivity {

    private RelativeLayout layoutVerifyCode, layoutPasswordCode;
    private EditText etUserPhone, verifyCode;
    private Button btnLogin;
    private TextView getVerifyCode, usageProtocol, appTitle, tv_password_way, tv_verify_way, passwordLogin, forgetPassword;
    /**
     * Message code that timer ticks post to the handler so the send button is redrawn on the UI
     * thread.
     */
    private static final int MSG_REFRESH_COUNTDOWN = 10000;
    /**
     * Seconds the send button stays locked after a code is sent.
     */
    private static final int SEND_INTERVAL = 60;
    /**
     * Static, so the remaining seconds outlive this instance: a recreated screen reads it in
     * onCreate and still shows the lock. It starts at 0, which leaves the button ready, and it
     * ends at -1 when the timer stops.
     */
    private static int sendCountdown;
    /**
     * The handler of the newest instance. Timer ticks post through it. It is null once that
     * instance is destroyed.
     */
    private static Handler handler;
    private static Timer countDownTimer;
    /**
     * Lets onDestroy tell whether the static handler still belongs to this instance before
     * clearing it.
     */
    private Handler ownHandler;
    private ImageView logo, ivSetting, showOrHidePassword;
    private PersonRequester personRequester;
    /**
     * Request code for ResetPwdActivity, checked in onActivityResult.
     */
    private static final int SET_NEW_PASSWORD = 10;
    /**
     * Login result held while ResetPwdActivity is open, then handed to loginSuccess in
     * onActivityResult.
     */
    private Person successPerson;
    private String successToken;
    private GlobalConfigRequester globalConfigRequester;
    private ViewGroup mLlRoot;
    private CommonTipDialog mChangeModeDialog;
    /**
     * Taps on the root view counted toward CHANGE_MODE_CLICK_COUNT. It goes back to 0 when the
     * dialog opens or is cancelled.
     */
    private int mClickRootCount;
    private static final int CHANGE_MODE_CLICK_COUNT = 20;

    private VerifyCodeRequester verifyCodeRequester;

    private static final int ACTIVITY_VERIFY = 1;
    private static final int ACTIVITY_PASSWORD = 2;
    /**
     * Selects which second field (code or password) refreshNextButtonStatus, verifyInput and the
     * login button use.
     */
    private int nowLoginActivity = ACTIVITY_VERIFY;
    private LinearLayout ll_password_way, ll_verify_way;
    private EditText password;
    private View bottom_password_way, bottom_verify_way;
    /**
     * True while the password is shown in plain text. Each press of the eye icon flips it.
     */
    private boolean showPassword;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code_login);
        // Restores a pending login that was kept across recreation by onSaveInstanceState.
        if (savedInstanceState != null) {
            successPerson = (Person) savedInstanceState.getSerializable("successPerson");
            successToken = savedInstanceState.getString("successToken");
        }
        // Order matters: views must exist before initValue fills the phone field, and initValue
        // runs before initEvent adds watchers, so the prefill fires no watcher. The two refresh
        // calls then sync both buttons by hand.
        initView();
        initValue();
        initEvent();
        initRequest();
        // If a countdown from an earlier instance is still running, sendCountdown is above 0 and
        // the send button comes up locked.
        refreshSendButtonStatus();
        refreshNextButtonStatus();

        // Replaces any handler left by an earlier instance. From here on, running timer ticks
        // redraw this screen.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (MSG_REFRESH_COUNTDOWN == msg.what) {
                    refreshSendButtonStatus();
                }
            }
        };
        ownHandler = handler;
    }

    /**
     * Sets up the send-code button and header. While the countdown runs, the button is gray,
     * disabled and shows the seconds left. Otherwise the button is enabled only for exactly 11
     * characters. For example, with 59 seconds left the label starts with 59, and at 0 it shows
     * the default label again.
     */
    private void refreshSendButtonStatus() {
        if (sendCountdown > 0) {
            getVerifyCode.setEnabled(false);
            getVerifyCode.setTextColor(getResources().getColor(R.color.gray_2));
            getVerifyCode.setText(sendCountdown + "秒后重发");
        } else {
            getVerifyCode.setText("获取验证码");
            if (etUserPhone.getText().toString().length() == 11) {
                getVerifyCode.setTextColor(getResources().getColor(R.color.blue_1));
                getVerifyCode.setEnabled(true);
                // Picture path and name are read back under keys loginSuccess wrote for this phone
                // number: the number itself, and the number with "Name" added. A number never
                // logged in here gets the default icon and title.
                ImageLoader.displayImage(sharedPreferences.getString(etUserPhone.getText().toString(), null), logo, ImageLoader.getCommon(R.mipmap.ic_app_icon));
                appTitle.setText(sharedPreferences.getString(etUserPhone.getText().toString() + "Name", "健 康 淮 阴"));
            } else {
                logo.setImageResource(R.mipmap.ic_app_icon);
                appTitle.setText("健 康 淮 阴");
                getVerifyCode.setTextColor(getResources().getColor(R.color.gray_2));
                getVerifyCode.setEnabled(false);
            }
        }
    }

    private void refreshNextButtonStatus() {
        if (nowLoginActivity == ACTIVITY_VERIFY) {
            // The login button is enabled only when the phone field has exactly 11 characters and
            // the active mode's second field is not empty. Length alone is checked here;
            // verifyInput does the stricter format check on click.
            btnLogin.setEnabled((etUserPhone.getText().toString().length() != 11 || verifyCode.getText().toString().length() == 0) ? false : true);
        } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
            btnLogin.setEnabled((etUserPhone.getText().toString().length() != 11 || password.getText().toString().length() == 0) ? false : true);
        }
    }

    @Override
    protected void initView() {
        // The mode dialog cannot be cancelled by back or outside taps, so only its two buttons
        // close it, and onCancel can reset the tap count.
        mChangeModeDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        mChangeModeDialog.setCancelable(false);
        layoutVerifyCode = (RelativeLayout) findViewById(R.id.layout_verify_code);
        layoutPasswordCode = (RelativeLayout) findViewById(R.id.layout_password_code);
        etUserPhone = (EditText) findViewById(R.id.mobile_phone);
        verifyCode = (EditText) findViewById(R.id.verify_code);
        btnLogin = (Button) findViewById(R.id.login);
        getVerifyCode = (TextView) findViewById(R.id.get_verify_code);
        mLlRoot = (ViewGroup) findViewById(R.id.root);
        usageProtocol = (TextView) findViewById(R.id.usage_protocol);
        logo = (ImageView) findViewById(R.id.logo);
        appTitle = (TextView) findViewById(R.id.app_title);
        tv_password_way = (TextView) findViewById(R.id.tv_password_way);
        tv_verify_way = (TextView) findViewById(R.id.tv_verify_way);
        ll_password_way = (LinearLayout) findViewById(R.id.ll_password_way);
        ll_verify_way = (LinearLayout) findViewById(R.id.ll_verify_way);
        bottom_password_way = findViewById(R.id.bottom_password_way);
        bottom_verify_way = findViewById(R.id.bottom_verify_way);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        password = (EditText) findViewById(R.id.password);
        showOrHidePassword = (ImageView) findViewById(R.id.show_or_hide_password);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        passwordLogin = (TextView) findViewById(R.id.password_login);
        // Applies the default code mode at once. iniLoginWay also calls refreshNextButtonStatus,
        // which reads the fields found just above.
        iniLoginWay(nowLoginActivity);
    }

    @Override
    protected void initValue() {
        // The same "userInfo" preferences hold the last phone number and, per number, the picture
        // path and name stored by loginSuccess.
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        etUserPhone.setText(sharedPreferences.getString("userPhone", ""));
    }

    @Override
    protected void initEvent() {
        // The two tabs only switch mode and restyle the layout. No request is made, and typed text
        // in either field is kept.
        ll_password_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowLoginActivity = ACTIVITY_PASSWORD;
                iniLoginWay(nowLoginActivity);
            }
        });
        ll_verify_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowLoginActivity = ACTIVITY_VERIFY;
                iniLoginWay(nowLoginActivity);
            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forget-password link. iniLoginWay shows it only in password mode.
                Intent intent = new Intent(getActivity(), VerifyCodeActivity.class);
                startActivity(intent);
            }
        });
        passwordLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to a separate password screen and closes this one, so back does not return
                // here.
                startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
                finish();
            }
        });
        getVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty input is rejected here. The button itself is enabled only at 11
                // characters, so a number of any other length does not reach this point from the
                // UI.
                if (verifyPhoneInput()) {
                    showProgressDialog("发送验证码...");

                    verifyCodeRequester.sendLoginVerifyCode(etUserPhone.getText().toString(), new OnSendVerifyCodeListener() {
                        @Override
                        public void onSendVerifyCodeSuccess() {
                            hideProgressDialog();
                            // Grays the button at once, before the first timer tick redraws it.
                            getVerifyCode.setTextColor(getResources().getColor(R.color.gray_2));
                            Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            // Starts the 60-second lock only after the server accepts the request.
                            // A failed send leaves the button usable for a retry.
                            disableSendButton(SEND_INTERVAL);
                        }

                        @Override
                        public void onSendVerifyCodeFail(Exception exception) {
                            hideProgressDialog();
                            // Falls back to a fixed network-failure message when the exception has
                            // no text.
                            ToastFactory.showToast(getActivity(), TextUtils.isEmpty(exception.getMessage()) ? "登录失败，请检查网络！" : exception.getMessage());
                        }
                    });
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the current mode. Each path runs verifyInput first.
                if (nowLoginActivity == ACTIVITY_VERIFY) {
                    loginByVerifyCode();
                } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
                    loginByPassword();
                }
            }
        });
        usageProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TypeRuleDetailActivity.class);
                // Opens TypeRuleDetailActivity with key_type 2.
                intent.putExtra("key_type", 2);
                startActivity(intent);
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
                // Password edits affect only the login button.
                refreshNextButtonStatus();
            }
        });
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Code edits affect only the login button.
                refreshNextButtonStatus();
            }
        });
        etUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Phone edits touch both buttons: the send button and header react to reaching 11
                // characters, and login also needs the second field.
                refreshSendButtonStatus();
                refreshNextButtonStatus();
            }
        });
        mChangeModeDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Reads the stored mode and writes its inverse to both the requester's store and
                // BaseApplication.DEBUG, so the running process and later reads agree.
                boolean debugStatus = globalConfigRequester.isDebugMode(getActivity());
                boolean newStatus = !debugStatus;
                globalConfigRequester.setDebugMode(getActivity(), newStatus);
                BaseApplication.DEBUG = newStatus;
                mChangeModeDialog.dismiss();
                String info = newStatus ? "已经切换到 调试模式" : "已经切换到 生产模式";
                ToastUtil.showToast(getActivity(), info);
            }

            @Override
            public void onCancel() {
                // Cancelling starts the 20-tap count over.
                mClickRootCount = 0;
            }
        });
        // Tapping the root view repeatedly opens the debug/production mode switch dialog
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on exactly the 20th tap. The count then resets, so the next 20
                // taps open it again.
                mClickRootCount++;
                if (CHANGE_MODE_CLICK_COUNT == mClickRootCount) {
                    mClickRootCount = 0;
                    boolean res = globalConfigRequester.isDebugMode(getActivity());
                    if (res) {
                        // The title states the current mode and which mode confirming will switch
                        // to.
                        mChangeModeDialog.setTitle("现在是调试模式\n点击确认切换到生产模式！");
                    } else {
                        mChangeModeDialog.setTitle("现在是生产模式\n点击确认切换到调试模式！");
                    }
                    mChangeModeDialog.show();
                }
            }
        });
        showOrHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between masked and plain entry and swaps the eye icon to match the new
                // state.
                if (showPassword) {
                    showPassword = false;
                    showOrHidePassword.setImageResource(R.drawable.show_password);
                    password.setInputType(129);
                } else {
                    showPassword = true;
                    showOrHidePassword.setImageResource(R.drawable.hide_password);
                    password.setInputType(1);
                }
            }
        });
    }

    /**
     * Shows the active mode's input block and the forget-password link only in password mode, and
     * colors the active tab and its underline. The parameter shadows the field of the same name.
     * The closing refresh keeps the login button right for the newly active field.
     */
    private void iniLoginWay(int nowLoginActivity) {
        if (nowLoginActivity == ACTIVITY_VERIFY) {
            layoutVerifyCode.setVisibility(View.VISIBLE);
            layoutPasswordCode.setVisibility(View.GONE);
            forgetPassword.setVisibility(View.GONE);
            tv_password_way.setTextColor(getResources().getColor(R.color.gray_2));
            bottom_password_way.setBackgroundColor(getResources().getColor(R.color.white));
            tv_verify_way.setTextColor(getResources().getColor(R.color.blue_1));
            bottom_verify_way.setBackgroundColor(getResources().getColor(R.color.blue_1));
        } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
            layoutVerifyCode.setVisibility(View.GONE);
            layoutPasswordCode.setVisibility(View.VISIBLE);
            forgetPassword.setVisibility(View.VISIBLE);
            tv_password_way.setTextColor(getResources().getColor(R.color.blue_1));
            bottom_password_way.setBackgroundColor(getResources().getColor(R.color.blue_1));
            tv_verify_way.setTextColor(getResources().getColor(R.color.gray_2));
            bottom_verify_way.setBackgroundColor(getResources().getColor(R.color.white));
        }
        refreshNextButtonStatus();
    }

    @Override
    protected void initRequest() {
        // Must run before any click can reach the requesters. onCreate calls it before the user
        // can interact.
        personRequester = new PersonRequester();
        globalConfigRequester = new GlobalConfigRequester();
        verifyCodeRequester = new VerifyCodeRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests of both requesters when the screen goes away.
        if (personRequester != null) {
            personRequester.cancelAllRequest();
        }
        if (verifyCodeRequester != null) {
            verifyCodeRequester.cancelAllRequest();
        }
        synchronized (VerifyCodeLoginActivity.class) {
            // Clears the static handler only if it is still this instance's. If a newer instance
            // has already installed its own handler, that one is left alone. The Timer is not
            // stopped, so a countdown keeps running for the next instance.
            if (handler == ownHandler) {
                handler = null;
            }
        }
        if (ownHandler != null) {
            // Drops refresh messages already queued for this instance.
            ownHandler.removeMessages(MSG_REFRESH_COUNTDOWN);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back is reported as a failed login by broadcast, after super.onBackPressed
        // has handled the key.
        Intent broadcastIntent = new Intent("action_login_fail");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sets the seconds left and replaces any running timer, all under the class lock that the
     * ticks also take. A value of 0 or less stops the countdown without scheduling a new one.
     */
    private void disableSendButton(int disableTime) {
        synchronized (VerifyCodeLoginActivity.class) {
        sendCountdown = disableTime;

        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (sendCountdown > 0) {
            if (null == countDownTimer) {
                countDownTimer = new Timer();
            }
            // Each task keeps the timer it was made for. If a later call replaced countDownTimer,
            // a tick from the old timer sees the mismatch and returns without changing the count.
            final Timer timer = countDownTimer;
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (VerifyCodeLoginActivity.class) {
                    if (timer != countDownTimer) {
                        return;
                    }
                    // The first tick runs at once (delay 0), then one per second. From 60 the
                    // screen shows 59 down to 0. At 0 the refresh restores the button, and the
                    // next tick goes to -1 and stops the timer.
                    --sendCountdown;
                    if (sendCountdown < 0) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    } else {
                        // The handler is null while no screen is alive. The count still falls, and
                        // the next onCreate shows the right value.
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_REFRESH_COUNTDOWN);
                        }
                    }
                    }
                }
            }, 0, 1000);
        }
        }
    }

    private void loginByVerifyCode() {
        if (verifyInput()) {
            showProgressDialog("登录中...");

            personRequester.loginByVerifyCode(etUserPhone.getText().toString().trim(), verifyCode.getText().toString().trim(),
                    new OnLoginListener() {

                        @Override
                        public void onLoginSuccess(Person person, String errorCode, String token) {
                            hideProgressDialog();
                            // For this one error code, the reply still counts as a login, but the
                            // person and token are held. The user first sets a password in
                            // ResetPwdActivity, which gets the phone number and code. The login
                            // completes only when that screen returns RESULT_OK.
                            if ("EDOC0024".equals(errorCode)) {
                                successPerson = new Person();
                                successPerson = person;
                                successToken = token;
                                Intent intent = new Intent(getActivity(), ResetPwdActivity.class);
                                intent.putExtra("phonenum", etUserPhone.getText().toString().trim());
                                intent.putExtra("yzm", verifyCode.getText().toString());
                                intent.putExtra("isLogin", true);
                                startActivityForResult(intent, SET_NEW_PASSWORD);
                            } else {
                                // Any other error code, including null, completes the login at
                                // once.
                                loginSuccess(person, token);
                            }
                        }

                        @Override
                        public void onLoginFail(Exception error) {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(), TextUtils.isEmpty(error.getMessage()) ? "登录失败，请检查网络！" : error.getMessage());

                        }
                    });
        }
    }

    private void loginByPassword() {
        if (verifyInput()) {
            showProgressDialog("登录中...");

            // Phone number and password are both trimmed before sending. The password reply has no
            // error-code branch: every success goes straight to loginSuccess.
            personRequester.login(etUserPhone.getText().toString().trim(), password.getText().toString().trim(),
                    new OnLoginListener() {

                        @Override
                        public void onLoginSuccess(Person person, String errorCode, String token) {
                            hideProgressDialog();
                            loginSuccess(person, token);
                        }

                        @Override
                        public void onLoginFail(Exception error) {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(), TextUtils.isEmpty(error.getMessage()) ? "登录失败，请检查网络！" : error.getMessage());
                        }
                    });
        }
    }


    /**
     * Returns true only when the trimmed phone number is 1 followed by ten digits and the active
     * mode's second field is not blank. Each failure shows its own toast. For example, 23800000000
     * has 11 characters and enables the button, but it fails the pattern here.
     */
    private boolean verifyInput() {
        String userReg = "[1]\\d{10}";
        if (TextUtils.isEmpty(etUserPhone.getText().toString().trim())) {
            Toast.makeText(getActivity(), "账号不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            Boolean isMatch = etUserPhone.getText().toString().trim().matches(userReg);
            if (!isMatch) {
                Toast.makeText(getActivity(), "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
            } else {
                if (nowLoginActivity == ACTIVITY_VERIFY) {
                    if (TextUtils.isEmpty(verifyCode.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "请输入验证码!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else if (nowLoginActivity == ACTIVITY_PASSWORD) {
                    if (TextUtils.isEmpty(password.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "请输入密码!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    private boolean verifyPhoneInput() {
        // Checks only for an empty field. The format check is left to the server.
        if (etUserPhone.getText().toString().equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private void loginSuccess(Person person, String token) {
        // Hides the dialog again, so the reset-password path, which arrives from onActivityResult,
        // also ends with none showing.
        hideProgressDialog();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userPhone", etUserPhone.getText().toString());
        // The phone number itself is the key for the picture path, and the number with "Name" is
        // the key for the name. refreshSendButtonStatus reads both back to show this user's avatar
        // and title the next time the number is typed.
        editor.putString(etUserPhone.getText().toString(), person.getPicPath());
        editor.putString(etUserPhone.getText().toString() + "Name", person.getPersonName());
        editor.apply();
        // The token and person go to LogoutLoginProcessor before the success broadcast is sent and
        // the screen closes.
        LogoutLoginProcessor.loginFromNetwork(this, token, person);
        Intent broadcastIntent = new Intent("action_login_success");
        sendBroadcast(broadcastIntent);

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a screen recreated while ResetPwdActivity is open can still complete the login.
        outState.putSerializable("successPerson", successPerson);
        outState.putString("successToken", successToken);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of ResetPwdActivity, leaves the held login unused
        // and the user stays on this screen.
        if (resultCode == RESULT_OK && requestCode == SET_NEW_PASSWORD) {
            loginSuccess(successPerson, successToken);
        }
    }
}
