/*
 * Changes the password from the mine tab, first running through the screen's local checks and then
 * the server's check. Each call to submit fills both fields and taps confirm. The checks are
 * identified by the toast each one raises. A wrong old password passes the local checks but is
 * refused by the server, so the screen stays open. The correct pair finishes the screen, and the
 * fake account then accepts the new password.
 */
package com.hk1949.jkhypat.mine.activity;

import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Change the password from the "mine" tab; the length and "differs from the old one"
 * checks, and the server refusing a wrong old password.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    /**
     * Enters the old and new passwords and taps confirm; nothing waits here, so any server
     * response is awaited by the caller.
     */
    private static void submit(UpdatePasswordActivity activity, String original, String changed) {
        ((EditText) activity.findViewById(R.id.et_input_original)).setText(original);
        ((EditText) activity.findViewById(R.id.et_input_new)).setText(changed);
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void changesThePasswordAfterTheChecks() throws Exception {
        LoggedIn.as("13900000051", "secret51");
        final UpdatePasswordActivity activity = Robolectric.buildActivity(UpdatePasswordActivity.class,
                MineTab.tap(R.id.layout_updatepwd, UpdatePasswordActivity.class)).setup().get();
        // "12345" has five characters, below the minimum of 6, so the old-password length toast is
        // shown.
        submit(activity, "12345", "secret52");
        assertEquals("请输入6-20位原始密码", ShadowToast.getTextOfLatestToast());
        // The new password has 21 characters, one over the maximum of 20.
        submit(activity, "secret51", "123456789012345678901");
        assertEquals("请输入6-20位新密码", ShadowToast.getTextOfLatestToast());
        // An old and new password that are equal are refused before anything is sent.
        submit(activity, "secret51", "secret51");
        assertEquals("新密码与旧密码一致，请重新输入", ShadowToast.getTextOfLatestToast());

        // "wrongpw1" is eight characters and differs from the new one, so it passes the local
        // checks and only the server refuses it.
        submit(activity, "wrongpw1", "secret52");
        VolleyWait.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open for another try.
        assertFalse(activity.isFinishing());

        submit(activity, "secret51", "secret52");
        VolleyWait.until(activity::isFinishing);
        // The fake server's account now accepts the new password.
        assertTrue(Accounts.checkPassword("13900000051", "secret52"));
    }
}
