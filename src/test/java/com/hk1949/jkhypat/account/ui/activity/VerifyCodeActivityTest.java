/*
 * Tests the forgot-password path end to end against the test server: the login screen's password
 * tab opens VerifyCodeActivity, an SMS code is requested and read back from ApiServer, and a
 * correct code opens ResetPwdActivity for a result. Each test registers its own phone number with
 * the server first, so the tests do not share an account. A wrong code must leave the verify
 * screen open and start nothing.
 */
package com.hk1949.jkhypat.account.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.StartedScreens;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "forgot password" on the login screen, the SMS code of the phone, then the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the logged-out state the login screen is
        // opened in.
        LoggedIn.out();
    }

    /**
     * The forgot-password link is only reached after the password tab is chosen, so the tab click
     * must come first. The started intent is then handed to a fresh VerifyCodeActivity, as the
     * system would do.
     */
    private static VerifyCodeActivity openFromLogin() {
        VerifyCodeLoginActivity login = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        login.findViewById(R.id.ll_password_way).performClick();
        login.findViewById(R.id.forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VerifyCodeActivity.class, next).setup().get();
    }

    /**
     * Returns the code the server stored for this phone, so a test can type exactly what an SMS
     * would carry.
     */
    private static String sendCode(final VerifyCodeActivity verify, String phone) {
        ((EditText) verify.findViewById(R.id.et_phone)).setText(phone);
        verify.findViewById(R.id.tv_get_code).performClick();
        // The button turning disabled is taken as the sign that the send request has been
        // answered. Reading the server's code before that could find none.
        VolleyWait.until(() -> !verify.findViewById(R.id.tv_get_code).isEnabled());
        return ApiServer.smsCodeFor(phone);
    }

    @Test
    public void setsANewPasswordWithTheSmsCode() {
        Accounts.register("13900000021", "oldpass1");
        VerifyCodeActivity verify = openFromLogin();
        String code = sendCode(verify, "13900000021");
        ((EditText) verify.findViewById(R.id.et_code)).setText(code);
        verify.findViewById(R.id.btn_next).performClick();
        final ShadowActivity shadow = shadowOf(verify);
        VolleyWait.until(() -> shadow.peekNextStartedActivity() != null);
        // ResetPwdActivity must be started for a result, because the verify screen only finishes
        // when that result comes back.
        ShadowActivity.IntentForResult reset = StartedScreens.forResult(verify, ResetPwdActivity.class);
        assertEquals("13900000021", reset.intent.getStringExtra("phonenum"));

        final ResetPwdActivity resetPwd = Robolectric.buildActivity(ResetPwdActivity.class, reset.intent).setup().get();
        ((EditText) resetPwd.findViewById(R.id.et_new_pwd)).setText("newpass1");
        ((EditText) resetPwd.findViewById(R.id.et_confirm_pwd)).setText("newpass2");
        resetPwd.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) resetPwd.findViewById(R.id.et_confirm_pwd)).setText("newpass1");
        resetPwd.findViewById(R.id.btn_confirm).performClick();
        VolleyWait.until(resetPwd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(resetPwd).getResultCode());
        assertTrue(Accounts.checkPassword("13900000021", "newpass1"));

        // Hands RESULT_OK back to the verify screen, the way Android would once the reset screen
        // closes.
        shadow.receiveResult(reset.intent, Activity.RESULT_OK, null);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aWrongCodeOpensNothing() {
        Accounts.register("13900000022", "oldpass1");
        VerifyCodeActivity verify = openFromLogin();
        String code = sendCode(verify, "13900000022");
        ((EditText) verify.findViewById(R.id.et_code)).setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.btn_next).performClick();
        VolleyWait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(verify).peekNextStartedActivity());
        assertFalse(verify.isFinishing());
    }
}
