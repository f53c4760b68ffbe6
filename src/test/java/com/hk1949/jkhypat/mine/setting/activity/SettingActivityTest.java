/*
 * Each test opens the settings screen from the mine tab as a logged-in user. One test flips the
 * sound and shake switches and checks where they are stored: the "msgSet" preferences that message
 * handling reads, and the shake state that GlobalConfigRequester reads. It also checks that a
 * newly built settings screen restores the switches. The other test logs out through the
 * confirmation dialog and checks that the session is cleared and the login screen starts.
 */
package com.hk1949.jkhypat.mine.setting.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.widget.NormalDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings the "mine" tab opens (message sound and vibration, shake
 * feedback) and logging out from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Built fresh before each test by setUp.
     */
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        LoggedIn.as("13900000041", "secret41");
        Intent intent = MineTab.tap(R.id.layout_setting, SettingActivity.class);
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void switchesAreSavedWhereTheMessagesAndShakeFeedbackReadThem() throws Exception {
        CheckBox sound = (CheckBox) settings.findViewById(R.id.cb_sound);
        // Sound is on by default.
        assertTrue(sound.isChecked());
        sound.performClick();
        settings.findViewById(R.id.cb_shake).performClick();
        // Turning sound off leaves vibrate at true, and the preference is written as soon as the
        // switch is clicked.
        assertFalse(settings.getSharedPreferences("msgSet", 0).getBoolean("sound", true));
        assertTrue(settings.getSharedPreferences("msgSet", 0).getBoolean("vibrate", true));
        GlobalConfigRequester config = new GlobalConfigRequester();
        // The shake switch turns shake feedback off and also marks it as changed by the user.
        assertFalse(config.isShakeFeedbackEnable(settings));
        assertTrue(config.isShakeFeedbackEnableOperated(settings));

        // A second screen built without an intent reads the saved preferences, so sound starts
        // unchecked.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_sound)).isChecked());
    }

    @Test
    public void logoutClearsTheSessionAndShowsTheLogin() throws Exception {
        settings.findViewById(R.id.btn_logout).performClick();
        // The logout button only shows a dialog, and choice2 of the NormalDialog confirms the
        // logout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((NormalDialog) dialog).getBtn_choice2().performClick();

        // After logout the app is back in guide mode with no token.
        assertTrue(AppConfig.isGuideMode());
        assertNull(UserManager.getInstance().getToken());
        assertEquals(VerifyCodeLoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The login screen is started and the settings screen is finished.
        assertTrue(settings.isFinishing());
    }
}
