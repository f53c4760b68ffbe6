/*
 * Goes from the blood-pressure dashboard to the reminder list, then to the add screen, picking two
 * times and saving them. Each activity is built from the intent its caller recorded. The stored
 * alarms are read from MeasureRemindDBManager and matched to scheduled alarms by the id and
 * timeAgain extras of their saved intents. Rings are simulated by calling MeasureDailyReveiver
 * with those intents. The list screen's controller is kept so the list can be reloaded and a row
 * long-pressed after the alarms change.
 */
package com.hk1949.jkhypat.device.remind;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentero.datepicker.wheelview.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.db.MeasureRemindDBManager;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.device.receiver.MeasureDailyReveiver;
import com.hk1949.jkhypat.device.receiver.MeasureRemindActivity;
import com.hk1949.jkhypat.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A measurement reminder added from the dashboard's menu (12:00 and 18:30, every day) is
 * stored and set as a daily alarm per time; when it rings, the reminder screen offers to ring
 * again in 5 minutes. Deleting one time from the list (long press, confirm) leaves the other
 * ringing, and the deleted one opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindInfoListsActivityTest {

    @Test
    public void addsADailyReminderThatRingsAndSnoozes() throws Exception {
        LoggedIn.as("13900000509", "secret509");
        // Counts are compared with the alarms stored before the test, so rows left by other tests
        // do not matter.
        int alarmsBefore = MeasureRemindDBManager.getInstance().queryAllAlarmByType(1).size();
        BloodPressureActivity dashboard = BPHome.open();
        BPHome.menu(dashboard, R.id.layoutRemind);
        ActivityController<RemindInfoListsActivity> listScreen = Robolectric.buildActivity(RemindInfoListsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        RemindInfoListsActivity list = listScreen.get();
        list.findViewById(R.id.iv_top_right).performClick();
        RemindManageActivity manage = Robolectric.buildActivity(RemindManageActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        pickTime(manage, 12, 0);
        pickTime(manage, 18, 30);
        manage.findViewById(R.id.tv_settingCycle).performClick();
        // The cycle popup is confirmed as it opens, with no day changed.
        popupButton(R.id.btn_yes);
        manage.findViewById(R.id.lay_right_text).performClick();

        List<MeasureAlarmBean> alarms = MeasureRemindDBManager.getInstance().queryAllAlarmByType(1);
        assertEquals(alarmsBefore + 2, alarms.size());
        // The two new alarms are the last two in query order, with noon before evening, as they
        // were picked.
        MeasureAlarmBean noon = alarms.get(alarms.size() - 2);
        MeasureAlarmBean evening = alarms.get(alarms.size() - 1);
        assertEquals("12:00", noon.getAlarmTimeStr());
        assertEquals("18:30", evening.getAlarmTimeStr());
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = scheduled(alarmManager, noon.getAlarmId(), false);
        // The daily alarm repeats every 86400000 ms, and its first trigger falls at hour 12.
        assertEquals(24 * 60 * 60 * 1000L, daily.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));

        Intent rings = ring(daily);
        assertEquals(MeasureRemindActivity.class.getName(), rings.getComponent().getClassName());
        MeasureRemindActivity reminder = Robolectric.buildActivity(MeasureRemindActivity.class, rings).setup().get();
        // before is read ahead of the click. The check accepts one minute either side of 300000
        // ms, so any delay from 240000 to 360000 passes.
        long before = System.currentTimeMillis();
        reminder.findViewById(R.id.tv_remindAgain).performClick();
        ShadowAlarmManager.ScheduledAlarm again = scheduled(alarmManager, noon.getAlarmId(), true);
        // An interval of 0 makes the snooze a one-off alarm, separate from the daily alarm that
        // has the same id.
        assertEquals(0, again.getIntervalMs());
        long delay = again.getTriggerAtMs() - before;
        assertEquals(5 * 60 * 1000L, delay, 60 * 1000L);

        // Fetched while it is still scheduled, so its saved intent can be fired after the evening
        // row is deleted.
        ShadowAlarmManager.ScheduledAlarm eveningAlarm = scheduled(alarmManager, evening.getAlarmId(), false);
        // Pausing and resuming reloads the list with the two new rows.
        listScreen.pause().resume();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pv_listview)).getRefreshableView();
        // Past the header views, the last adapter position holds the newest alarm, the evening
        // one.
        int row = rows.getHeaderViewsCount() + alarms.size() - 1;
        // the evening row, switched off, then reused for the noon time leaves the evening alarm off
        View eveningRow = rows.getAdapter().getView(row, null, rows);
        ((CompoundButton) eveningRow.findViewById(R.id.show_state)).setChecked(false);
        rows.getAdapter().getView(row - 1, eveningRow, rows);
        List<MeasureAlarmBean> stored = MeasureRemindDBManager.getInstance().queryAllAlarmByType(1);
        // The newest stored alarm, the evening one, stays at enable 0 after its recycled view was
        // rebound to noon.
        assertEquals(0, stored.get(stored.size() - 1).getAlarmEnable());
        rows.setSelection(row);
        // The selection only takes effect once the main looper has run layout. The row's child
        // index is then its position minus the first visible position.
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(row - rows.getFirstVisiblePosition()).performLongClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        assertEquals(alarmsBefore + 1, MeasureRemindDBManager.getInstance().queryAllAlarmByType(1).size());

        ShadowAlarmManager.ScheduledAlarm kept = scheduled(alarmManager, noon.getAlarmId(), false);
        // Deleting the evening time does not cancel the noon alarm's pending intent, and firing
        // that alarm still opens the reminder screen.
        assertFalse(shadowOf(kept.operation).isCanceled());
        assertEquals(MeasureRemindActivity.class.getName(), ring(kept).getComponent().getClassName());
        // Earlier starts are cleared, so the null check below sees only what the deleted alarm's
        // fire starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new MeasureDailyReveiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(eveningAlarm.operation).getSavedIntent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the time picker, turns its wheels to hour:minute and confirms. */
    private static void pickTime(RemindManageActivity manage, int hour, int minute) {
        manage.findViewById(R.id.layout_time).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) picker.getContentView().findViewById(R.id.hourView1)).setCurrentItem(hour);
        ((WheelView) picker.getContentView().findViewById(R.id.minView1)).setCurrentItem(minute);
        picker.getContentView().findViewById(R.id.btn_yes).performClick();
    }

    /** The alarm set for alarmId: its daily one, or its one-off ring again. */
    private static ShadowAlarmManager.ScheduledAlarm scheduled(ShadowAlarmManager alarmManager, int alarmId, boolean again) {
        // The first scheduled alarm whose saved intent carries both the id and the snooze flag is
        // returned. A missing id reads -1, and a missing flag reads false.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("id", -1) == alarmId && intent.getBooleanExtra("timeAgain", false) == again) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + alarmId + (again ? " to ring again" : ""));
    }

    /** Fires the alarm as the system would; returns the screen it opens. */
    private static Intent ring(ShadowAlarmManager.ScheduledAlarm alarm) {
        // getNextStartedActivity gives null when the receiver starts nothing.
        new MeasureDailyReveiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void popupButton(int id) {
        // Clicks the given button in the popup window shown most recently.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }
}
