/*
 * Covers the health archive opened from the home tab: fetching a hospital's reports with an
 * SMS-verified phone and binding them to family members, ending the resend countdown when the page
 * is destroyed, and keeping a chosen member after the screen is recreated. It also holds the
 * static helpers the other tests import: openArchive launches the archive the way the home icon
 * does, archiveMenu taps an item of the archive's popup menu, and started polls an activity for
 * its next launched intent of a given class. Robolectric only records launches, so each screen
 * change is a started call followed by building the target; results are passed back with
 * receiveResult.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's health archive opens the user's (empty) archive; "from hospital"
 * asks for the phone the hospital holds and its SMS code, lists the reports found there, binds
 * each to a member by the relation picked, and shows the bound reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FileGetReportActivity1Test {

    /**
     * The phone the hospital side knows; the SMS code is later read back from the server by this
     * number.
     */
    private static final String HOSPITAL_PHONE = "13900000009";

    @Test
    public void fetchesHospitalReportsByPhoneAndBindsThemToMembers() throws Exception {
        // Logged in before the archive opens, so the archive is this user's.
        LoggedIn.as("13800000901", "pass901");
        PhysicalReportActivity1 archive = openArchive();
        final View empty = archive.findViewById(R.id.layEmpty);
        // The empty layout shows only after the archive's load finishes with no reports.
        VolleyWait.until(() -> empty.getVisibility() == View.VISIBLE);

        archiveMenu(archive, R.id.layout_hos_report);
        Intent fetch = started(archive, FileGetReportActivity1.class);
        FileGetReportActivity1 getReport = Robolectric.buildActivity(FileGetReportActivity1.class, fetch).setup().get();
        ((EditText) getReport.findViewById(R.id.etPhone)).setText(HOSPITAL_PHONE);
        getReport.findViewById(R.id.btn_vertify).performClick();
        // The verify button asks the server to send a code; the wait ends once the server has
        // issued one for this number.
        VolleyWait.until(() -> ApiServer.smsCodeFor(HOSPITAL_PHONE) != null);
        ((EditText) getReport.findViewById(R.id.etCode)).setText(ApiServer.smsCodeFor(HOSPITAL_PHONE));
        getReport.findViewById(R.id.btn_next).performClick();
        LoggedIn.stopCountdown(getReport.mFileGetReportFragment);
        Intent listIntent = started(getReport, PhysicalExamReportListActivity.class);
        PhysicalExamReportListActivity list = Robolectric.buildActivity(PhysicalExamReportListActivity.class, listIntent).setup().get();
        final ListView reports = (ListView) list.findViewById(R.id.lv_reports);
        // Two reports are expected for the hospital phone.
        VolleyWait.until(() -> reports.getAdapter().getCount() == 2);
        // binding waits until every report has its examinee's relation
        list.findViewById(R.id.tv_sure).performClick();
        // Confirming before any relation is chosen only raises this toast and starts nothing.
        assertEquals("请选择与本人关系", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) {
            // A final copy of the index, because the lambda cannot capture the loop variable.
            final int row = i;
            // the relations come with their own answer: picking before it arrives finds none
            VolleyWait.until(() -> {
                reports.getAdapter().getView(row, null, reports).findViewById(R.id.layout_relation).performClick();
                ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_data)).setCurrentItem(2);
                try {
                    ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
                    return true;
                } catch (NullPointerException notYet) {
                    return false;
                }
            });
        }
        // getView builds a fresh row from the adapter's data, so the text reflects the relation
        // stored for that report.
        TextView relation = (TextView) reports.getAdapter().getView(1, null, reports).findViewById(R.id.tv_relation);
        assertEquals("配偶", relation.getText().toString());
        // With both relations set, the second confirm binds the reports and opens
        // PhysicalReportActivity for the member.
        list.findViewById(R.id.tv_sure).performClick();
        Intent mine = started(list, PhysicalReportActivity.class);
        Person member = (Person) mine.getSerializableExtra(PhysicalReportActivity.KEY_PERSON);
        assertEquals("张明", member.getPersonName());
        PhysicalReportActivity reportList = Robolectric.buildActivity(PhysicalReportActivity.class, mine).setup().get();
        final ListView rows = ((PullToRefreshListView) reportList.findViewById(R.id.listview)).getRefreshableView();
        // The adapter can still be null before the first load, so it is checked before rows are
        // counted.
        VolleyWait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // The first row after the headers; its hospital name must match the report the hospital
        // side served.
        HealthReport newest = (HealthReport) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("杭州市第一人民医院", newest.getHospitalName());
        assertNotNull(newest.getPhysicalPackage());
    }

    @Test
    public void leavingThePageEndsTheResendCountdown() throws Exception {
        LoggedIn.as("13800000911", "pass911");
        // Built without an intent, straight to the resumed state.
        ActivityController<FileGetReportActivity1> page = Robolectric.buildActivity(FileGetReportActivity1.class).setup();
        ((EditText) page.get().findViewById(R.id.etPhone)).setText("13900000019");
        final TextView resend = (TextView) page.get().findViewById(R.id.btn_vertify);
        resend.performClick();
        // The label ends with the countdown suffix only while the resend timer is running.
        VolleyWait.until(() -> resend.getText().toString().endsWith("秒后重发"));
        // Pause, stop and destroy in order, as when the user leaves the page.
        page.pause().stop().destroy();
        String left = resend.getText().toString();
        // After 1.5 s of real time and a drained main looper, any tick still scheduled would have
        // changed the label; the same text means none ran.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, resend.getText().toString());
    }

    @Test
    public void aMemberChosenInTheArchiveStaysAfterTheScreenIsRecreated() throws Exception {
        Person user = LoggedIn.as("13800000918", "pass918");
        // A second person, made the user's family member by the family record inserted below.
        JsonObject member = Accounts.newPerson("");
        member.addProperty("personName", "赵六");
        JsonObject family = new JsonObject();
        family.addProperty("familyIdNo", Store.nextId(Accounts.PERSON));
        family.addProperty("personIdNo", user.getPersonIdNo());
        family.addProperty("memberIdNo", member.get("personIdNo").getAsInt());
        // The family row links the user's id to the member's id, which is what lets the member
        // chooser list the member.
        Store.insert("family", "familyIdNo", family);
        ActivityController<PhysicalReportActivity1> archive = Robolectric.buildActivity(PhysicalReportActivity1.class).setup();
        // tv_change opens ExchangeMemberActivity for a result.
        archive.get().findViewById(R.id.tv_change).performClick();
        Intent change = started(archive.get(), ExchangeMemberActivity.class);
        ExchangeMemberActivity members = Robolectric.buildActivity(ExchangeMemberActivity.class, change).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.listview);
        // Two rows are expected once the family link is served; row 1 is the one clicked.
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        // Hands the chooser's result back by hand, since Robolectric does not deliver it.
        shadowOf(archive.get()).receiveResult(change, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

        // recreate destroys the activity and builds a new one from the saved state, so the
        // member's name must survive that round trip.
        archive.recreate();
        assertEquals("赵六", ((TextView) archive.get().findViewById(R.id.tvName)).getText().toString());
    }

    /** The health archive, opened the way the home tab opens it (its iv_health_report icon). */
    public static PhysicalReportActivity1 openArchive() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work MainActivity posted at start-up run before its icon is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_health_report).performClick();
        // The archive is built from the intent the home icon launched, with the extras that intent
        // carries.
        return Robolectric.buildActivity(PhysicalReportActivity1.class, started(main, PhysicalReportActivity1.class)).setup().get();
    }

    /** Taps an item (layout_hos_report, layout_pap_phone, layout_write_paper) of the archive's 更多 menu. */
    public static void archiveMenu(PhysicalReportActivity1 archive, int itemId) {
        archive.findViewById(R.id.iv_top_right).performClick();
        // The popup is not part of the activity's views, so it is fetched as the application's
        // latest popup window.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(itemId).performClick();
    }

    /** The next screen the activity starts of the given class (other starts, such as permission requests, are skipped). */
    public static Intent started(android.app.Activity from, Class<?> screen) {
        // Ten seconds of real time before giving up.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass drains the main looper, so launches posted there get recorded.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the oldest recorded launch, so intents of other classes are consumed
            // and dropped while searching.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            // Sleeps only when nothing was recorded, so a backlog of other launches is drained
            // without delay.
            if (next == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt is turned into a test failure, since the method declares no
                    // checked exceptions.
                    throw new AssertionError(e);
                }
            }
        }
        // Reached only when no launch of the class was recorded within the deadline.
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}
