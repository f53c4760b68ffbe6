/*
 * Follows health activities from the home tab: the services "more" link starts
 * HealthActivityActivity, a row opens HealthActivityDetailActivity with the whole activity as a
 * serializable extra, and that page loads a web address carrying the user's token and the
 * activity's id. Joining is done by fetching the page's sign-up link through WebPages rather than
 * clicking inside the WebView, then building the list again from the same intent to see the joined
 * state. Two further tests check that a scanned code pointing at another site leaves the loaded
 * page unchanged, and that a detail opened with no extras finishes itself and survives the rest of
 * its lifecycle.
 */
package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.testing.WebPages;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's services "more" lists the health activities, with a join button on one
 * not joined yet; one opens its detail page with the user's token, whose sign-up link joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthActivityActivityTest {

    @Test
    public void listAndOpenAnActivity() throws Exception {
        LoggedIn.as("13800000981", "pass981");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_more_service).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthActivityActivity.class.getName(), started.getComponent().getClassName());

        HealthActivityActivity list = Robolectric.buildActivity(HealthActivityActivity.class, started).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        // The server is expected to return two activities; the first must be one this user has not
        // joined yet, hence its visible join button.
        VolleyWait.until(() -> rows.getAdapter().getCount() == 2);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_activity).getVisibility());
        row.findViewById(R.id.layout_item).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole activity object under key_activity, not just its id.
        assertEquals("冬季健步走", ((HealthActivity) detail.getSerializableExtra("key_activity")).getActivityInfo().getActivityName());
        HealthActivityDetailActivity page = Robolectric.buildActivity(HealthActivityDetailActivity.class, detail).setup().get();
        // The WebView's last loaded address is parsed so the token and activity id are checked as
        // query parameters, whatever their order.
        Uri loaded = Uri.parse(shadowOf((WebView) page.findViewById(R.id.web_detail_activity)).getLastLoadedUrl());
        assertEquals(UserManager.getInstance().getToken(), loaded.getQueryParameter("token"));
        assertEquals("1", loaded.getQueryParameter("activityIdNo"));

        // the page's sign-up link joins the user: the list then shows the joined badge
        Matcher join = Pattern.compile("href=\"([^\"]+)\"").matcher(WebPages.read(loaded.toString()));
        assertTrue(join.find());
        assertTrue(WebPages.read(loaded.getScheme() + "://" + loaded.getAuthority() + join.group(1)).contains("报名成功"));
        // A new list activity is built from the same intent so the rows are loaded again after the
        // join.
        list = Robolectric.buildActivity(HealthActivityActivity.class, started).setup().get();
        final ListView joined = (ListView) list.findViewById(R.id.lv_list);
        VolleyWait.until(() -> joined.getAdapter().getCount() == 2);
        row = joined.getAdapter().getView(0, null, joined);
        // Once joined, the first row hides its join button and shows the condition badge instead.
        assertEquals(View.GONE, row.findViewById(R.id.btn_activity).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_condition).getVisibility());
    }

    @Test
    public void aScannedAddressOfAnotherSiteIsNotOpenedInThePage() throws Exception {
        LoggedIn.as("13800000981", "pass981");
        // Camera permission is granted first; the step after gotoScanCode expects the scanner to
        // have been started directly for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String own = URL.getWebAppAPI() + "ghp/activity/detail/1";
        HealthActivityDetailActivity page = Robolectric.buildActivity(HealthActivityDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthActivityDetailActivity.class).putExtra("key_url", own)).setup().get();
        // The argument is the JSON the web page passes, with fnName naming the page callback that
        // should receive the scanned code.
        page.gotoScanCode("{\"fnName\":\"scanBack\"}");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        // The scanner answers with a code pointing at another site; the last loaded address must
        // still be the activity's own page, so that code was not loaded into the WebView.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Code", "https://www.example.com/"));
        assertEquals(own, shadowOf((WebView) page.findViewById(R.id.web_detail_activity)).getLastLoadedUrl());
    }

    @Test
    public void aDetailOpenedWithoutAnActivityClosesWithoutACrash() {
        // Built with no intent extras at all, the detail page is expected to finish already during
        // setup.
        ActivityController<HealthActivityDetailActivity> page = Robolectric.buildActivity(HealthActivityDetailActivity.class).setup();
        assertTrue(page.get().isFinishing());
        // Pausing, stopping and destroying it afterwards checks that teardown copes with the
        // missing activity without throwing.
        page.pause().stop().destroy();
    }
}
