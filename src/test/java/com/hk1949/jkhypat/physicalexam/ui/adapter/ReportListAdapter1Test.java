/*
 * Seeds the server store with one health report for a freshly logged-in user, opens the health
 * archive and follows that report's row into two flows: granting a doctor access, and viewing an
 * assessment report. The helpers unwrap the list's header adapter so position 0 is the seeded
 * report, and openArchive waits until exactly that one report is listed. Results are checked in
 * the server store or on the opened screen.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.assessment.ui.activity.AssessReportActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.disease.ui.activity.GrantAuthoActivity;
import com.hk1949.jkhypat.doctor.ChooseDoctorActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalReportActivity1;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;

/**
 * From a report of the health archive: its "authorize" button lets the user pick
 * a doctor and a period to share the report with; an assessment report opens its conclusions,
 * risk factors and advice.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportListAdapter1Test {

    @Test
    public void authorizesADoctorToReadAReport() throws Exception {
        Person user = LoggedIn.as("13800000909", "pass909");
        // Keeps the report's generated visitIdNo to find the authorization saved for it.
        int visitIdNo = report(user, "{\"dataSource\":\"1\",\"hospitalName\":\"杭州市第一人民医院\",\"physicalPackage\":\"体检报告\"}");
        PhysicalReportActivity1 archive = openArchive();
        ListView rows = rows(archive);
        // The authorize button sits inside the row view, so the row is inflated and its button
        // clicked.
        row(rows).findViewById(R.id.btnAuth).performClick();
        final ChooseDoctorActivity doctors = Robolectric.buildActivity(ChooseDoctorActivity.class,
                started(archive, ChooseDoctorActivity.class)).setup().get();
        final ListView doctorList = (ListView) doctors.findViewById(R.id.ptrlv_doctor_list);
        // The doctor list fills from the server; its first doctor is clicked.
        VolleyWait.until(() -> data(doctorList).getCount() > 0);
        data(doctorList).getView(0, null, doctorList).performClick();
        // The first choice of the dialog that follows leads on to the grant screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice1).performClick();
        final GrantAuthoActivity grant = Robolectric.buildActivity(GrantAuthoActivity.class,
                started(doctors, GrantAuthoActivity.class)).setup().get();
        // The title bar's right text confirms the grant and closes the screen.
        grant.findViewById(R.id.lay_right_text).performClick();
        VolleyWait.until(grant::isFinishing);
        // An authorization record is stored under the report's visitIdNo and must be owned by the
        // logged-in person.
        JsonObject auth = Store.where("archiveAuth", "visitIdNo", visitIdNo).get(0);
        assertEquals(user.getPersonIdNo(), auth.get("personIdNo").getAsInt());
    }

    @Test
    public void opensAnAssessmentReportWithItsSections() throws Exception {
        Person user = LoggedIn.as("13800000910", "pass910");
        report(user, "{\"dataSource\":\"0\",\"assessType\":1,\"physicalPackage\":\"心脑血管评估\",\"hospitalName\":\"杭州市第一人民医院\","
                + "\"assessOrder\":{\"result\":{\"conclusions\":[\"中度风险\"],\"riskFactors\":[\"吸烟\",\"高血压\"],"
                + "\"generalConclusion\":[\"戒烟\"],\"personalConclusion\":[\"控制血压\"]}}}");
        PhysicalReportActivity1 archive = openArchive();
        row(rows(archive)).performClick();
        final AssessReportActivity assess = Robolectric.buildActivity(AssessReportActivity.class,
                started(archive, AssessReportActivity.class)).setup().get();
        final ListView sections = (ListView) assess.findViewById(R.id.lv_report_result);
        // three sections, each a title over its lines: conclusions (1), risk factors (2), advice (general + personal)
        VolleyWait.until(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 8);
        // The advice lines are numbered in one run across general and personal advice, so the
        // personal line is 2 and sits at position 7, the last.
        assertEquals("2、控制血压", sections.getAdapter().getItem(7));
        assertEquals("杭州市第一人民医院", ((TextView) assess.findViewById(R.id.tvHospitalName)).getText().toString());
    }

    /**
     * Inserts a report owned by the user into the store's healthReport table and returns the
     * visitIdNo the store assigns; every seeded report gets the same fixed exam time.
     */
    private static int report(Person user, String json) {
        JsonObject report = new JsonParser().parse(json).getAsJsonObject();
        report.addProperty("personIdNo", user.getPersonIdNo());
        report.addProperty("physicalDateTime", 1765756800000L);
        return Store.insert("healthReport", "visitIdNo", report).get("visitIdNo").getAsInt();
    }

    /**
     * Waits until the archive lists exactly one report; each case logs in a different user, so
     * that row is the seeded one.
     */
    private static PhysicalReportActivity1 openArchive() {
        PhysicalReportActivity1 archive = FileGetReportActivity1Test.openArchive();
        final ListView rows = rows(archive);
        VolleyWait.until(() -> data(rows).getCount() == 1);
        return archive;
    }

    private static ListView rows(PhysicalReportActivity1 archive) {
        return ((PullToRefreshListView) archive.findViewById(R.id.listview)).getRefreshableView();
    }

    private static View row(ListView rows) {
        return data(rows).getView(0, null, rows);
    }

    private static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The header wrapper is present only when the list has header or footer views; otherwise
        // the adapter is used as it is.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
