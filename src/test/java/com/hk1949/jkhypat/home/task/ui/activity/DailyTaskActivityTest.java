/*
 * Follows daily tasks from the home tab's "more" link into DailyTaskActivity, whose three tasks
 * come from the server. The sign-in task already has a record with its bonus not collected ("0"),
 * so its button collects 5 points, shown in a RewardDialog and written to the store's pointRecord,
 * and its status turns to "1". The second task has no record yet, and its row opens
 * TaskDetailActivity. A blood-pressure reading is then seeded and pushed by running
 * BloodPressureSynchronizeService directly; after the success broadcast a freshly built task list
 * shows the second task with a record whose bonus is still uncollected.
 */
package com.hk1949.jkhypat.home.task.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.business.process.BPLocalNetSynchronizer;
import com.hk1949.jkhypat.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.task.data.model.DailyTask;
import com.hk1949.jkhypat.home.task.ui.dialog.RewardDialog;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's "more" opens the daily tasks; today's sign-in is done, its points are
 * collected once, and a task's row opens its detail page; a blood-pressure reading synced from
 * the phone turns its task done.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskActivityTest {

    /**
     * Looks through every dialog shown so far and returns the first RewardDialog, or null while
     * none has appeared; other dialogs shown during the test are skipped.
     */
    private static Dialog reward() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RewardDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void collectTheSignInRewardOnceAndOpenATask() throws Exception {
        Person me = LoggedIn.as("13800000311", "pass311");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_more_task).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyTaskActivity.class.getName(), started.getComponent().getClassName());

        DailyTaskActivity tasks = Robolectric.buildActivity(DailyTaskActivity.class, started).setup().get();
        final ListView list = (ListView) tasks.findViewById(R.id.lv_list);
        VolleyWait.until(() -> list.getAdapter().getCount() == 3);
        DailyTask signIn = (DailyTask) list.getAdapter().getItem(0);
        assertEquals("0", signIn.getMissionDict().getRecord().getBonusStatus());
        // A null record means the blood-pressure task has not been done yet.
        assertNull(((DailyTask) list.getAdapter().getItem(1)).getMissionDict().getRecord());

        // The row comes fresh from getView for position 0, so its button is bound to the sign-in
        // task.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_task).performClick();
        VolleyWait.until(() -> reward() != null);
        assertEquals("5积分", ((TextView) reward().findViewById(R.id.tv_point)).getText().toString());
        // The first pointRecord row for this person must hold the same 5 points the dialog shows.
        assertEquals(5, Store.where("pointRecord", "personIdNo", me.getPersonIdNo()).get(0).get("recordValue").getAsInt());
        VolleyWait.until(() -> "1".equals(((DailyTask) list.getAdapter().getItem(0)).getMissionDict().getRecord().getBonusStatus()));

        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_item).performClick();
        Intent detail = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("测量血压", ((DailyTask) detail.getSerializableExtra(TaskDetailActivity.KEY_TASK)).getMissionDict().getMissionName());

        // Seeds a reading for this person that the sync below is expected to upload; the store
        // check after it counts exactly one bloodPressure row.
        BPHome.saved(me.getPersonIdNo(), 120, 80, 70, 0);
        // The sync ends (and releases the synchronizers' shared flag) before its broadcast arrives.
        final AtomicBoolean synced = new AtomicBoolean();
        // Registered before the service runs so the success broadcast cannot pass unseen; waiting
        // on it, not on the store alone, makes sure the sync has ended before the next list is
        // loaded.
        LocalBroadcastManager.getInstance(tasks).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.set(true);
            }
        }, new IntentFilter(BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS));
        // handleIntent runs the service's work synchronously on the test thread, with the sync
        // action as its intent.
        Robolectric.buildIntentService(BloodPressureSynchronizeService.class,
                new Intent(BloodPressureSynchronizeService.ACTION_BLOOD_PRESSURE_SYNC)).create().handleIntent();
        VolleyWait.until(synced::get);
        assertEquals(1, Store.where("bloodPressure", "personIdNo", me.getPersonIdNo()).size());
        final ListView again = (ListView) Robolectric.buildActivity(DailyTaskActivity.class, started).setup().get()
                .findViewById(R.id.lv_list);
        VolleyWait.until(() -> again.getAdapter().getCount() == 3);
        // The second task now has a record, so the reading counted toward it, while its bonus is
        // still "0", not yet collected.
        assertEquals("0", ((DailyTask) again.getAdapter().getItem(1)).getMissionDict().getRecord().getBonusStatus());
    }
}
