package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.archiveMenu;
import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.openArchive;
import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;

/**
 * "type in a paper report" picks an exam group, takes the values of its items,
 * then the report's type, day and hospital; the saved report shows in the archive and opens as
 * the typed-in report, its items under their group.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteReportActivityTest {

    @Test
    public void typesInAPaperReportAndDisplaysIt() throws Exception {
        ApiServer.ensureStarted();
        Accounts.register("13800000905", "pass905").addProperty("personName", "周敏");
        LoggedIn.as("13800000905", "pass905");
        PhysicalReportActivity1 archive = openArchive();
        archiveMenu(archive, R.id.layout_write_paper);

        WriteReportActivity groups = Robolectric.buildActivity(WriteReportActivity.class, started(archive, WriteReportActivity.class)).setup().get();
        final ListView groupList = (ListView) groups.findViewById(R.id.listView);
        VolleyWait.until(() -> groupList.getAdapter().getCount() == 3);
        groupList.performItemClick(null, 0, 0);
        WriteReportDetailActivity detail = Robolectric.buildActivity(WriteReportDetailActivity.class, started(groups, WriteReportDetailActivity.class)).setup().get();
        final ListView items = (ListView) detail.findViewById(R.id.listView);
        VolleyWait.until(() -> items.getAdapter().getCount() == 3);
        View hemoglobin = items.getAdapter().getView(1, null, items);
        assertEquals("血红蛋白g/L", ((TextView) hemoglobin.findViewById(R.id.tvKey)).getText().toString());
        ((EditText) hemoglobin.findViewById(R.id.etValue)).setText("98");
        detail.findViewById(R.id.btnOK).performClick();

        WriteReportLastStepActivity last = Robolectric.buildActivity(WriteReportLastStepActivity.class, started(detail, WriteReportLastStepActivity.class)).setup().get();
        assertEquals("周敏", ((TextView) last.findViewById(R.id.tvName)).getText().toString());
        last.findViewById(R.id.layType).performClick();
        VolleyWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_data)).setCurrentItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        String hospital = AddReportActivityTest.pickHospital(last);
        last.findViewById(R.id.btnOK).performClick();
        VolleyWait.until(last::isFinishing);

        final ListView rows = ((PullToRefreshListView) archive.findViewById(R.id.listview)).getRefreshableView();
        VolleyWait.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        HealthReport typed = (HealthReport) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("2", typed.getDataSource());
        assertEquals("体检报告", typed.getPhysicalPackage());
        assertEquals(hospital, typed.getHospitalName());
        ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows).performClick();
        DisplayPaperReportActivity paper = Robolectric.buildActivity(DisplayPaperReportActivity.class, started(archive, DisplayPaperReportActivity.class)).setup().get();
        final ListView shown = (ListView) paper.findViewById(R.id.lv_items);
        VolleyWait.until(() -> shown.getAdapter().getCount() == 2);
        assertEquals("血常规", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.tvKey)).getText().toString());
        View row = shown.getAdapter().getView(1, null, shown);
        assertEquals("血红蛋白g/L", ((TextView) row.findViewById(R.id.tvKey)).getText().toString());
        assertEquals("98.0", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
    }
}
