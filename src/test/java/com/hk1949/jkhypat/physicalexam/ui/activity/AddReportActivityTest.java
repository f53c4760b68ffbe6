/*
 * Drives the add-report screen end to end against the in-process API server. Each test logs a
 * registered user in, opens the health archive the way the home tab does, and reaches
 * AddReportActivity through the archive's menu, using the helpers imported from
 * FileGetReportActivity1Test. It then fills the type, date and hospital through their dialogs and
 * pickers, feeds in a picture with addPicture, and waits on VolleyWait until the save closes the
 * screen. The first test reads the result back through the archive list and the browse screen; the
 * second reads the stored record from Store.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.ui.activity.ChooseCityActivity;
import com.hk1949.jkhypat.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Accounts;
import com.hk1949.server.ApiServer;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.archiveMenu;
import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.openArchive;
import static com.hk1949.jkhypat.physicalexam.ui.activity.FileGetReportActivity1Test.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "photograph or import pictures" in the health archive: pick the report type, the day,
 * the hospital, add a picture; saving uploads it to the object store and stores the report,
 * which then shows in the archive as a readable row and opens with its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AddReportActivityTest {

    @Test
    public void savesAReportOfPicturesAndShowsItInTheArchive() throws Exception {
        // Started before the account is registered, because the account registered next is kept in
        // this server's data.
        ApiServer.ensureStarted();
        Accounts.register("13800000904", "pass904").addProperty("personName", "刘洋");
        LoggedIn.as("13800000904", "pass904");
        PhysicalReportActivity1 archive = openArchive();
        archiveMenu(archive, R.id.layout_pap_phone);
        // started polls the archive for launched intents until one targets AddReportActivity, so
        // the menu tap must come before it.
        Intent addIntent = started(archive, AddReportActivity.class);
        // Robolectric only records startActivity, so the screen is built by hand from the recorded
        // intent; setup runs create, start and resume.
        final AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class, addIntent).setup().get();

        add.findViewById(R.id.layType).performClick();
        // Polled rather than assumed, since getLatestDialog is null until some dialog has been
        // shown.
        VolleyWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_data)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals("检验报告", ((TextView) add.findViewById(R.id.tvType)).getText().toString());
        add.findViewById(R.id.layDate).performClick();
        // Confirming without turning the wheels keeps whatever day the dialog preselects.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        String hospital = pickHospital(add);
        assertEquals(hospital, ((EditText) add.findViewById(R.id.etHospitalName)).getText().toString());

        // no picture yet
        add.findViewById(R.id.btnOK).performClick();
        // With no picture the save only raises this toast; the screen stays open, which is why the
        // isFinishing wait comes after a picture is added.
        assertEquals("请先添加报告图片!", ShadowToast.getTextOfLatestToast());
        GridView grid = addPicture(add, "sheet.png");
        // After one picture the adapter reports 2, so the grid holds one cell beyond the pictures;
        // addPicture taps that cell at position 0.
        assertEquals(2, grid.getAdapter().getCount());
        add.findViewById(R.id.btnOK).performClick();
        // isFinishing becomes true only when the screen closes itself after the upload and the
        // save, so this also waits for both requests.
        VolleyWait.until(add::isFinishing);

        final ListView rows = ((PullToRefreshListView) archive.findViewById(R.id.listview)).getRefreshableView();
        // The pull-to-refresh list counts its header and footer views, so they are subtracted to
        // leave exactly one report row.
        VolleyWait.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // Data rows start after the headers, so index getHeaderViewsCount() is the first report.
        HealthReport saved = (HealthReport) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        // A picture report carries data source "1"; hospital reports seeded in
        // HospitalFileReportActivityTest use "0".
        assertEquals("1", saved.getDataSource());
        assertEquals("检验报告", saved.getPhysicalPackage());
        assertEquals(1, saved.getFileInfos().size());
        // Draining the main looper lets the list lay out its child views; before that, getChildAt
        // has no row and the width would be 0.
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        TextView rowHospital = (TextView) row.findViewById(R.id.tvHospitalName);
        assertEquals(hospital, rowHospital.getText().toString());
        // A positive width shows the hospital name is laid out with room, not collapsed to
        // nothing.
        assertTrue(rowHospital.getWidth() > 0);
        ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(0, null, rows).performClick();
        // The same activity class opens again, now to browse the saved report rather than add one.
        Intent browse = started(archive, AddReportActivity.class);
        final AddReportActivity detail = Robolectric.buildActivity(AddReportActivity.class, browse).setup().get();
        final GridView pictures = (GridView) detail.findViewById(R.id.gridView);
        // The pictures load asynchronously; here the count settles at 1 and not 2 as on the add
        // screen.
        VolleyWait.until(() -> pictures.getAdapter().getCount() == 1);
        assertEquals(hospital, ((EditText) detail.findViewById(R.id.etHospitalName)).getText().toString());
    }

    @Test
    public void aHospitalNameTypedOverThePickedOneGoesWithoutItsId() throws Exception {
        ApiServer.ensureStarted();
        Accounts.register("13841000304", "pass304").addProperty("personName", "孙丽");
        // The person id is kept to find the stored report in Store afterwards.
        int owner = LoggedIn.as("13841000304", "pass304").getPersonIdNo();
        PhysicalReportActivity1 archive = openArchive();
        archiveMenu(archive, R.id.layout_pap_phone);
        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class, started(archive, AddReportActivity.class)).setup().get();
        // Runs work the new screen posted at start-up before its rows are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.layType).performClick();
        VolleyWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirmed at the wheel's default position, so the type is the first entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        add.findViewById(R.id.layDate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        pickHospital(add);
        ((EditText) add.findViewById(R.id.etHospitalName)).setText("市第一人民医院");
        addPicture(add, "sheet2.png");
        add.findViewById(R.id.btnOK).performClick();
        VolleyWait.until(add::isFinishing);
        // Reads the server's records by field value; get(0) fails if the save stored nothing.
        JsonObject saved = Store.where("healthReport", "personIdNo", owner).get(0);
        assertEquals("市第一人民医院", saved.get("hospitalName").getAsString());
        assertFalse(saved.has("hospitalIdNo"));
    }

    /** Writes a small picture file and hands it to the screen through the picture picker; returns the picture grid. */
    static GridView addPicture(AddReportActivity add, String name) throws Exception {
        // The file goes to the activity's cache directory; only its absolute path travels in the
        // picker result.
        File picture = new File(add.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(picture);
        // A few bytes are enough, because the test only needs a file on disk to upload.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        // Position 0 is the cell that opens the multi-image selector.
        grid.getAdapter().getView(0, null, grid).performClick();
        // The recorded intent is needed so receiveResult can match it to the request the screen
        // made.
        Intent picker = started(add, me.nereo.multi_image_selector.MultiImageSelectorActivity.class);
        // Delivers the selection to the screen's onActivityResult; "select_result" is the list of
        // paths the screen reads.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        return grid;
    }

    /** Taps the hospital row, changes the picker's city to Huai'an, picks its first hospital and hands it back; returns its name. */
    static String pickHospital(Activity report) {
        // The tap launches ChooseHospitalActivity; the extras added below replace the city codes
        // the screen would pass.
        report.findViewById(R.id.layHospital).performClick();
        // the home city is static, left by earlier tests: the picker is given Hangzhou's hospitals
        Intent pick = started(report, ChooseHospitalActivity.class).putExtra("provinceCode", "330000").putExtra("cityCode", "330100");
        ChooseHospitalActivity picker = Robolectric.buildActivity(ChooseHospitalActivity.class, pick).setup().get();
        final ListView hospitals = (ListView) picker.findViewById(R.id.lv_hospital);
        // The first hospital list must have loaded before the city is changed, or its late answer
        // could overwrite the new city's list.
        VolleyWait.until(() -> hospitals.getAdapter().getCount() > 0);
        // the city in the title bar: its list offers the cities with exam hospitals, Huai'an's too
        picker.findViewById(R.id.lay_right_text).performClick();
        Intent pickCity = started(picker, ChooseCityActivity.class);
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, pickCity).setup().get();
        final ListView cityRows = (ListView) cities.findViewById(R.id.listView);
        // A one-element array lets the lambda record the index; -1 means the city has not appeared
        // yet.
        final int[] huaian = {-1};
        VolleyWait.until(() -> {
            // Every row is scanned on each poll, so if the city name appeared twice the last index
            // would win.
            for (int i = 0; i < cityRows.getAdapter().getCount(); i++) {
                if ("淮安市".equals(((City) cityRows.getAdapter().getItem(i)).getCityName())) {
                    huaian[0] = i;
                }
            }
            return huaian[0] >= 0;
        });
        // Clicking the row sets ChooseCityActivity's result; Robolectric does not pass it on, so
        // the next line hands it to the picker.
        cityRows.getAdapter().getView(huaian[0], null, cityRows).performClick();
        shadowOf(picker).receiveResult(pickCity, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The list counts as reloaded once its first entry's text starts with the new city's name.
        VolleyWait.until(() -> hospitals.getAdapter().getItem(0).toString().startsWith("淮安"));
        // A null view with position 0 and id 0 picks the first hospital, and the picker sets its
        // result.
        hospitals.performItemClick(null, 0, 0);
        shadowOf(report).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The name comes from the same result intent the report screen got, so it matches what the
        // screen shows.
        return ((Hospital) shadowOf(picker).getResultIntent().getSerializableExtra("hospital")).getHospitalName();
    }
}
