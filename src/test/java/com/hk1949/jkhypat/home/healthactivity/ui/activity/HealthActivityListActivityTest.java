package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 98: the mine tab's "my activities" opens the user's activities page of the web app.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthActivityListActivityTest {

    @Test
    public void myActivitiesPageCarriesTheToken() throws Exception {
        LoggedIn.as("13800000331", "pass331");
        Intent started = MineTab.tap(R.id.layout_my_activity, HealthActivityListActivity.class);
        HealthActivityListActivity page = Robolectric.buildActivity(HealthActivityListActivity.class, started).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_detail_activity);
        assertEquals(URL.getWebAppAPI() + "ghp/person/activity?token=" + UserManager.getInstance().getToken() + "&appFrom=android",
                shadowOf(web).getLastLoadedUrl());
    }
}
