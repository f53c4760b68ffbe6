/*
 * Covers the reminder lifecycle: from MainActivity the medication icon starts MedicineActivity,
 * whose reminder entry starts MedicineRemindActivity, which shows its empty-state layout while the
 * account has no reminders. Adding goes through AddMedicineRemindActivity, with the drug chosen by
 * pickFirstAntihypertensive and the times typed directly, and the add screen's result is fed back
 * so the list reloads with one row. A long press and the dialog's second button delete it,
 * bringing the empty state back. pickFirstAntihypertensive is also used by
 * MedicineRecordActivityTest, so changes to it affect both tests.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.medicine.ui.dialog.DrugsDialog;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.WRDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's medication icon opens the medication hub, whose reminder entry lists the
 * reminders kept on the server; a reminder is added with a drug picked from the drug list, shown
 * with its times and drugs, and deleted with a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineRemindActivityTest {

    @Test
    public void aReminderIsAddedListedAndDeleted() throws Exception {
        LoggedIn.as("13900001302", "secret1302");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_mediction).performClick();
        MedicineActivity hub = Robolectric.buildActivity(MedicineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.lay_medicine_remind).performClick();
        MedicineRemindActivity reminders = Robolectric.buildActivity(MedicineRemindActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The empty-state layout becoming visible signals that the server answered with no
        // reminders; the add link tapped next sits inside it.
        VolleyWait.until(() -> reminders.findViewById(R.id.lay_no_remind).getVisibility() == View.VISIBLE);

        reminders.findViewById(R.id.tv_no_add).performClick();
        Intent toAdd = shadowOf(reminders).getNextStartedActivityForResult().intent;
        AddMedicineRemindActivity add = Robolectric.buildActivity(AddMedicineRemindActivity.class, toAdd).setup().get();
        add.findViewById(R.id.layout_AddMedic).performClick();
        Intent toPick = shadowOf(add).getNextStartedActivityForResult().intent;
        // Dose "2" is typed in the picker; the row later shows it as 2.0.
        shadowOf(add).receiveResult(toPick, Activity.RESULT_OK, pickFirstAntihypertensive(toPick, "2"));
        ((TextView) add.findViewById(R.id.tv_eat_time)).setText("08:00、12:30"); // the times picker's answer
        add.findViewById(R.id.btn_save).performClick();
        VolleyWait.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not pass results between separately built activities, so the add
        // screen's result is delivered to the list by hand with the original request intent.
        shadowOf(reminders).receiveResult(toAdd, Activity.RESULT_OK, null);
        SwipeMenuListView list = (SwipeMenuListView) reminders.findViewById(R.id.lv_medicine_remind);
        // The adapter can still be unset until the reload answers, hence the null check before
        // counting.
        VolleyWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("08:00", text(row, R.id.tv_remind_1));
        assertEquals("12:30", text(row, R.id.tv_remind_2));
        assertEquals("氨氯地平片(2.0片)", text(row, R.id.tv_drugs));

        // The long-click listener is invoked directly instead of simulating a touch; the delete
        // happens only after the confirming dialog's second button.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((WRDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        VolleyWait.until(() -> reminders.findViewById(R.id.lay_no_remind).getVisibility() == View.VISIBLE);
    }

    /** MedicineDictionaryActivity as the user works it: the first drug of the first tab, the dose typed. */
    static Intent pickFirstAntihypertensive(Intent toPick, String dose) {
        // Drives MedicineDictionaryActivity from the given intent: waits for its three drugs, taps
        // the first row, types the dose into the DrugsDialog that opens and confirms with the
        // dialog's second button, then returns the dictionary's result intent for the caller to
        // deliver by hand.
        MedicineDictionaryActivity dictionary = Robolectric.buildActivity(MedicineDictionaryActivity.class, toPick).setup().get();
        ListView drugs = ((PullToRefreshListView) dictionary.findViewById(R.id.ptrListView)).getRefreshableView();
        // The pull-to-refresh list wraps its adapter with header and footer views, so the wrapped
        // adapter is used to count only drug rows and to index them from zero.
        ListAdapter rows = ((HeaderViewListAdapter) drugs.getAdapter()).getWrappedAdapter();
        VolleyWait.until(() -> rows.getCount() == 3);
        rows.getView(0, null, drugs).performClick();
        DrugsDialog dialog = (DrugsDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.value)).setText(dose);
        dialog.getBtn_choice2().performClick();
        return shadowOf(dictionary).getResultIntent();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
