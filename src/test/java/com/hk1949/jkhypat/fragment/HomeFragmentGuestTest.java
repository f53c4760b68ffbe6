/*
 * Checks that a guest who taps the sport entry is sent to code login, and that after logging in
 * the sport screen opens. The account is registered with a password, so the code login completes
 * without further steps. The test requests a code, reads the one the local server issued for the
 * number, and submits it. It then checks that guide mode is off and that the main screen started
 * ExerciseRecordActivity. After each test, the login countdown is stopped and the main looper is
 * drained.
 */
package com.hk1949.jkhypat.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.sports.activity.ExerciseRecordActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A guest who taps a gated home entry (sport) is sent to the login screen, and after
 * logging in the entry he asked for opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentGuestTest {

    /**
     * Stops the verify-code countdown and runs leftover main-thread tasks so they do not carry
     * into other tests.
     */
    @After
    public void tearDown() throws Exception {
        LoggedIn.stopLoginCountdown();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gatedEntryOpensAfterLogin() throws Exception {
        // Starts as a guest so the sport entry is gated.
        LoggedIn.out();
        Accounts.register("13800000351", "pass351"); // has a password: the code login completes at once
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_sport).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(VerifyCodeLoginActivity.class.getName(), login.getComponent().getClassName());

        final VerifyCodeLoginActivity screen = Robolectric.buildActivity(VerifyCodeLoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.mobile_phone)).setText("13800000351");
        screen.findViewById(R.id.get_verify_code).performClick();
        // Waits until the server has issued a code for the number, which is then typed in as the
        // user would.
        VolleyWait.until(() -> ApiServer.smsCodeFor("13800000351") != null);
        ((EditText) screen.findViewById(R.id.verify_code)).setText(ApiServer.smsCodeFor("13800000351"));
        screen.findViewById(R.id.login).performClick();
        // The login screen finishing marks a completed login.
        VolleyWait.until(screen::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.isGuideMode());
        // The entry the guest asked for is started from the main screen once login is done.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ExerciseRecordActivity.class.getName(), opened.getComponent().getClassName());
    }
}
