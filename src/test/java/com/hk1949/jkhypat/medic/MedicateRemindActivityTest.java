/*
 * Adds a reminder through three screens, each built from the Intent the previous one recorded,
 * with results passed back by hand through receiveResult. After saving, it checks the Store row.
 * It then recomputes the expected alarm at 08:00 GMT+8 plus 10 ms, moved a day on when less than a
 * second remains, and compares it with the next scheduled alarm. The reminder database is closed
 * after each test.
 */
package com.hk1949.jkhypat.medic;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.db.MedicRemindDBManager;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local medication reminder is added (a medicine typed in, the time picked, every day),
 * saved on the server, kept in the phone's reminder table and set as a daily alarm at the next
 * 08:00 (China time) - today if still ahead, else tomorrow; the reminder screen then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicateRemindActivityTest {

    @After
    public void closeDb() {
        MedicRemindDBManager.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    @Test
    public void aReminderIsSavedAndSetForTheNextEightOClock() throws Exception {
        int me = LoggedIn.as("13900001311", "secret1311").getPersonIdNo();
        MedicateRemindActivity screen = Robolectric.buildActivity(MedicateRemindActivity.class).setup().get();
        // The empty-state text appears once the first load of reminders has returned with nothing
        // listed.
        VolleyWait.until(() -> screen.findViewById(R.id.tv_content).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.layout_medic_remind).performClick();
        Intent toAdd = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddMedicRemindActivity add = Robolectric.buildActivity(AddMedicRemindActivity.class, toAdd).setup().get();
        add.findViewById(R.id.layout_AddMedic).performClick();
        Intent toMedicine = shadowOf(add).getNextStartedActivityForResult().intent;
        AddMedicineActivity medicine = Robolectric.buildActivity(AddMedicineActivity.class, toMedicine).setup().get();
        ((TextView) medicine.findViewById(R.id.et_medicName)).setText("卡托普利片");
        ((TextView) medicine.findViewById(R.id.et_medicCount)).setText("2");
        medicine.findViewById(R.id.lay_right_text).performClick();
        // The medicine screen's result is fed back to the add screen as RESULT_OK for the request
        // that opened it.
        shadowOf(add).receiveResult(toMedicine, Activity.RESULT_OK, shadowOf(medicine).getResultIntent());

        add.findViewById(R.id.layout_time).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btn_yes).performClick(); // the picker's preset 08:00
        add.findViewById(R.id.lay_right_text).performClick();
        // Saving ends with the add screen finishing once its request is answered.
        VolleyWait.until(add::isFinishing);

        assertEquals(1, Store.where("medicRemind", "personIdNo", me).size());
        Calendar next = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")); // the app's reminders keep China time
        next.set(Calendar.HOUR_OF_DAY, 8);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        // The expected trigger carries 10 ms past the minute, so the comparison below must match
        // that exactly.
        next.set(Calendar.MILLISECOND, 10);
        // For example, a run at 09:30 China time finds 08:00 today already past, so the expected
        // alarm moves to 08:00 tomorrow. The one-second margin covers a run just before 08:00.
        if (next.getTimeInMillis() < System.currentTimeMillis() + 1000) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(next.getTimeInMillis(), alarm.getTriggerAtMs());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, so the alarm repeats daily.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());

        // RESULT_OK for the add request makes the reminder screen show its pager and hide the
        // empty text.
        shadowOf(screen).receiveResult(toAdd, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_pager).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_content).getVisibility());
    }
}
