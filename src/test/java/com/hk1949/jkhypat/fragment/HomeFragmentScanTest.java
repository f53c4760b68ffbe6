/*
 * Drives the real MainActivity under Robolectric with a logged-in user and hands back fake scanner
 * results to check what the home tab does with each kind of code. setUp logs in, grants the
 * camera, builds the activity and waits until the request holder holds nothing beyond what was
 * there before. Later assertions therefore see only what a scan caused. The scan helper clicks the
 * button, checks that the scanner was the activity started for result, returns the code in the
 * "Code" extra and drains the main looper. Server effects are read back through Store.
 */
package com.hk1949.jkhypat.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.request.JsonRequestProxyHolder;
import com.hk1949.server.Accounts;
import com.hk1949.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's scan button opens the scanner; its code is a patient invite (sent to the
 * server), an activity page (opened) or neither (refused).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentScanTest {

    private Person me;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Kept so a test can compare the phone the invitation records with the logged-in user's.
        me = LoggedIn.as("13800000301", "pass301");
        // Granted before the activity is built so the scan click goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A copy taken before the activity starts, so later changes to the holder leave this
        // snapshot as it is.
        final List<Object> earlier = new ArrayList<Object>(JsonRequestProxyHolder.getInstance().getAll());
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // the home tab's own answers land now, not after the test when the application is gone
        VolleyWait.until(() -> earlier.containsAll(JsonRequestProxyHolder.getInstance().getAll()));
    }

    private void scan(String code) {
        main.findViewById(R.id.layScan).performClick();
        // Pops the intent that the click started for result; its intent also identifies the
        // request when receiveResult answers it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.kang.zbar.CameraTestActivity", request.intent.getComponent().getClassName());
        // receiveResult calls the activity's result handling at once; the idle then runs whatever
        // that handling posted to the main looper.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("Code", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void patientCodeSendsTheInvite() {
        // The new account's personIdNo goes after the "p_" prefix, so an id of 42 gives the code
        // "p_42".
        final int inviter = Accounts.register("13800000302", "pass302").get("personIdNo").getAsInt();
        scan("p_" + inviter);
        // The success toast appears only after the server has answered the invite request.
        VolleyWait.until(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one invitation row for this inviter, and it carries the scanning user's phone.
        List<JsonObject> invitations = Store.where("invitation", "inviteIdNo", inviter);
        assertEquals(1, invitations.size());
        assertEquals(me.getMobilephone(), invitations.get(0).get("invitedphone").getAsString());
    }

    @Test
    public void activityUrlOpensTheActivityAndOtherCodesAreRefused() {
        // Passed through unchanged in the "key_url" extra of the activity detail screen.
        String page = "http://127.0.0.1/webapp/ghp/activity/detail?activityIdNo=1";
        scan(page);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthActivityDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("key_url"));
        // Text matching neither the "p_" form nor an activity page is refused with a toast.
        scan("hello");
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInterruptedPermissionRequestOpensNoScanner() {
        // Empties the queue of for-result starts so the final null check sees only what the
        // permission answer starts.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the home tab's own permission requests
        }
        // Android answers a cancelled request with empty arrays
        main.getSupportFragmentManager().findFragmentByTag("tab0").onRequestPermissionsResult(5, new String[0], new int[0]);
        // Null here means the empty permission answer opened no scanner.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
