package com.hk1949.jkhypat.device.remind;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 39: a measurement reminder added from the dashboard's menu (08:00, every day) is stored and
 * set as a daily alarm; when it rings, the reminder screen offers to ring again in 5 minutes.
 * Deleting it from the list (long press, confirm) cancels its daily alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindInfoListsActivityTest {

    @Test
    public void addsADailyReminderThatRingsAndSnoozes() throws Exception {
        LoggedIn.as("13900000509", "secret509");
        int alarmsBefore = MeasureRemindDBManager.getInstance().queryAllAlarmByType(1).size();
        BloodPressureActivity dashboard = BPHome.open();
        BPHome.menu(dashboard, R.id.layoutRemind);
        ActivityController<RemindInfoListsActivity> listScreen = Robolectric.buildActivity(RemindInfoListsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        RemindInfoListsActivity list = listScreen.get();
        list.findViewById(R.id.iv_top_right).performClick();
        RemindManageActivity manage = Robolectric.buildActivity(RemindManageActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        manage.findViewById(R.id.layout_time).performClick();
        popupButton(R.id.btn_yes);
        manage.findViewById(R.id.tv_settingCycle).performClick();
        popupButton(R.id.btn_yes);
        manage.findViewById(R.id.lay_right_text).performClick();

        List<MeasureAlarmBean> alarms = MeasureRemindDBManager.getInstance().queryAllAlarmByType(1);
        assertEquals(alarmsBefore + 1, alarms.size());
        assertEquals("08:00", alarms.get(alarms.size() - 1).getAlarmTimeStr());
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarmManager.getNextScheduledAlarm();
        assertEquals(24 * 60 * 60 * 1000L, daily.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));

        new MeasureDailyReveiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(daily.operation).getSavedIntent());
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeasureRemindActivity.class.getName(), ring.getComponent().getClassName());
        MeasureRemindActivity reminder = Robolectric.buildActivity(MeasureRemindActivity.class, ring).setup().get();
        long before = System.currentTimeMillis();
        reminder.findViewById(R.id.tv_remindAgain).performClick();
        ShadowAlarmManager.ScheduledAlarm again = alarmManager.getNextScheduledAlarm();
        assertEquals(0, again.getIntervalMs());
        long delay = again.getTriggerAtMs() - before;
        assertEquals(5 * 60 * 1000L, delay, 60 * 1000L);
        assertEquals(true, shadowOf(again.operation).getSavedIntent().getBooleanExtra("timeAgain", false));

        listScreen.pause().resume();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pv_listview)).getRefreshableView();
        int row = rows.getHeaderViewsCount() + alarms.size() - 1;
        rows.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(row - rows.getFirstVisiblePosition()).performLongClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        assertTrue(shadowOf(daily.operation).isCanceled());
    }

    private static void popupButton(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }
}
