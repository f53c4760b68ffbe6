/*
 * Lets a user sign in with an account number and password, and hides a debug/production mode
 * switch behind repeated taps on the root layout. onCreateView binds the views, wires the
 * listeners and creates the requesters. On API 23 and above, a tap on login first asks for
 * write-storage access, and only once that is granted does login() check the input and sendLogin()
 * call PersonRequester. A successful login stores the user and token through UserManager, then
 * replaces the current activity with MainActivity. The mode switch reads and writes the flag
 * through GlobalConfigRequester and copies it into BaseApplication.DEBUG.
 */
package com.hk1949.jkhypat.account.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.request.PersonRequester;
import com.hk1949.jkhypat.account.business.response.OnLoginListener;
import com.hk1949.jkhypat.account.ui.activity.RegisterActivity;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.ToastUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends NewBaseFragment {
    /**
     * Number of root-layout taps that opens the mode dialog. mClickRootCount is compared for
     * equality, so it must be reset each time it reaches this value.
     */
    private static final int CHANGE_MODE_CLICK_COUNT = 20;
    /**
     * Filled by login() from the trimmed text fields just before sendLogin() reads it, together
     * with password below.
     */
    private String userPhone = "";
    private String password = "";
    private EditText etUserPhone;
    private EditText etPassword;
    private TextView tvRegisterUser;
    private Button btnLogin;
    private TextView tvFindPassword;
    private PersonRequester personRequester;
    private GlobalConfigRequester globalConfigRequester;
    private LinearLayout mLlRoot;
    private CommonTipDialog mChangeModeDialog;
    /**
     * Taps on the root layout since the last reset; set back to 0 when it reaches
     * CHANGE_MODE_CLICK_COUNT and when the dialog is cancelled.
     */
    private int mClickRootCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initView must run before initEvent, which attaches listeners to those
        // views and to the dialog initView builds. The requesters from initRequest are only read
        // inside those listeners, so creating them last is enough.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        initView(rootView);
        initValue();
        initEvent();
        initRequest();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // personRequester is created in onCreateView, so it can still be null if the view was
        // never built.
        if (personRequester != null) {
            personRequester.cancelAllRequest();
        }
    }

    @Override
    protected void initView(View rootView) {
        // Built once and reused for every mode switch; only its title changes before each show.
        mChangeModeDialog = new CommonTipDialog(getActivity(),R.style.dialog_warn);
        mChangeModeDialog.setCancelable(false);
        etUserPhone = ((EditText) rootView.findViewById(R.id.lg_et_username));
        etPassword = ((EditText) rootView.findViewById(R.id.lg_et_password));
        tvRegisterUser = ((TextView) rootView.findViewById(R.id.lg_tv_register));
        tvFindPassword = ((TextView) rootView.findViewById(R.id.lg_tv_findpwd));
        btnLogin = ((Button) rootView.findViewById(R.id.lg_btn_login));
        mLlRoot = (LinearLayout) rootView.findViewById(R.id.root);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initEvent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPermission returns true when it has just launched a permission request;
                // login then waits for onRequestPermissionsResult instead of running now.
                if (!checkPermission()) {
                    login();
                }
            }
        });
        tvRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerIntent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(registerIntent);
            }
        });
        tvFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fpwdIntent = new Intent(getActivity(), VerifyCodeActivity.class);
                startActivity(fpwdIntent);
            }
        });
        mChangeModeDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Inverts the current flag, so debug becomes production and production becomes
                // debug. The new value is then written both through the requester and to the
                // static BaseApplication.DEBUG.
                boolean globalDebug = globalConfigRequester.isDebugMode(getActivity());
                boolean debugNow;
                if (!globalDebug) {
                    debugNow = true;
                } else {
                    debugNow = false;
                }
                globalConfigRequester.setDebugMode(getActivity(), debugNow);
                BaseApplication.DEBUG = debugNow;
                mChangeModeDialog.dismiss();
                ToastUtil.showToast(getActivity(), debugNow ? "已经切换到 调试模式" : "已经切换到 生产模式");
            }

            @Override
            public void onCancel() {
                // Cancelling restarts the tap count. onSure needs no reset because the count was
                // already zeroed when the dialog opened.
                mClickRootCount = 0;
            }
        });
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickRootCount++;
                // Equality check: the 20th tap opens the dialog and resets the count to 0, so the
                // 40th tap opens it again.
                if (CHANGE_MODE_CLICK_COUNT == mClickRootCount) {
                    mClickRootCount = 0;
                    boolean globalDebug = globalConfigRequester.isDebugMode(getActivity());
                    if (globalDebug) {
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

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    private void sendLogin() {
        // The progress dialog shown here is hidden in both the success and failure callbacks.
        showProgressDialog("");
        personRequester.login(userPhone, password, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Person person, String state, String token) {
                hideProgressDialog();
                loginSuccess(person, token);
            }

            @Override
            public void onLoginFail(Exception error) {
                hideProgressDialog();
                // Falls back to a fixed network message when the exception's message is null or
                // empty.
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(error.getMessage()) ?
                        "登录失败，请检查网络！"
                        : error.getMessage());
            }
        });
    }

    private void loginSuccess(Person person, String token) {
        hideProgressDialog();
        // Saves the user, then sets the token on the Person and also stores it separately with
        // UserManager.setToken.
        UserManager userManager = UserManager.getInstance(getActivity());
        userManager.saveMainUser(person);
        person.setToken(token);
        userManager.setToken(getActivity(), token);
        ToastFactory.showToast(getActivity(), "全力开启为您的健康服务模式！");
        AppConfig.setGuideMode(false);
        // Finishing the hosting activity before starting MainActivity removes the login screen
        // from the back stack.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    private boolean checkPermission() {
        boolean requestCode = false;
        // Runtime permissions exist only from API 23. Below that this returns false and login
        // proceeds at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int readPermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // Request code 5 is the value onRequestPermissionsResult matches to resume login.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
                requestCode = true;
            }
        }
        return requestCode;
    }

    private void login() {
        // The trimmed values are stored in fields because sendLogin reads them from there.
        userPhone = etUserPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        // matches() must cover the whole string: a 1 followed by exactly ten digits. For example,
        // "13800000000" passes, while "1380000000" (ten digits) and "23800000000" fail.
        String userReg = "[1]\\d{10}";
        // Checks run in the order empty account, account format, empty password, and only the
        // first failure is shown.
        if (TextUtils.isEmpty(userPhone)) {
            ToastUtil.showToast(getActivity(), "账号不能为空!");
        } else {
            Boolean bool = userPhone.matches(userReg);
            if (!bool) {
                ToastUtil.showToast(getActivity(), "请输入正确的手机号码!");
            } else {
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(getActivity(), "密码不能为空!");
                } else {
                    sendLogin();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                boolean getAllPermission = true;
                // grantResults is read in step with permissions. Any denial clears
                // getAllPermission and shows a message for the two known permissions.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        getAllPermission = false;
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        if (permissions[i].equals(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(),
                                    "您没有写入SDCard的权限", Toast.LENGTH_SHORT)
                                    .show();

                        } else if (permissions[i].equals(
                                Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(getActivity(),
                                    "您没有使用录音功能的权限", Toast.LENGTH_SHORT)
                                    .show();

                        }
                    }
                }
                // Login resumes only if nothing was denied. An empty result array leaves the flag
                // true and so also resumes login.
                if (getAllPermission) {
                    login();
                }
                break;
            }
            default: {
                // Any other request code goes to the base Fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

    }
}
