/*
 * Abstract base for login screens, holding the broadcast actions that report whether a login
 * succeeded or failed.
 */
package com.hk1949.jkhypat.account.ui.activity;

import com.hk1949.jkhypat.base.NewBaseActivity;

public abstract class LoginActivity extends NewBaseActivity {

    public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
    public static final String ACTION_LOGIN_FAIL = "action_login_fail";

}
