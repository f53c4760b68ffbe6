/*
 * Builds the settings screen in onCreate. Two check boxes are bound to boolean keys of the private
 * msgSet preferences, and the shake box to GlobalConfigRequester. The rows open the invite code
 * dialog and a logout confirmation, and a label shows the version. Each box is set to its stored
 * value before its listener is attached, so the initial setChecked writes nothing back.
 */
package com.hk1949.jkhypat.mine.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.LogoutLoginProcessor;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.WriteInviteCodeDialog;

/**
 * Settings: message sound and vibration (the "msgSet" preferences the chat notifications read),
 * shake-to-feedback, the invite code, the version, and logout.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Opened once in onCreate and shared by every listener that bindSwitch attaches.
     */
    private SharedPreferences msgSet;
    private GlobalConfigRequester globalConfigRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setLeftImageButtonListener(finishActivity);
        setTitle("设置");
        msgSet = getSharedPreferences("msgSet", Context.MODE_PRIVATE);
        globalConfigRequester = new GlobalConfigRequester();

        bindSwitch((CheckBox) findViewById(R.id.cb_sound), "sound");
        bindSwitch((CheckBox) findViewById(R.id.cb_vibrate), "vibrate");
        CheckBox cbShake = (CheckBox) findViewById(R.id.cb_shake);
        cbShake.setChecked(globalConfigRequester.isShakeFeedbackEnable(this));
        cbShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                globalConfigRequester.setShakeFeedbackEnable(getActivity(), isChecked);
                // Besides the new value, records that the user has changed this setting by hand.
                globalConfigRequester.setShakeFeedbackEnableOperated(getActivity(), true);
            }
        });

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        try {
            // Shows the versionName of this app's own package; if the lookup fails, the label
            // stays as the layout left it.
            tvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.layout_invite_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WriteInviteCodeDialog(getActivity()).show();
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定退出登录?");
                dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is closed before logout finishes this activity.
                        dialog.dismiss();
                        logout();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Both message settings are on until the user turns them off, as the chat listener reads them.
     */
    private void bindSwitch(CheckBox checkBox, final String key) {
        // A key never written reads as true; for example, sound shows checked until the user first
        // unchecks it.
        checkBox.setChecked(msgSet.getBoolean(key, true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory value at once and writes the file in the background.
                msgSet.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    /**
     * Clears the session, then shows the login screen.
     */
    private void logout() {
        // Order matters: the session is cleared before the login screen starts, and finish removes
        // this screen so Back from login does not lead back to settings.
        LogoutLoginProcessor.logout(getActivity());
        startActivity(new Intent(getActivity(), VerifyCodeLoginActivity.class));
        finish();
    }
}
