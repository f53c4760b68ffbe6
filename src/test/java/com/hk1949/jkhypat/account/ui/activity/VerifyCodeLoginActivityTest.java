/*
 * Drives the login screen through its two modes against the test server. In SMS mode, a code is
 * requested, read back from ApiServer and typed in; a phone with no account must set a password in
 * ResetPwdActivity before the login completes. In password mode, a wrong and then a right password
 * is tried. Login success is checked through the broadcast the app sends, the stored token and
 * phone, and the guide mode flag. Further tests cover screen recreation while the password is set,
 * the swap to PasswordLoginActivity, phone-number validation, and the hidden twenty-tap debug
 * switch.
 */
package com.hk1949.jkhypat.account.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.global.data.net.ServiceHost;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the screen the splash opens: log in with the SMS code the server sends (a new
 * phone sets its password first), or with the password; the mode tabs, the 60 s resend countdown
 * and the input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins logged out, so the screen starts in its initial state and new phones
        // count as unregistered.
        LoggedIn.out();
    }

    @After
    public void tearDown() throws Exception {
        // The 60 s resend countdown keeps running after a test ends. Stopping it and draining the
        // main looper keeps its pending ticks from firing in the next test.
        LoggedIn.stopLoginCountdown();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(VerifyCodeLoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(VerifyCodeLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Scans every broadcast the application has sent so far and returns true at the first one with
     * the login-success action. It returns false if there is none.
     */
    private static boolean sentLoginSuccess() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (LoginActivity.ACTION_LOGIN_SUCCESS.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logsInWithTheSmsCodeAndCountsDownTheResend() {
        final VerifyCodeLoginActivity activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        final TextView send = (TextView) activity.findViewById(R.id.get_verify_code);
        // Ten digits are too short to send a code to, so the send button stays disabled. The
        // eleventh digit enables it.
        type(activity, R.id.mobile_phone, "1390000001");
        assertFalse(send.isEnabled());
        type(activity, R.id.mobile_phone, "13900000011");
        assertTrue(send.isEnabled());
        // Login stays disabled until a code is typed, even with a valid phone.
        assertFalse(activity.findViewById(R.id.login).isEnabled());

        send.performClick();
        // The countdown label ending in "秒后重发" shows the send request succeeded and the timer
        // started. Reading the code before that could find none on the server.
        VolleyWait.until(() -> send.getText().toString().endsWith("秒后重发"));
        assertFalse(send.isEnabled());
        String code = ApiServer.smsCodeFor("13900000011");
        assertNotNull(code);

        type(activity, R.id.verify_code, code);
        assertTrue(activity.findViewById(R.id.login).isEnabled());
        activity.findViewById(R.id.login).performClick();
        // a new phone has no password: it sets one before the login completes
        VolleyWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult setPassword = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResetPwdActivity.class.getName(), setPassword.intent.getComponent().getClassName());
        assertTrue(setPassword.intent.getBooleanExtra("isLogin", false));
        assertFalse(activity.isFinishing());
        final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, setPassword.intent).setup().get();
        ((EditText) reset.findViewById(R.id.et_new_pwd)).setText("first11");
        ((EditText) reset.findViewById(R.id.et_confirm_pwd)).setText("first11");
        reset.findViewById(R.id.btn_confirm).performClick();
        VolleyWait.until(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(Accounts.checkPassword("13900000011", "first11"));
        // Only once RESULT_OK comes back does the login screen finish and complete the login; the
        // assertions below check its effects.
        shadowOf(activity).receiveResult(setPassword.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        assertTrue(sentLoginSuccess());
        assertFalse(AppConfig.isGuideMode());
        assertNotNull(UserManager.getInstance().getToken());
        // The phone is also saved under "userPhone" in the "userInfo" preferences.
        assertEquals("13900000011", activity.getSharedPreferences("userInfo", 0).getString("userPhone", null));
    }

    @Test
    public void theNewPasswordCompletesTheLoginAfterTheScreenIsRecreated() {
        ActivityController<VerifyCodeLoginActivity> controller = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup();
        final VerifyCodeLoginActivity activity = controller.get();
        type(activity, R.id.mobile_phone, "13900000014");
        final TextView send = (TextView) activity.findViewById(R.id.get_verify_code);
        send.performClick();
        VolleyWait.until(() -> send.getText().toString().endsWith("秒后重发"));
        type(activity, R.id.verify_code, ApiServer.smsCodeFor("13900000014"));
        activity.findViewById(R.id.login).performClick();
        VolleyWait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent setPassword = shadowOf(activity).getNextStartedActivityForResult().intent;
        // e.g. turned while the new password is typed
        VerifyCodeLoginActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(setPassword, Activity.RESULT_OK, null);
        assertTrue(recreated.isFinishing());
        assertTrue(sentLoginSuccess());
    }

    @Test
    public void logsInWithThePasswordAndRefusesAWrongOne() {
        Accounts.register("13900000012", "secret12");
        final VerifyCodeLoginActivity activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        // The password fields are hidden in the default SMS mode. The password tab shows them
        // together with the forgot-password link.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.layout_password_code).getVisibility());
        activity.findViewById(R.id.ll_password_way).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_password_code).getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.forget_password).getVisibility());

        type(activity, R.id.mobile_phone, "13900000012");
        type(activity, R.id.password, "wrong123");
        activity.findViewById(R.id.login).performClick();
        // A wrong password is answered by the server, so the test waits for the toast instead of
        // asserting at once.
        VolleyWait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.password, "secret12");
        activity.findViewById(R.id.login).performClick();
        // With the right password no extra screen is needed: the activity finishes directly and
        // stores the phone in UserManager.
        VolleyWait.until(activity::isFinishing);
        assertTrue(sentLoginSuccess());
        assertEquals("13900000012", UserManager.getInstance().getMobilePhone());
    }

    @Test
    public void thePasswordLinkSwapsToThePasswordScreenAndBack() {
        VerifyCodeLoginActivity activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        activity.findViewById(R.id.password_login).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        // Switching to the password screen closes this one, and the link there starts this screen
        // again, so only one login screen stays on the stack.
        assertTrue(activity.isFinishing());
        PasswordLoginActivity password = Robolectric.buildActivity(PasswordLoginActivity.class, next).setup().get();
        password.findViewById(R.id.verify_code_login).performClick();
        assertEquals(VerifyCodeLoginActivity.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesANumberThatIsNotAMobilePhone() {
        VerifyCodeLoginActivity activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        // The number has eleven digits but begins with 2, so it fails the mobile-number check. The
        // toast appears synchronously, without a request, and the screen stays open.
        type(activity, R.id.mobile_phone, "23900000013");
        type(activity, R.id.verify_code, "123456");
        activity.findViewById(R.id.login).performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twentyTapsOnTheScreenOfferTheModeSwitch() {
        VerifyCodeLoginActivity activity = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        // Nineteen taps on the root view must not show the mode dialog. The twentieth must.
        for (int i = 0; i < 19; i++) {
            activity.findViewById(R.id.root).performClick();
        }
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.root).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The host is read before switching, to compare it with the host in debug mode.
        String host = ServiceHost.getApiHostAddress();
        try {
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            assertEquals("已经切换到 调试模式", ShadowToast.getTextOfLatestToast());
            assertTrue(new GlobalConfigRequester().isDebugMode(activity));
            assertTrue(BaseApplication.DEBUG);
            // the debug host is the same setting: the app keeps talking to the same server
            assertEquals(host, ServiceHost.getApiHostAddress());
            assertEquals(activity.getString(R.string.api_host), activity.getString(R.string.api_host_debug));
        } finally {
            // Restores normal mode even if an assertion fails, since both the saved setting and
            // the static DEBUG flag would otherwise carry into later tests.
            new GlobalConfigRequester().setDebugMode(activity, false);
            BaseApplication.DEBUG = false;
        }
    }
}
