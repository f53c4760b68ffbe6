/*
 * Schedules, fires and cancels medicine reminder alarms through MedicAlarmManager against the
 * recorded alarms of Robolectric's shadow AlarmManager, with no real wait for any alarm. The
 * remind helper stores a reminder and its alarm row in MedicRemindDBManager first, because the
 * receiver reads them back when fire hands it an alarm's saved broadcast intent. fire then reports
 * which activity, if any, the receiver started. Tests that need a logged-in person and a server
 * record log in through LoggedIn, and they wait on VolleyWait until AlarmActivity finishes before
 * querying Store. The database manager is closed after every test.
 */
package com.hk1949.jkhypat.medic.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.AlarmBean;
import com.hk1949.jkhypat.bean.MedicRemindBean;
import com.hk1949.jkhypat.db.MedicRemindDBManager;
import com.hk1949.jkhypat.medic.AlarmActivity;
import com.hk1949.jkhypat.medic.receiver.MedicEventReveiver;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminder alarms: a reminder's alarm repeats daily, fires MedicEventReveiver, which opens
 * AlarmActivity on the reminder's days only; "已服" there records the intake. Also the alarm ids
 * (medicId * 10 + n) that cancelRemind clears and the one-off "remind again" alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicAlarmManagerTest {
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, the repeat interval expected of a
     * daily alarm.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every alarm set on the application's AlarmManager, so tests can read its
     * type, trigger time, interval and PendingIntent.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Runs after every test, pass or fail, so the database manager obtained through getInstance is
     * always closed.
     */
    @After
    public void closeDb() {
        MedicRemindDBManager.getInstance(app).close();
    }

    @Test
    public void theAlarmOfAReminderDayOpensTheReminderAndRecordsTheIntake() throws Exception {
        // The person id is kept so the intake record can be looked up by personIdNo afterwards.
        int me = LoggedIn.as("13900001305", "secret1305").getPersonIdNo();
        // All seven days are in the cycle, so whatever weekday the test runs on, the reminder is
        // due today.
        remind(7, "1|2|3|4|5|6|7");
        long at = Calendar.getInstance().getTimeInMillis();
        // The alarm id 70 is medic id 7 times 10, the first id of that medicine's block.
        MedicAlarmManager.saveRemind(app, 70, at);

        // The alarm must be a repeating RTC_WAKEUP alarm at exactly the requested millisecond with
        // a one-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        assertEquals(DAY, alarm.getIntervalMs());

        // Delivers the alarm's own saved intent, so the test covers the extras that saveRemind
        // packed into it.
        Intent opened = fire(alarm);
        assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver passes the alarm id on to the activity as the "alarmId" extra.
        assertEquals(70, opened.getIntExtra("alarmId", -1));
        AlarmActivity reminder = Robolectric.buildActivity(AlarmActivity.class, opened).setup().get();
        // Tapping tv_toEat sends the intake to the server; the activity finishes once that request
        // has completed, which is what the next line waits for.
        reminder.findViewById(R.id.tv_toEat).performClick();
        VolleyWait.until(reminder::isFinishing);
        // Exactly one medicRecord row for this person, carrying the drug name set by remind.
        List<JsonObject> records = Store.where("medicRecord", "personIdNo", me);
        assertEquals(1, records.size());
        assertEquals("硝苯地平缓释片", records.get(0).get("drugName").getAsString());
    }

    /**
     * The alarm is set two minutes in the past, as if delivered late, and the reminder's times are
     * rewritten to cover that moment.
     */
    @Test
    public void aDailyAlarmDeliveredMinutesLateStillOpensTheReminder() {
        remind(9, "1|2|3|4|5|6|7");
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        // Replaces medicine 9's remind times with two minutes ago and an hour ahead; at 10:00 that
        // gives "09:58,11:00".
        MedicRemindDBManager.getInstance(app).updateMedic(
                hhmm.format(now - 2 * 60000) + "," + hhmm.format(now + 60 * 60000), 9);
        MedicAlarmManager.saveRemind(app, 90, now - 2 * 60000);
        // A non-null intent with alarmId 90 shows the late delivery still opened the reminder.
        assertEquals(90, fire(alarms.getNextScheduledAlarm()).getIntExtra("alarmId", -1));
    }

    /**
     * Starts AlarmActivity directly from a "medic" extra with no alarm, using the unit 粒 rather
     * than remind's 片, so the stored unit shows that it comes from the reminder.
     */
    @Test
    public void theIntakeKeepsTheUnitOfTheReminder() throws Exception {
        int me = LoggedIn.as("13900001306", "secret1306").getPersonIdNo();
        MedicRemindBean medic = new MedicRemindBean();
        medic.setMedicName("硝苯地平缓释片");
        medic.setMedicNum("1");
        medic.setMedicUnite("粒");
        AlarmActivity reminder = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("medic", medic)).setup().get();
        reminder.findViewById(R.id.tv_toEat).performClick();
        VolleyWait.until(reminder::isFinishing);
        // The first medicRecord row keeps the reminder's unit in drugUseUnit.
        assertEquals("粒", Store.where("medicRecord", "personIdNo", me).get(0).get("drugUseUnit").getAsString());
    }

    @Test
    public void onADayOutsideTheCycleNothingOpens() {
        // Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Sunday gives (1+5)%7+1 =
        // 7, Monday gives (2+5)%7+1 = 1.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday .. 7 = Sunday
        // The cycle holds only tomorrow's number, today%7+1, so Sunday (7) wraps to Monday (1).
        remind(8, String.valueOf(today % 7 + 1));
        MedicAlarmManager.saveRemind(app, 80, System.currentTimeMillis());
        // The receiver starts no activity on a day outside the cycle, so getNextStartedActivity
        // returns null.
        assertNull(fire(alarms.getNextScheduledAlarm()));
    }

    /**
     * Alarms 70 and 71 belong to medicine 7 and alarm 80 to medicine 8; cancelling medicine 7 must
     * leave only alarm 80.
     */
    @Test
    public void cancelClearsTheTenAlarmIdsOfTheMedicineAndRemindAgainIsOneOff() {
        // Each alarm gets a distinct trigger time so the survivor can be identified by its time.
        long at = System.currentTimeMillis() + 60000;
        MedicAlarmManager.saveRemind(app, 70, at);
        MedicAlarmManager.saveRemind(app, 71, at + 1);
        MedicAlarmManager.saveRemind(app, 80, at + 2);
        MedicAlarmManager.cancelRemind(app, 7);
        // Of the three alarms, only the one for medicine 8 is still scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at + 2, alarms.getNextScheduledAlarm().getTriggerAtMs());

        // Sets a "remind again" alarm for 71, five minutes after the first trigger.
        MedicAlarmManager.saveRemindAgain(app, 71, at + 5 * 60000);
        ShadowAlarmManager.ScheduledAlarm again = null;
        // Picks out the alarm with the remind-again trigger time; if several match, the last one
        // wins, and if none does, again stays null.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            again = a.triggerAtTime == at + 5 * 60000 ? a : again;
        }
        // An interval of 0 means the remind-again alarm does not repeat.
        assertEquals(0, again.getIntervalMs());
        // The remind-again broadcast carries the timeAgain flag set to true.
        assertTrue(shadowOf(again.operation).getSavedIntent().getBooleanExtra("timeAgain", false));
    }

    /** A reminder of two drugs for now and the next minute, on the given days, with its alarm row. */
    private void remind(int medicIdNo, String cycle) {
        // Formats the current minute and the next one; at 10:15 this gives "10:15,10:16", and at
        // 23:59 the second time wraps to "00:00".
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        Calendar now = Calendar.getInstance();
        String times = hhmm.format(now.getTime());
        now.add(Calendar.MINUTE, 1);
        MedicRemindBean medic = new MedicRemindBean();
        medic.setMedicIdNo(medicIdNo);
        medic.setMedicName("硝苯地平缓释片");
        medic.setMedicNum("1");
        medic.setMedicUnite("片");
        medic.setMedicCycle(cycle);
        medic.setRemindTime(times + "," + hhmm.format(now.getTime()));
        MedicRemindDBManager db = MedicRemindDBManager.getInstance(app);
        db.insert(medic);
        AlarmBean alarm = new AlarmBean();
        // The alarm row takes medicIdNo * 10 and points back at the medicine, which is how an
        // alarm id leads back to its reminder.
        alarm.setAlarmId(medicIdNo * 10);
        alarm.setAlarmMedicId(medicIdNo);
        db.insert(alarm);
    }

    /** Delivers the alarm's broadcast; returns the activity it started, if any. */
    private Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Calls onReceive synchronously with the intent wrapped in the alarm's PendingIntent, so
        // no real broadcast or wait is involved.
        new MedicEventReveiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Returns null when the receiver started nothing; reading the started activity also
        // removes it from the shadow's queue.
        return shadowOf(app).getNextStartedActivity();
    }
}
