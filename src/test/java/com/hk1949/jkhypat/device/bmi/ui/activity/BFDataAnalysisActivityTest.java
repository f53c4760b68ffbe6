/*
 * Drives the weight and body-fat analysis screen under Robolectric, reached through the
 * dashboard's data entry. The member's two weighings are saved on the phone, for the list, and on
 * the test server, for the report and badge pages. Page text is fetched through
 * BSDataChartsActivityTest.page. The tabs are fragments that are shown and hidden, not replaced,
 * so visibleWebView picks the web view of whichever tab shows after each click.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.BSDataChartsActivityTest;
import com.hk1949.jkhypat.device.bmi.BFHome;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analysis screen lists the member's weighings; its report tab loads the
 * body-fat report and its badge tab the measurement badge page the server computes.
 */
@RunWith(RobolectricTestRunner.class)
public class BFDataAnalysisActivityTest {

    @Test
    public void listsTheWeighingsAndLoadsTheReportAndBadge() throws Exception {
        int me = LoggedIn.as("13900000614", "secret614").getPersonIdNo();
        BFHome.saved(me, 70.5, 23.0, 21.4, 5);
        // BMI values 23.0 and 28.5 are chosen so the report counts one normal and one obese
        // weighing.
        BFHome.saved(me, 71.0, 28.5, 22.0, 3);
        onServer(me, 70.5, 23.0);
        onServer(me, 71.0, 28.5);
        BodyFatActivity dashboard = BFHome.open();
        dashboard.findViewById(R.id.layout_data).performClick();
        BFDataAnalysisActivity analysis = Robolectric.buildActivity(BFDataAnalysisActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PullToRefreshListView log = (PullToRefreshListView) analysis.findViewById(R.id.lv_listView);
        // Header views wrap the list adapter, so the count comes from the wrapped adapter.
        assertEquals(2, ((HeaderViewListAdapter) log.getRefreshableView().getAdapter()).getWrappedAdapter().getCount());

        analysis.findViewById(R.id.tv_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String report = BSDataChartsActivityTest.page(visibleWebView(analysis));
        assertTrue(report, report.contains("体脂报告"));
        // The report is built from the server rows, so both weighings are counted.
        assertTrue(report, report.contains("偏瘦 0 次，正常 1 次，超重 0 次，肥胖 1 次"));

        analysis.findViewById(R.id.tv_badge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(visibleWebView(analysis)).getLastLoadedUrl();
        // The URL is checked as well as the text, because the badge page text alone would match
        // the blood-sugar badge page.
        assertTrue(url, url.contains("deviceData/badge") && url.contains("reportType=3"));
        assertTrue(BSDataChartsActivityTest.page(visibleWebView(analysis)).contains("测量勋章"));
    }

    /** The tabs are added once and then shown or hidden, so the shown tab's web view is the one. */
    private static WebView visibleWebView(BFDataAnalysisActivity analysis) {
        for (android.support.v4.app.Fragment tab : analysis.getSupportFragmentManager().getFragments()) {
            // Hidden tabs keep their views, so it is visibility, not merely having a web view,
            // that picks the tab.
            if (tab != null && tab.isVisible() && tab.getView().findViewById(R.id.webview) != null) {
                return (WebView) tab.getView().findViewById(R.id.webview);
            }
        }
        // Reached only when no shown tab holds a web view.
        throw new AssertionError("no web view shown");
    }

    private static void onServer(int personIdNo, double weight, double bmi) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("weight", weight);
        row.addProperty("bmi", bmi);
        row.addProperty("measureDatetime", System.currentTimeMillis());
        row.addProperty("modifyDatetime", System.currentTimeMillis());
        row.addProperty("deleteFlag", 0);
        Store.insert("bmi", "bsIdNo", row);
    }
}
