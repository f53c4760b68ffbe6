/*
 * Inserts a reminder and its alarm into the measurement reminder database. It then calls
 * MeasureDailyReveiver with that alarm's id and a snooze flag, and returns the class of any
 * activity the receiver started.
 */
package com.hk1949.jkhypat.device.receiver;

import android.content.Intent;

import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.bean.MeasureRemindBean;
import com.hk1949.jkhypat.db.MeasureRemindDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The repeat rules of a measurement alarm: a daily fire rings only on the days of the reminder's
 * cycle (1 Monday .. 7 Sunday), a switched-off alarm never rings, and a snoozed fire rings on any
 * day.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureDailyReveiverTest {

    @Test
    public void ringsOnTheCycleDaysUnlessSwitchedOff() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 and mapping 0 to 7
        // gives the cycle's 1 Monday to 7 Sunday, so Sunday becomes 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        int todayInCycle = today == 0 ? 7 : today;
        // The next cycle day, with 7 wrapping to 1, so it is never today.
        int otherDay = todayInCycle % 7 + 1;

        assertEquals(MeasureRemindActivity.class.getName(), fire(alarm(String.valueOf(todayInCycle), 1), false));
        assertNull(fire(alarm(String.valueOf(otherDay), 1), false));
        assertEquals(MeasureRemindActivity.class.getName(), fire(alarm(String.valueOf(otherDay), 1), true));
        // The cycle includes today, yet enable 0 stops even a snoozed fire.
        assertNull(fire(alarm(otherDay + "|" + todayInCycle, 0), true));
    }

    private static int alarm(String cycle, int enable) {
        MeasureRemindBean remind = new MeasureRemindBean();
        remind.setRemindCycle(cycle);
        remind.setRemindTime("08:00");
        remind.setRemindText("量血压");
        // The alarm id is ten times the reminder's row id, and alarmMeasureId points back to the
        // reminder whose cycle is checked.
        int remindId = (int) MeasureRemindDBManager.getInstance().insert(remind);
        MeasureAlarmBean alarm = new MeasureAlarmBean();
        alarm.setAlarmId(remindId * 10);
        alarm.setAlarmMeasureId(remindId);
        alarm.setAlarmEnable(enable);
        alarm.setType(1);
        alarm.setAlarmTimeStr("08:00");
        MeasureRemindDBManager.getInstance().insert(alarm);
        return remindId * 10;
    }

    private static String fire(int alarmId, boolean again) {
        Intent intent = new Intent().putExtra("id", alarmId).putExtra("timeAgain", again);
        new MeasureDailyReveiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        // getNextStartedActivity removes what it returns, so each fire sees only its own start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }
}
