/*
 * Tests the paper-report entry flow from the health archive: a group list, an items screen where
 * values are typed, and a last step taking the report type and hospital, after which the archive
 * lists the saved report and opens it for display. The items screen and last step share entries
 * through the static PhysicalDataHolder, which each case clears first. The other cases open the
 * 血常规 items screen directly with a hand-built group, then check that a cleared value is not sent,
 * that a typed hospital name drops the picked hospital's id, and that saving leaves the holder
 * empty.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.data.PhysicalDataHolder;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;
import com.hk1949.server.Store;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.archiveMenu;
import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.openArchive;
import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "type in a paper report" picks an exam group, takes the values of its items,
 * then the report's type, day and hospital; the saved report shows in the archive and opens as
 * the typed-in report, its items under their group.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteReportActivityTest {

    /** Entries are collected in a static holder; each case starts as a fresh entry does. */
    @Before
    public void nothingEnteredYet() {
        PhysicalDataHolder.clear();
    }

    @Test
    public void typesInAPaperReportAndDisplaysIt() throws Exception {
        // The registration below writes to the server's account store, so the server must be up
        // first.
        ApiServer.ensureStarted();
        // The person name set here is what the last step shows as the report's owner.
        Accounts.register("13800000905", "pass905").addProperty("personName", "周敏");
        LoggedIn.as("13800000905", "pass905");
        PhysicalReportActivity1 archive = openArchive();
        // archiveMenu, shared with another test, picks the archive's type-in-paper-report entry.
        archiveMenu(archive, R.id.layout_write_paper);

        WriteReportActivity groups = Robolectric.buildActivity(WriteReportActivity.class, started(archive, WriteReportActivity.class)).setup().get();
        final ListView groupList = (ListView) groups.findViewById(R.id.listView);
        // Three exam groups are listed; position 0 is chosen.
        VolleyWait.until(() -> groupList.getAdapter().getCount() == 3);
        groupList.performItemClick(null, 0, 0);
        WriteReportDetailActivity detail = Robolectric.buildActivity(WriteReportDetailActivity.class, started(groups, WriteReportDetailActivity.class)).setup().get();
        final ListView items = (ListView) detail.findViewById(R.id.listView);
        VolleyWait.until(() -> items.getAdapter().getCount() == 3);
        // Only row 1, the hemoglobin item whose label joins name and unit, gets a value, 98.
        View hemoglobin = items.getAdapter().getView(1, null, items);
        assertEquals("血红蛋白g/L", ((TextView) hemoglobin.findViewById(R.id.tvKey)).getText().toString());
        ((EditText) hemoglobin.findViewById(R.id.etValue)).setText("98");
        detail.findViewById(R.id.btnOK).performClick();

        WriteReportLastStepActivity last = Robolectric.buildActivity(WriteReportLastStepActivity.class, started(detail, WriteReportLastStepActivity.class)).setup().get();
        assertEquals("周敏", ((TextView) last.findViewById(R.id.tvName)).getText().toString());
        last.findViewById(R.id.layType).performClick();
        // The report-type dialog shows asynchronously, so the wait checks that it exists and is
        // showing.
        VolleyWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_data)).setCurrentItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // pickHospital, shared with the add-report test, chooses a hospital and returns its name
        // for the later check.
        String hospital = AddReportActivityTest.pickHospital(last);
        last.findViewById(R.id.btnOK).performClick();
        // Saving finishes the last step; the archive was left running and must reload to show the
        // new report.
        VolleyWait.until(last::isFinishing);

        final ListView rows = ((PullToRefreshListView) archive.findViewById(R.id.listview)).getRefreshableView();
        // Counts data rows only, leaving out the pull-to-refresh header and footer views.
        VolleyWait.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        HealthReport typed = (HealthReport) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        // Data source 2 marks a typed-in report, against the 0 and 1 seen in the other tests, and
        // its package reads 体检报告.
        assertEquals("2", typed.getDataSource());
        assertEquals("体检报告", typed.getPhysicalPackage());
        assertEquals(hospital, typed.getHospitalName());
        ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows).performClick();
        // The row clicked just above comes from the wrapped adapter, whose position 0 is the first
        // report with no header offset; that click started this display screen.
        DisplayPaperReportActivity paper = Robolectric.buildActivity(DisplayPaperReportActivity.class, started(archive, DisplayPaperReportActivity.class)).setup().get();
        final ListView shown = (ListView) paper.findViewById(R.id.lv_items);
        // Two rows: the group's name as a heading, then the one item that got a value.
        VolleyWait.until(() -> shown.getAdapter().getCount() == 2);
        assertEquals("血常规", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.tvKey)).getText().toString());
        View row = shown.getAdapter().getView(1, null, shown);
        assertEquals("血红蛋白g/L", ((TextView) row.findViewById(R.id.tvKey)).getText().toString());
        // The value comes back as a decimal, so 98 typed shows as 98.0.
        assertEquals("98.0", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
    }

    @Test
    public void aNumberTypedAndDeletedAgainIsNotSubmitted() throws Exception {
        LoggedIn.as("13841000301", "pass301");
        WriteReportDetailActivity detail = bloodRoutine();
        ListView items = (ListView) detail.findViewById(R.id.listView);
        ((EditText) items.getAdapter().getView(0, null, items).findViewById(R.id.etValue)).setText("6.5");
        EditText hemoglobin = (EditText) items.getAdapter().getView(1, null, items).findViewById(R.id.etValue);
        hemoglobin.setText("98");
        // Typing then clearing the field must leave no hemoglobin entry in what is sent on.
        hemoglobin.setText("");
        detail.findViewById(R.id.btnOK).performClick();
        // The items travel to the last step as a serializable list extra; only the white cell
        // count, WBC, must be in it.
        List<?> sent = (List<?>) started(detail, WriteReportLastStepActivity.class).getSerializableExtra("items");
        assertEquals(1, sent.size());
        assertEquals("WBC", ((DictPhysicalItem) sent.get(0)).getItemCode());
    }

    @Test
    public void aHospitalNameTypedOverThePickedOneGoesWithoutItsId() throws Exception {
        ApiServer.ensureStarted();
        Accounts.register("13841000302", "pass302").addProperty("personName", "吴昊");
        // The logged-in person's id is kept to look the saved report up in the server store.
        int me = LoggedIn.as("13841000302", "pass302").getPersonIdNo();
        WriteReportLastStepActivity last = lastStep(typeOneValue(bloodRoutine()));
        // A hospital is picked first so its id is set, then the name field is overwritten by hand.
        AddReportActivityTest.pickHospital(last);
        ((EditText) last.findViewById(R.id.etHospitalName)).setText("市第一人民医院");
        last.findViewById(R.id.btnOK).performClick();
        VolleyWait.until(last::isFinishing);
        List<JsonObject> saved = Store.where("healthReport", "personIdNo", me);
        assertEquals("市第一人民医院", saved.get(0).get("hospitalName").getAsString());
        // The stored report keeps the typed name and carries no hospitalIdNo at all.
        assertFalse(saved.get(0).has("hospitalIdNo"));
    }

    @Test
    public void aSavedReportLeavesNoItemsForTheNextOne() throws Exception {
        ApiServer.ensureStarted();
        Accounts.register("13841000303", "pass303").addProperty("personName", "郑洁");
        LoggedIn.as("13841000303", "pass303");
        WriteReportDetailActivity detail = bloodRoutine();
        Intent toLast = typeOneValue(detail);
        WriteReportLastStepActivity last = lastStep(toLast);
        ((EditText) last.findViewById(R.id.etHospitalName)).setText("市第一人民医院");
        last.findViewById(R.id.btnOK).performClick();
        VolleyWait.until(last::isFinishing);
        // Delivers the last step's result code to the items screen by hand, since the two were
        // built as separate activities; handling that result must empty the holder.
        shadowOf(detail).receiveResult(toLast, shadowOf(last).getResultCode(), null);
        assertTrue(PhysicalDataHolder.getAll().isEmpty());
    }

    /** Types 6.5 as the white cell count and goes on; returns the intent of the last step. */
    private static Intent typeOneValue(WriteReportDetailActivity detail) {
        ListView items = (ListView) detail.findViewById(R.id.listView);
        ((EditText) items.getAdapter().getView(0, null, items).findViewById(R.id.etValue)).setText("6.5");
        detail.findViewById(R.id.btnOK).performClick();
        // started returns the intent the OK click started, ready to build the last step from.
        return started(detail, WriteReportLastStepActivity.class);
    }

    /** The last step, its report type chosen. */
    private static WriteReportLastStepActivity lastStep(Intent intent) throws Exception {
        WriteReportLastStepActivity last = Robolectric.buildActivity(WriteReportLastStepActivity.class, intent).setup().get();
        last.findViewById(R.id.layType).performClick();
        // The type dialog shows asynchronously; item 0 is chosen and confirmed.
        VolleyWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_data)).setCurrentItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        return last;
    }

    /** The 血常规 group's items screen, opened as the group list opens it for a new report. */
    private static WriteReportDetailActivity bloodRoutine() throws Exception {
        // Only the id, code and name are set on the group handed to the screen.
        DictPhysicalGroup group = new DictPhysicalGroup();
        group.setGroupIdNo(1);
        group.setItemGroupCode("XCG");
        group.setItemGroupName("血常规");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteReportDetailActivity.class)
                .putExtra(WriteReportDetailActivity.KEY_GROUP, group).putExtra("browseMode", true);
        WriteReportDetailActivity detail = Robolectric.buildActivity(WriteReportDetailActivity.class, intent).setup().get();
        final ListView items = (ListView) detail.findViewById(R.id.listView);
        // Returns only once the group's three items are listed, so callers can fetch rows at once.
        VolleyWait.until(() -> items.getAdapter().getCount() == 3);
        return detail;
    }
}
