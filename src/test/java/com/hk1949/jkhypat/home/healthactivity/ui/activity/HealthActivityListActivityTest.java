/*
 * Checks HealthActivityListActivity, which shows the web app's "my activities" page in a WebView.
 * One test seeds a sign-up in the test server's store and opens the page from the mine tab,
 * expecting the exact address with the token and the android marker; the other checks that back
 * steps through the WebView's history before the activity closes.
 */
package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.testing.WebPages;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab's "my activities" opens the user's activities page of the web app, which
 * lists the activities he has signed up to.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthActivityListActivityTest {

    @Test
    public void myActivitiesPageCarriesTheToken() throws Exception {
        int me = LoggedIn.as("13800000331", "pass331").getPersonIdNo();
        JsonObject signUp = new JsonObject();
        signUp.addProperty("personIdNo", me);
        signUp.addProperty("activityIdNo", 1);
        // The sign-up row is inserted straight into personActivityRegister for activity 1, so the
        // page has an entry to list without going through the join flow.
        Store.insert("personActivityRegister", "registerIdNo", signUp);
        Intent started = MineTab.tap(R.id.layout_my_activity, HealthActivityListActivity.class);
        HealthActivityListActivity page = Robolectric.buildActivity(HealthActivityListActivity.class, started).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_detail_activity);
        // The whole address is compared as one string, so the query parameters must appear in
        // exactly this order.
        assertEquals(URL.getWebAppAPI() + "ghp/person/activity?token=" + UserManager.getInstance().getToken() + "&appFrom=android",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(WebPages.read(shadowOf(web).getLastLoadedUrl()).contains("冬季健步走"));
    }

    @Test
    public void backStepsBackInThePageFirst() throws Exception {
        LoggedIn.as("13800000332", "pass332");
        HealthActivityListActivity page = Robolectric.buildActivity(HealthActivityListActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_detail_activity);
        // The shadow WebView is told it has history, so onBackPressed should take the in-page
        // branch; one goBack call and an activity still running confirm that.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

}
