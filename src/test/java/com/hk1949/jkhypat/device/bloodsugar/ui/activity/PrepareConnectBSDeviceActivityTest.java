/*
 * Plays a glucose meter over Bluetooth with FakeBleMeter and checks what the app does with the
 * decoded records. readMeter does the shared part: permissions, Bluetooth on, the meter screen
 * opened from the dashboard, an entry tapped, then the exchange of commands and frames. Each test
 * then follows the screen that entry starts, either the add screen that saves the latest record or
 * the list of all records.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.FakeBleMeter;
import com.hk1949.jkhypat.device.bloodsugar.BSHome;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the dashboard's measure entry, read the glucose meter over Bluetooth (the meter
 * sends its raw config and record frames, the app's parser decodes them) and save the latest
 * record as the member's reading, or list all its records.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepareConnectBSDeviceActivityTest {

    @Test
    public void readsTheLatestRecordFromTheMeterAndSavesIt() throws Exception {
        int me = LoggedIn.as("13900000602", "secret602").getPersonIdNo();
        PrepareConnectBSDeviceActivity prepare = readMeter(R.id.tvSomeData);

        Intent add = shadowOf(prepare).getNextStartedActivity();
        assertEquals(AddBSDataActivity.class.getName(), add.getComponent().getClassName());
        AddBSDataActivity addScreen = Robolectric.buildActivity(AddBSDataActivity.class, add).setup().get();
        // Saving uses what the meter screen put in the intent, with no field edited.
        addScreen.findViewById(R.id.btn_save).performClick();

        BloodSugar saved = BSDBManager.getInstance(RuntimeEnvironment.getApplication()).queryLast(me);
        // The latest record carries 180 mg/dL, and 180 / 18 gives the stored 10.0 mmol/L.
        assertEquals(10.0f, saved.getBloodGlucose(), 0.001f);
        assertEquals("其他", saved.getConditionDes());
        Calendar at = Calendar.getInstance();
        at.clear();
        at.set(2025, Calendar.MARCH, 16, 19, 10);
        // The stored time is the record's own measuring time, not the moment of saving.
        assertEquals(at.getTimeInMillis(), saved.getMeasureDatetime());
        assertEquals(0, saved.getSync());
    }

    @Test
    public void listsAllRecordsOfTheMeterNewestFirst() throws Exception {
        LoggedIn.as("13900000606", "secret606");
        PrepareConnectBSDeviceActivity prepare = readMeter(R.id.tvAllDatas);

        BSGetDatasActivity all = Robolectric.buildActivity(BSGetDatasActivity.class,
                shadowOf(prepare).getNextStartedActivity()).setup().get();
        ListView list = (ListView) all.findViewById(R.id.listView);
        // Both records came in one frame, and both are listed.
        assertEquals(2, list.getAdapter().getCount());
        // Newest first puts the older, fasting record at position 1: its 100 mg/dL becomes 100 /
        // 18, about 5.56, with condition 0.
        list.performItemClick(null, 1, 0);
        Intent add = shadowOf(all).getNextStartedActivity();
        assertEquals(100 / 18f, add.getFloatExtra("bsValue", 0), 0.001f);
        assertEquals(0, add.getIntExtra("condition", -1));
    }

    /** Opens the meter screen from the dashboard, taps a read entry and plays the meter's frames. */
    private static PrepareConnectBSDeviceActivity readMeter(int entryId) throws Exception {
        // Location permissions are granted first, because Android ties Bluetooth LE scanning to
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        FakeBleMeter.bluetoothOn();
        BloodSugarActivity dashboard = BSHome.open();
        dashboard.findViewById(R.id.layout_record).performClick();
        PrepareConnectBSDeviceActivity prepare = Robolectric.buildActivity(PrepareConnectBSDeviceActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        prepare.findViewById(entryId).performClick();
        FakeBleMeter meter = FakeBleMeter.advertise("HL568-BLE");
        meter.acceptConnection();
        // Idling two seconds lets the delayed connection and the first command run; the app must
        // then have sent BT:9 before any frame arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("BT:9", new String(meter.lastCommand()));
        // config: two records, unit flag 0, offset 0; then the end of the config
        meter.send(0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // F5 A5 is the finish frame; once the config has finished, the app must answer with BT:0
        // before the records are sent.
        meter.send(0xF5, 0xA5);
        assertEquals("BT:0", new String(meter.lastCommand()));
        // 2025-03-15 08:30 fasting 100 mg/dL; 2025-03-16 7:10 pm in the meter's mode 3 (其它) 180 mg/dL
        meter.send(0x19, 0x38, 0x0F, 0x1E, 0x00, 0x64, 0x99, 0x37, 0x10, 0xCA, 0x00, 0xB4);
        // A second finish frame ends the records, after which the app opens the screen for the
        // chosen entry.
        meter.send(0xF5, 0xA5);
        return prepare;
    }
}
