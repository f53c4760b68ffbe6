/*
 * Seeds two hospital reports for a logged-in user straight into the server's Store, then opens
 * both from the archive list. One has only exam items and a summary and opens
 * HospitalReportActivity, which is checked for its summary text and its single abnormal row. The
 * other has a PDF and a picture attached and opens HospitalFileReportActivity; pictures go to its
 * grid and documents to its list, and tapping the PDF starts the reader with a path ending in the
 * file's name. hospitalReport, file and item only build the JSON records the server serves.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.openArchive;
import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A hospital report in the health archive opens its files (pictures and documents; a PDF
 * is downloaded and opened in the reader); a report without files opens the structured report,
 * whose summary lists the abnormal items by group.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalFileReportActivityTest {

    @Test
    public void opensAHospitalReportsFilesAndItsAbnormalItems() throws Exception {
        Person user = LoggedIn.as("13800000903", "pass903");
        // Dated 1000 ms against 2000 ms for the second report; the later one is listed first,
        // which is why row 0 opens the item report.
        JsonObject withFiles = hospitalReport(user, "年度体检套餐", 1000L);
        JsonArray files = new JsonArray();
        // saveFile stores the bytes under a MIME type and returns the id that goes into fileIdNo;
        // this entry has fileType 1, the picture below fileType 3.
        files.add(file(Store.saveFile("application/pdf", "%PDF-1.1\n%%EOF\n".getBytes(StandardCharsets.US_ASCII)), "annual.pdf", 1));
        files.add(file(Store.saveFile("image/png", new byte[]{1, 2, 3}), "ecg.png", 3));
        withFiles.add("fileInfos", files);
        JsonObject withItems = hospitalReport(user, "复查套餐", 2000L);
        JsonArray items = new JsonArray();
        // The two items sit in different groups and differ only in exceptionSign, so the single
        // abnormal row asserted below comes from one of them alone.
        items.add(item("HGB", "血红蛋白", "XCG", "血常规", "0"));
        items.add(item("ALT", "谷丙转氨酶", "GGN", "肝功能", "1"));
        withItems.add("itemInfos", items);
        withItems.addProperty("physicalSummary", "血红蛋白偏低。");

        PhysicalReportActivity1 archive = openArchive();
        final ListView rows = ((PullToRefreshListView) archive.findViewById(R.id.listview)).getRefreshableView();
        // Both seeded reports must appear, with the pull-to-refresh headers and footers left out
        // of the count.
        VolleyWait.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);

        // the newer report (items only) opens the structured report
        row(rows, 0).performClick();
        HospitalReportActivity structured = Robolectric.buildActivity(HospitalReportActivity.class, started(archive, HospitalReportActivity.class)).setup().get();
        // The summary view may not exist yet, so both its presence and its text are polled.
        VolleyWait.until(() -> structured.findViewById(R.id.tvSummary) != null
                && ((TextView) structured.findViewById(R.id.tvSummary)).getText().length() > 0);
        assertEquals("血红蛋白偏低。", ((TextView) structured.findViewById(R.id.tvSummary)).getText().toString());
        ListView abnormal = (ListView) structured.findViewById(R.id.parentListView);
        assertEquals(1, abnormal.getAdapter().getCount());

        // the older one holds files: one picture, one PDF, which opens in the reader
        row(rows, 1).performClick();
        Intent filesIntent = started(archive, HospitalFileReportActivity.class);
        HospitalFileReportActivity report = Robolectric.buildActivity(HospitalFileReportActivity.class, filesIntent).setup().get();
        // One entry in the grid and one in the list: the two files are split by type, not shown
        // together.
        assertEquals(1, ((GridView) report.findViewById(R.id.gridView)).getAdapter().getCount());
        ListView documents = (ListView) report.findViewById(R.id.lvFiles);
        assertEquals(1, documents.getAdapter().getCount());
        // Position 0 of the documents list is the PDF.
        documents.performItemClick(null, 0, 0);
        Intent pdf = started(report, ReportPDFReadActivity.class);
        // The reader receives a path ending in the file's name.
        assertTrue(pdf.getStringExtra("pdfPath").endsWith("annual.pdf"));
        // Building the reader with that intent shows it starts without error.
        Robolectric.buildActivity(ReportPDFReadActivity.class, pdf).setup();
    }

    private static android.view.View row(ListView list, int position) {
        // The pull-to-refresh list wraps its adapter to add header views; the wrapped adapter
        // counts data rows only.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getWrappedAdapter().getView(position, null, list);
    }

    private static JsonObject hospitalReport(Person user, String name, long date) {
        JsonObject report = new JsonObject();
        report.addProperty("personIdNo", user.getPersonIdNo());
        report.addProperty("dataSource", "0");
        report.addProperty("hospitalName", "杭州市第一人民医院");
        report.addProperty("physicalPackage", name);
        report.addProperty("physicalDateTime", date);
        return Store.insert("healthReport", "visitIdNo", report);
    }

    private static JsonObject file(int fileIdNo, String name, int type) {
        JsonObject file = new JsonObject();
        file.addProperty("fileIdNo", fileIdNo);
        file.addProperty("fileName", name);
        // Path and stored name are both just the file name.
        file.addProperty("filePath", name);
        file.addProperty("fileRename", name);
        file.addProperty("fileType", type);
        return file;
    }

    private static JsonObject item(String code, String name, String groupCode, String groupName, String exceptionSign) {
        JsonObject item = new JsonObject();
        item.addProperty("itemCode", code);
        item.addProperty("itemName", name);
        item.addProperty("itemGroupCode", groupCode);
        item.addProperty("itemGroupName", groupName);
        // Both items have the same result value, so only exceptionSign sets them apart.
        item.addProperty("quantityResult", 98);
        item.addProperty("exceptionSign", exceptionSign);
        return item;
    }
}
