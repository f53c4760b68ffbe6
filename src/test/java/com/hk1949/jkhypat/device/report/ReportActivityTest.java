/*
 * Seeds two blood-pressure readings for the logged-in member into the server's Store and opens the
 * report from the dashboard. It then takes the URL the report's WebView last loaded and fetches
 * that page to check the figures computed from the readings.
 */
package com.hk1949.jkhypat.device.report;

import android.webkit.WebView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.testing.WebPages;
import com.google.gson.JsonObject;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's report opens the blood-pressure web report of the last month, which the
 * backend computes from the member's uploaded readings.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void loadsTheMonthReportOfTheReadings() throws Exception {
        int me = LoggedIn.as("13900000511", "secret511").getPersonIdNo();
        // These two readings give the figures checked below: systolic average (120 + 150) / 2 =
        // 135, highest 150, lowest 120, and a count of 2.
        uploaded(me, 120, 80, 70);
        uploaded(me, 150, 95, 80);
        BloodPressureActivity dashboard = BPHome.open();
        dashboard.findViewById(R.id.iv_bp_report).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        String url = shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is passed as the failure message, so a wrong endpoint or report type shows what
        // was loaded.
        assertTrue(url, url.contains("/deviceData/report?") && url.contains("reportType=1"));
        String page = WebPages.read(url);
        assertTrue(page, page.contains("测量次数：2") && page.contains("<td>收缩压(mmHg)</td><td>135</td><td>150</td><td>120</td>"));
    }

    private static void uploaded(int personIdNo, int sbp, int dbp, int pulse) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("sbp", sbp);
        row.addProperty("dbp", dbp);
        row.addProperty("pulseRate", pulse);
        // Dated an hour back so the reading falls inside the last month covered by the report.
        row.addProperty("measureDatetime", System.currentTimeMillis() - 3600000);
        row.addProperty("deleteFlag", 0);
        Store.insert("bloodPressure", "bpIdNo", row);
    }
}
