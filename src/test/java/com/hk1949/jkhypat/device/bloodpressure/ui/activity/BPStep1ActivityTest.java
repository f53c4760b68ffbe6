/*
 * Drives the measuring flow with a fake Bluetooth cuff: step 1, two step-2 screens, then step 3.
 * Step 3 turns the cuff's raw frames into a reading and opens the add screen, whose save stores
 * it. The same step-1 screen also imports the records kept in the cuff into a list, which opens
 * the add screen for the record picked. Its buy button opens the main screen on the mall page.
 * Each test logs in its own account first.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.FakeBleMeter;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the measuring screen the dashboard opens: measure with the cuff (it
 * sends its raw frames, the app parses them) and save the reading; import the readings stored in
 * the cuff; go to the mall to buy one.
 */
@RunWith(RobolectricTestRunner.class)
public class BPStep1ActivityTest {

    @Test
    public void measuresWithTheCuffAndSavesTheReading() throws Exception {
        Person person = LoggedIn.as("13900000502", "secret502");
        // Bluetooth is switched on before any screen is built; the buy test, which never talks to
        // the cuff, skips this.
        FakeBleMeter.bluetoothOn();
        BloodPressureActivity dashboard = BPHome.open();
        dashboard.findViewById(R.id.iv_measure).performClick();
        BPStep1Activity step1 = Robolectric.buildActivity(BPStep1Activity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        step1.findViewById(R.id.tv_nextBtn).performClick();
        // The cuff advertises only after next is tapped. Accepting its connection is what makes
        // step 1 start the following screen.
        FakeBleMeter cuff = FakeBleMeter.advertise("BP-01");
        cuff.acceptConnection();
        Intent next = shadowOf(step1).getNextStartedActivity();
        // Two step-2 screens are passed in a row, and each hands the intent it started to the next
        // one.
        for (int i = 0; i < 2; i++) {
            BPStep2Activity step2 = Robolectric.buildActivity(BPStep2Activity.class, next).setup().get();
            step2.findViewById(R.id.tv_nextBtn).performClick();
            next = shadowOf(step2).getNextStartedActivity();
        }
        BPStep3Activity step3 = Robolectric.buildActivity(BPStep3Activity.class, next).setup().get();
        // By the end of its setup, step 3 has written exactly one command byte to the cuff.
        assertArrayEquals(new byte[]{(byte) 0xA0}, cuff.lastCommand());

        cuff.send(0x50);
        cuff.send(0x54, 0x01, 0x23);
        // The live-pressure frame 54 01 23 shows as "123", the same value getBloodPressure gives
        // these bytes.
        assertEquals("123", ((TextView) step3.findViewById(R.id.tv_bp_value)).getText().toString());
        // This finish frame has the same bytes as in the parser test: 120/80 with pulse 72. It
        // makes step 3 start the add screen with systolic 120 in the "gaoya" float extra.
        cuff.send(0x55, 0x00, 0x10, 0x20, 0x80, 0x48);
        Intent result = shadowOf(step3).getNextStartedActivity();
        assertEquals(120f, result.getFloatExtra("gaoya", 0), 0);

        AddBPDataActivity add = Robolectric.buildActivity(AddBPDataActivity.class, result).setup().get();
        // The add screen fills in the current time by itself, in the form yyyy-MM-dd HH:mm.
        assertTrue(((TextView) add.findViewById(R.id.tv_time)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        add.findViewById(R.id.btn_save).performClick();
        // queryLast reads back this person's latest stored reading, which must carry all three
        // parsed values.
        BloodPressure saved = BloodPressureDBManager.getInstance().queryLast(person.getPersonIdNo());
        assertEquals(120, saved.getSbp());
        assertEquals(80, saved.getDbp());
        assertEquals(72, saved.getPulseRate());
    }

    @Test
    public void importsTheReadingsStoredInTheCuff() throws Exception {
        LoggedIn.as("13900000507", "secret507");
        FakeBleMeter.bluetoothOn();
        BPStep1Activity step1 = openStep1();
        step1.findViewById(R.id.tvGetAll).performClick();
        FakeBleMeter cuff = FakeBleMeter.advertise("BP-01");
        // The cuff advertises before the import screen is built, but its connection is accepted
        // only after the screen's setup.
        BPGetAllDataActivity all = Robolectric.buildActivity(BPGetAllDataActivity.class,
                shadowOf(step1).getNextStartedActivity()).setup().get();
        cuff.acceptConnection();
        // Once connected, the import screen writes the text command BT:0 to the cuff.
        assertEquals("BT:0", new String(cuff.lastCommand()));
        // March 2017 and January 2026 records, then the end-of-session frame
        cuff.send(0x23, 15, 0x88, 30, 0x10, 0x20, 0x80, 72);
        cuff.send(0xB1, 2, 0x09, 5, 0x11, 0x45, 0x90, 80);
        cuff.send(0xF5);

        ListView list = (ListView) all.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds 145, from the later of the two records, so the list is not in arrival order.
        assertEquals(145, ((BloodPressure) list.getAdapter().getItem(0)).getSbp());
        // Clicking position 1, the older record, starts the add screen with that record's systolic
        // and exact measuring time as extras.
        list.performItemClick(null, 1, 0);
        Intent edit = shadowOf(all).getNextStartedActivity();
        assertEquals(120f, edit.getFloatExtra("gaoya", 0), 0);
        assertEquals(((BloodPressure) list.getAdapter().getItem(1)).getMeasureDatetime(), edit.getLongExtra("measureDatetime", 0));
        AddBPDataActivity add = Robolectric.buildActivity(AddBPDataActivity.class, edit).setup().get();
        // The add screen shows the systolic it was passed as its systolic value.
        assertEquals("120", ((TextView) add.findViewById(R.id.tv_shousuoyavalue)).getText().toString());
    }

    @Test
    public void buyOpensTheMallTab() throws Exception {
        LoggedIn.as("13900000508", "secret508");
        BPStep1Activity step1 = openStep1();
        step1.findViewById(R.id.tv_orderBtn).performClick();
        Intent mall = shadowOf(step1).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mall.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing extra fails the check against page 4.
        assertEquals(4, mall.getIntExtra("key_launch_page", 0));
    }

    /**
     * Shared path to the measuring screen: opens the dashboard and builds step 1 from the intent
     * its measure icon started.
     */
    private static BPStep1Activity openStep1() {
        BloodPressureActivity dashboard = BPHome.open();
        dashboard.findViewById(R.id.iv_measure).performClick();
        return Robolectric.buildActivity(BPStep1Activity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }
}
