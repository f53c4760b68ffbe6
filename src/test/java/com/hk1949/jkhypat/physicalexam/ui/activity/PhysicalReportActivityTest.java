/*
 * Follows the report binding flow: from the home screen the user opens their reports, asks to bind
 * another phone, requests an SMS code for it, is refused with a wrong code, then succeeds with the
 * code the local server recorded. The finished binding screen's result is handed to the reports
 * screen by hand, since the two activities are built separately. The reloaded list must then show
 * two reports, the later exam first.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "my reports" takes the phone the hospital holds and its SMS code (a wrong code is
 * refused), binds that phone's reports to the user and lists them, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalReportActivityTest {

    /**
     * The phone the server's data holds reports for; the code is both requested for and read back
     * from the server under this number.
     */
    private static final String HOSPITAL_PHONE = "13900000007";

    @Test
    public void bindsThePhonesReportsWithItsCodeAndListsThem() throws Exception {
        LoggedIn.as("13800000902", "pass902");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.query_report).performClick();
        // started, shared from another test, yields the intent the click started, and the reports
        // screen is built from it.
        PhysicalReportActivity mine = Robolectric.buildActivity(PhysicalReportActivity.class, started(main, PhysicalReportActivity.class)).setup().get();
        final ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();

        mine.findViewById(R.id.btn_change_phone).performClick();
        Intent ask = started(mine, FileGetReportActivity.class);
        final FileGetReportActivity getReport = Robolectric.buildActivity(FileGetReportActivity.class, ask).setup().get();
        ((EditText) getReport.findViewById(R.id.etPhone)).setText(HOSPITAL_PHONE);
        getReport.findViewById(R.id.btn_vertify).performClick();
        VolleyWait.until(() -> ApiServer.smsCodeFor(HOSPITAL_PHONE) != null);
        ((EditText) getReport.findViewById(R.id.etCode)).setText("000000".equals(ApiServer.smsCodeFor(HOSPITAL_PHONE)) ? "111111" : "000000");
        getReport.findViewById(R.id.btn_next).performClick();
        // The refusal shows only as a toast, so the wait polls the latest toast text.
        VolleyWait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) getReport.findViewById(R.id.etCode)).setText(ApiServer.smsCodeFor(HOSPITAL_PHONE));
        getReport.findViewById(R.id.btn_next).performClick();
        // The screen finishes itself once the right code is accepted.
        VolleyWait.until(getReport::isFinishing);
        // Stops the countdown the code request started on this screen before moving on.
        LoggedIn.stopCountdown(getReport);

        // Feeds the binding screen's result intent to the reports screen as a RESULT_OK result,
        // and the list below must reload from it.
        shadowOf(mine).receiveResult(ask, Activity.RESULT_OK, shadowOf(getReport).getResultIntent());
        // Counts data rows only, leaving out the pull-to-refresh header and footer views.
        VolleyWait.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        HealthReport newest = (HealthReport) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        HealthReport older = (HealthReport) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 1);
        assertEquals("复查套餐", newest.getPhysicalPackage());
        assertEquals("0", newest.getDataSource());
        // Newest first means the top row's exam time is later than the second's; the older report
        // carries two attached files.
        assertTrue(newest.getPhysicalDateTime() > older.getPhysicalDateTime());
        assertEquals(2, older.getFileInfos().size());
    }
}
