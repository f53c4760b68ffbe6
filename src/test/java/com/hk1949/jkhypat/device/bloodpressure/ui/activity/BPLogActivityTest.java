/*
 * Saves two readings and opens the history from the dashboard's log icon. It checks the row count
 * and that the newest reading is on top. It then deletes the top row through its confirmation
 * dialog and checks both the list and the stored readings.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history lists the member's readings newest first; a reading is deleted from its row.
 */
@RunWith(RobolectricTestRunner.class)
public class BPLogActivityTest {

    @Test
    public void listsTheReadingsAndDeletesOne() throws Exception {
        int me = LoggedIn.as("13900000505", "secret505").getPersonIdNo();
        // Measured 60 and 2 minutes ago, so 133/88 is the newer reading and must be row 0.
        BPHome.saved(me, 121, 79, 66, 60);
        BPHome.saved(me, 133, 88, 72, 2);
        BloodPressureActivity dashboard = BPHome.open();
        dashboard.findViewById(R.id.iv_bp_log).performClick();
        BPLogActivity log = Robolectric.buildActivity(BPLogActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Runs queued main-thread work so that the rows are in place before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ((PullToRefreshListView) log.findViewById(R.id.ptrListView)).getRefreshableView();
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is read to count
        // only the reading rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        // With no recycled view, getView builds a fresh row for position 0, and the delete click
        // below acts on that row.
        View newest = rows.getView(0, null, list);
        assertEquals("133", ((TextView) newest.findViewById(R.id.tvSBP)).getText().toString());

        newest.findViewById(R.id.tvDelete).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice1().performClick();
        // The delete is confirmed with the dialog's first button, and idling lets the list
        // refresh. Afterwards only the 121 reading remains, both in the list and in storage.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getCount());
        assertEquals(121, BloodPressureDBManager.getInstance().queryAll(me).get(0).getSbp());
    }
}
