/*
 * Drives the blood-sugar data screen end to end under Robolectric, reached through the dashboard's
 * data entry. Each test logs in its own member and seeds readings in the phone's database through
 * BSHome.saved. Where the report must count readings, it also seeds matching rows in the test
 * server's Store. openCharts then follows the app's own navigation, and each click that posts work
 * is followed by idling the main looper before the asserts.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodsugar.BSHome;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.testing.WebPages;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data screen lists the member's readings (one is deleted) and draws their
 * trend; its report and badge tabs load the pages the server computes from the readings it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class BSDataChartsActivityTest {

    @Test
    public void listsTheReadingsAndLoadsTheReportAndBadgePages() throws Exception {
        int me = LoggedIn.as("13900000603", "secret603").getPersonIdNo();
        BSHome.saved(me, 5.0f, 0, 3);
        BSHome.saved(me, 12.5f, 2, 2);
        // The same two values go to the server because the report and badge pages are computed
        // there, not from the phone's database.
        onServer(me, 5.0, 0);
        onServer(me, 12.5, 2);
        BSDataChartsActivity charts = openCharts();

        PullToRefreshListView log = (PullToRefreshListView) charts.findViewById(R.id.lv_listView);
        // The pull-to-refresh list wraps its adapter with header views, so the real row count
        // comes from the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) log.getRefreshableView().getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        // delete the newest one (kept on the phone only, so it goes at once)
        rows.getView(0, null, log.getRefreshableView()).findViewById(R.id.tv_delete).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice1().performClick();
        // The deletion finishes on the main looper, so the looper is idled before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getCount());
        // 12.5 was measured 2 minutes ago and 5.0 three minutes ago, so after row 0 goes the
        // latest stored reading must be 5.0.
        assertEquals(5.0f, BSDBManager.getInstance(charts).queryLast(me).getBloodGlucose(), 0.001f);

        charts.findViewById(R.id.tv_line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LineChart trend = (LineChart) charts.findViewById(R.id.bsAnalysisCurve);
        // After the deletion one reading is left, so the first data set of the trend has one
        // point.
        assertEquals(1, trend.getLineData().getDataSets().get(0).getEntryCount());

        charts.findViewById(R.id.tv_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String report = page((WebView) charts.findViewById(R.id.webview));
        // The server rows were not touched, so the report still counts 2: 5.0 fasting falls under
        // normal and 12.5 after a meal under high.
        assertTrue(report, report.contains("测量次数：2"));
        assertTrue(report, report.contains("偏低 0 次，正常 1 次，偏高 1 次"));

        charts.findViewById(R.id.tv_badge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String badge = page((WebView) charts.findViewById(R.id.webview));
        assertTrue(badge, badge.contains("测量勋章"));
    }

    @Test
    public void tagsSymptomsOnAReadingKeptOnThePhone() throws Exception {
        int me = LoggedIn.as("13900020604", "secret20604").getPersonIdNo();
        BSHome.saved(me, 6.1f, 0, 3);
        BSDataChartsActivity charts = openCharts();

        PullToRefreshListView log = (PullToRefreshListView) charts.findViewById(R.id.lv_listView);
        ListAdapter rows = ((HeaderViewListAdapter) log.getRefreshableView().getAdapter()).getWrappedAdapter();
        // Only a reading on the phone exists here; its remark button opens the symptom dialog.
        rows.getView(0, null, log.getRefreshableView()).findViewById(R.id.tv_remark).performClick();
        Dialog symptoms = ShadowDialog.getLatestDialog();
        ((CheckBox) ((LinearLayout) symptoms.findViewById(R.id.lay_items)).getChildAt(1)).setChecked(true);
        // The second checkbox in lay_items is expected to store 头痛 on the last reading once the
        // dialog is confirmed.
        symptoms.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("头痛", BSDBManager.getInstance(charts).queryLast(me).getSymptom());
    }

    /**
     * Going through the dashboard gives the charts screen the exact intent the dashboard builds.
     */
    private static BSDataChartsActivity openCharts() throws Exception {
        BloodSugarActivity dashboard = BSHome.open();
        dashboard.findViewById(R.id.layout_data).performClick();
        BSDataChartsActivity charts = Robolectric.buildActivity(BSDataChartsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return charts;
    }

    private static void onServer(int personIdNo, double value, int condition) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("bloodGlucose", value);
        row.addProperty("measureCondition", condition);
        row.addProperty("measureDatetime", System.currentTimeMillis());
        row.addProperty("modifyDatetime", System.currentTimeMillis());
        row.addProperty("deleteFlag", 0);
        // Store.insert takes the table name and the id key it fills in on the row.
        Store.insert("bloodSugar", "bsIdNo", row);
    }

    /** The page the app pointed its web view at, fetched from the server. */
    public static String page(WebView view) throws Exception {
        // Robolectric does not render pages, so the text is fetched from the URL the web view was
        // last asked to load.
        return WebPages.read(shadowOf(view).getLastLoadedUrl());
    }
}
