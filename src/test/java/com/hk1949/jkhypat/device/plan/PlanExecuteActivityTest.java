/*
 * Logs in, then drives the plan screens one after another. At each network step it waits with
 * VolleyWait.until and reads the server's Store to find what was saved. Robolectric only records
 * activity starts, so every next screen is built from the intent the previous one started. After
 * the plan is joined and its first day completed, the reminder alarm is taken from the
 * AlarmManager shadow and fired by hand, and the notification it posts is checked.
 */
package com.hk1949.jkhypat.device.plan;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bmi.ui.activity.LowingFSchemeActivity;
import com.hk1949.jkhypat.device.receiver.DailyEventReveiver;
import com.hk1949.jkhypat.device.remind.SettingRemindActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A weight plan is joined from the plan list (BodyFatActivity opens it) with a
 * daily reminder, its first day is marked done, and the reminder alarm posts a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanExecuteActivityTest {

    @Test
    public void joinsAPlanWithAReminderAndCompletesTheFirstDay() throws Exception {
        // The account's person id is kept so the plan registration stored for it can be looked up.
        int me = LoggedIn.as("13900000510", "secret510").getPersonIdNo();
        Context app = RuntimeEnvironment.getApplication();
        final LowingFSchemeActivity plans = Robolectric.buildActivity(LowingFSchemeActivity.class,
                new Intent(app, LowingFSchemeActivity.class)).setup().get();
        final ListView list = ((PullToRefreshListView) plans.findViewById(R.id.listView)).getRefreshableView();
        // The plan list fills from a network request, so the test waits for rows before it builds
        // row 0.
        VolleyWait.until(() -> rows(list).getCount() > 0);
        View plan = rows(list).getView(0, null, list);
        // btn_event on the first plan row starts SettingRemindActivity, which is built next from
        // the recorded intent.
        plan.findViewById(R.id.btn_event).performClick();

        SettingRemindActivity remind = Robolectric.buildActivity(SettingRemindActivity.class,
                shadowOf(plans).getNextStartedActivity()).setup().get();
        remind.findViewById(R.id.layout_time).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming the picker as it opens sets a time; the second test shows that saving needs
        // one.
        picker.getContentView().findViewById(R.id.btn_yes).performClick();
        remind.findViewById(R.id.lay_right_text).performClick();
        // Saving sends the registration, and the screen finishes once the request returns; after
        // that the Store holds the row.
        VolleyWait.until(remind::isFinishing);
        JsonObject joined = Store.where("planRegister", "personIdNo", me).get(0);

        Intent open = new Intent(app, PlanExecuteActivity.class).putExtra("planIdNo", 1).putExtra("flag", 1)
                .putExtra("registerIdNo", joined.get("registerIdNo").getAsInt()).putExtra("isAdd", true);
        final PlanExecuteActivity execute = Robolectric.buildActivity(PlanExecuteActivity.class, open).setup().get();
        // The pager getting its adapter marks that the plan has loaded, so the complete click
        // comes after that.
        VolleyWait.until(() -> ((android.support.v4.view.ViewPager) execute.findViewById(R.id.vPager)).getAdapter() != null);
        execute.findViewById(R.id.layout_complete).performClick();
        // Completing updates the registration on the server, and the wait polls the joined row
        // until its complete field reads 1.
        VolleyWait.until(() -> joined.get("complete").getAsInt() == 1);

        ShadowAlarmManager.ScheduledAlarm daily = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The reminder repeats every 24 * 60 * 60 * 1000 = 86400000 ms, once a day.
        assertEquals(24 * 60 * 60 * 1000L, daily.getIntervalMs());
        // Calls the receiver with the alarm's saved intent, as the system would when the alarm
        // fires.
        new DailyEventReveiver().onReceive(app, shadowOf(daily.operation).getSavedIntent());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The ticker says it is time to carry out the 21-day weight-loss plan.
        assertEquals("该执行21天减重计划了", posted.tickerText.toString());
    }

    @Test
    public void finishingTheReminderWithoutATimeKeepsTheScreen() throws Exception {
        LoggedIn.as("13900000512", "secret512");
        Context app = RuntimeEnvironment.getApplication();
        final LowingFSchemeActivity plans = Robolectric.buildActivity(LowingFSchemeActivity.class,
                new Intent(app, LowingFSchemeActivity.class)).setup().get();
        final ListView list = ((PullToRefreshListView) plans.findViewById(R.id.listView)).getRefreshableView();
        VolleyWait.until(() -> rows(list).getCount() > 0);
        rows(list).getView(0, null, list).findViewById(R.id.btn_event).performClick();

        SettingRemindActivity remind = Robolectric.buildActivity(SettingRemindActivity.class,
                shadowOf(plans).getNextStartedActivity()).setup().get();
        remind.findViewById(R.id.lay_right_text).performClick();
        // Saving with no time picked leaves the reminder screen open.
        assertFalse(remind.isFinishing());
    }

    private static ListAdapter rows(ListView list) {
        // The cast relies on the pull-to-refresh list wrapping its adapter for header views. The
        // wrapped adapter yields plan rows only, so position 0 is the first plan.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
