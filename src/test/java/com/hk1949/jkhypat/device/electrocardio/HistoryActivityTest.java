/*
 * Seeds ECG records, then opens the history from the ECG screen and works its two lists: lvDate
 * holds day strings and lvRecords holds the records of the selected day. measuredElsewhere leaves
 * records only on the server. The second test instead keeps an unsent record only on the phone.
 * Both tests open the first record's detail and delete it through the context menu, using item id
 * 1 at position 0. They wait with VolleyWait wherever the screens load or delete asynchronously.
 */
package com.hk1949.jkhypat.device.electrocardio;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.anycare.device.electrocardio.jni.EcgJniNew;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.electrocardio.bl.FakeEcgRecorder;
import com.hk1949.jkhypat.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.jkhypat.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.jkhypat.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.jkhypat.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ECG history from the ECG entry: the server's records by day (newest day first),
 * a record's detail with its raw file downloaded, and deleting a record.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * One day in milliseconds. It moves a record's measure time back and gives yesterday's date
     * for the check after the delete.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void listsByDayDownloadsTheDetailAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Person me = LoggedIn.as("13900000702", "secret702");
        // An R-R of 1000 ms is 60 beats per minute, the rate the detail must show. The day-old
        // record uses 600 ms.
        final EcgMeasureRecord today = measuredElsewhere(me, 0, 1000);
        measuredElsewhere(me, DAY, 600);

        // Installed after seeding and before the ECG screen is opened from Home.
        FakeEcgRecorder.install();
        ElectrocardioActivity ecg = ElectrocardioActivityTest.openFromHome();
        ecg.findViewById(R.id.btnHistory).performClick();
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(ecg).getNextStartedActivity()).setup().get();
        final ListView lvDate = (ListView) history.findViewById(R.id.lvDate);
        final ListView lvRecords = (ListView) history.findViewById(R.id.lvRecords);
        // Waits until both days have arrived before anything is checked.
        VolleyWait.until(() -> lvDate.getAdapter().getCount() == 2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date comes first, and the first day's list holds only today's record.
        assertEquals(day.format(new Date()), lvDate.getAdapter().getItem(0));
        assertEquals(1, lvRecords.getAdapter().getCount());

        lvRecords.performItemClick(null, 0, 0);
        final ECGDataDetailActivity detail = Robolectric.buildActivity(ECGDataDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        final TextView tvHeartRate = (TextView) detail.findViewById(R.id.tvHeartRate);
        // the inflater answers 100 ms after the download
        VolleyWait.until(() -> {
            // Each poll moves the main looper 100 ms ahead so the delayed answer can land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tvHeartRate.getText().length() > 0;
        });
        assertEquals("心率：60 次/分", tvHeartRate.getText().toString());
        // measuredElsewhere uses 10000 samples of 4 bytes each, so the downloaded raw file must be
        // 40000 bytes.
        assertEquals(40000, new File(EcgFileHelper.getEcgRawDataFilePath(today.getEcgId())).length());
        // The downloaded record is stored on the phone as already synced.
        assertEquals(1, EcgDBStorage.queryMeasureRecord(app, today.getEcgId()).getSync());

        final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        // Menu item 1 with position 0 deletes the first record of the list.
        history.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        // Only yesterday remains in the day list, and the deleted record is no longer on the
        // phone.
        VolleyWait.until(() -> lvDate.getAdapter().getCount() == 1);
        assertEquals(day.format(new Date(System.currentTimeMillis() - DAY)), lvDate.getAdapter().getItem(0));
        assertTrue(EcgDBStorage.queryMeasureRecord(app, today.getEcgId()) == null);
    }

    @Test
    public void aRecordNotSentYetIsListedShownAndDeletedOnThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Person me = LoggedIn.as("13900000703", "secret703");
        // An unsent record built from 500 samples with no analysed sections, saved only on the
        // phone.
        EcgMeasureRecord local = EcgDataProcessor.createEcgMeasureRecord(new ArrayList<EcgSectionData>(),
                FakeEcgRecorder.samples(500, 800), me, 2, 0, null);
        EcgDBStorage.updateMeasureRecord(app, local);

        FakeEcgRecorder.install();
        ElectrocardioActivity ecg = ElectrocardioActivityTest.openFromHome();
        ecg.findViewById(R.id.btnHistory).performClick();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(ecg).getNextStartedActivity()).setup().get();
        final ListView lvRecords = (ListView) history.findViewById(R.id.lvRecords);
        // The phone's unsent record must show up in the list.
        VolleyWait.until(() -> lvRecords.getAdapter().getCount() == 1);

        lvRecords.performItemClick(null, 0, 0);
        ECGDataDetailActivity detail = Robolectric.buildActivity(ECGDataDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("测量模式：模拟胸导联", ((TextView) detail.findViewById(R.id.tvMode)).getText().toString());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.llEcg)).getChildCount());

        final AdapterView.AdapterContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        history.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        // Deleting the unsent record removes both its database row and its raw file.
        VolleyWait.until(() -> lvRecords.getAdapter().getCount() == 0);
        assertTrue(EcgDBStorage.queryMeasureRecord(app, local.getEcgId()) == null);
        assertTrue(!new File(local.getRawDataFilePath()).exists());
    }

    /** A record measured daysAgo on another phone: sent to the server by the app's sync, then gone here. */
    private static EcgMeasureRecord measuredElsewhere(Person me, long ago, int rrMs) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        byte[] raw = FakeEcgRecorder.samples(10000, rrMs);
        EcgJniNew jni = new EcgJniNew();
        jni.start();
        List<EcgSectionData> sections = new ArrayList<>();
        // The section comes from the JNI analysis of the same samples, so the record's analysis is
        // the analyser's own.
        sections.add(EcgDataProcessor.createEcgSectionDataFromECGJNIData(jni.analyse(raw)));
        EcgMeasureRecord record = EcgDataProcessor.createEcgMeasureRecord(sections, raw, me, 40, 1, null);
        // ago is the number of milliseconds taken off the measure time: 0 for today, DAY for
        // yesterday.
        record.setMeasureDatetime(record.getMeasureDatetime() - ago);
        EcgDBStorage.updateMeasureRecord(app, record);
        Robolectric.buildService(EcgSynchronizeService.class,
                new Intent(app, EcgSynchronizeService.class).setAction(EcgSynchronizeService.ACTION_ECG_SYNC)).create().startCommand(0, 1);
        // Waits for all unsent records on the phone, not only this member's, before the local copy
        // is deleted.
        VolleyWait.until(() -> EcgDBStorage.queryNotSyncRecords(app).isEmpty());
        EcgDBStorage.deleteMeasureRecord(app, record.getEcgId());
        return record;
    }
}
