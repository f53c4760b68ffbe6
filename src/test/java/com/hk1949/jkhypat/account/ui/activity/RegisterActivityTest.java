package com.hk1949.jkhypat.account.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.im.easemob.FreshChat;
import com.hk1949.jkhypat.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register (a screen nothing in the app opens: started here directly), and the
 * agreement text the login and register screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.ensureStarted();
        FreshChat.start();
    }

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registersWithTheSmsCodeAndOpensTheLogin() throws Exception {
        // Started with no intent.
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        final Button send = (Button) activity.findViewById(R.id.lg_btn_vertify);
        type(activity, R.id.lg_et_phone, "13900000031");
        send.performClick();
        VolleyWait.until(() -> send.getText().toString().endsWith("秒后重发"));
        type(activity, R.id.lg_et_inputvertify, ApiServer.smsCodeFor("13900000031"));
        type(activity, R.id.lg_et_pwd, "secret31");
        // The confirmation differs by one character. Register is refused with a toast, before any
        // account is created.
        type(activity, R.id.lg_et_confirmpwd, "secret32");
        activity.findViewById(R.id.lg_btn_register).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.lg_et_confirmpwd, "secret31");
        activity.findViewById(R.id.lg_btn_register).performClick();
        // Registering is answered asynchronously, so the test waits until a screen has been
        // started before reading it.
        VolleyWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VerifyCodeLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Accounts.checkPassword("13900000031", "secret31"));
        // Cancels the countdown timer started by the send. Otherwise it keeps ticking into later
        // tests.
        LoggedIn.stopCountdown(activity);
        // Runs what is still posted on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLoginScreenAndTheRegisterScreenShowTheAgreement() {
        VerifyCodeLoginActivity login = Robolectric.buildActivity(VerifyCodeLoginActivity.class).setup().get();
        login.findViewById(R.id.usage_protocol).performClick();
        Intent fromLogin = shadowOf(login).getNextStartedActivity();
        // The login screen asks TypeRuleDetailActivity for type 2. The next lines show this is the
        // user agreement.
        assertEquals(2, fromLogin.getIntExtra("key_type", 0));
        TypeRuleDetailActivity rules = Robolectric.buildActivity(TypeRuleDetailActivity.class, fromLogin).setup().get();
        String agreement = ((TextView) rules.findViewById(R.id.tv_content)).getText().toString();
        assertEquals(rules.getString(R.string.rule_user_agreement), agreement);

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_rule).performClick();
        Intent fromRegister = shadowOf(register).getNextStartedActivity();
        // The register screen opens ServiceProActivity instead. The test expects it to show the
        // same agreement text as the login path.
        ServiceProActivity service = Robolectric.buildActivity(ServiceProActivity.class, fromRegister).setup().get();
        assertEquals(agreement, ((TextView) service.findViewById(R.id.tv_content)).getText().toString());
    }
}
