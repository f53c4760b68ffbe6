/*
 * Builds MainActivity on the mine tab (key_launch_page 5) against the local API server in guide
 * mode and inspects the dialogs Robolectric recorded. AppConfig.doneVersionCheck is static state
 * shared across the run. One test clears it to force the check and expects it set afterwards. The
 * other sets it beforehand so no version dialog appears alongside the share board.
 */
package com.hk1949.jkhypat.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.VersionHintDialog;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the mine tab checks once per run for a newer version and offers it;
 * "invite friends" offers the share platforms.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Searches every dialog shown so far, not only the latest, so another dialog opened later
     * cannot hide the offer; returns null until the version answer has produced one.
     */
    private static VersionHintDialog offer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof VersionHintDialog) {
                return (VersionHintDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsOffered() {
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
        // Cleared so the tab checks even if an earlier test in the same run already did.
        AppConfig.doneVersionCheck = false;
        Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_launch_page", 5)).setup();
        // The offer appears only once the server's version answer arrives, so the test waits for
        // it.
        VolleyWait.until(() -> offer() != null);
        assertTrue(offer().getContentTextView().getText().toString().startsWith("发现新版本：1.1"));
        assertTrue(AppConfig.doneVersionCheck);
    }

    @Test
    public void inviteFriendsOffersTheSharePlatforms() {
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
        // Set so the check is skipped; getLatestDialog below then returns the share board and not
        // a version dialog.
        AppConfig.doneVersionCheck = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_launch_page", 5)).setup().get();
        // Runs the tab's posted setup before the invite row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_inviteFriend).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // The board lists six platforms, and its first item's text is compared, so the adapter's
        // order matters.
        assertEquals(6, board.getListView().getAdapter().getCount());
        assertEquals("WEIXIN", board.getListView().getAdapter().getItem(0).toString());
    }
}
