/*
 * Robolectric test of the private-doctor order list: an order placed through DoctorFixtures is
 * listed as waiting for payment, stays listed on the unpaid tab, and drops off it once cancelled,
 * while the all tab still shows it as cancelled. Rows are reached by adapter position after the
 * list's header views.
 */
package com.hk1949.jkhypat.doctor;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Private-doctor orders: the user's order waits for payment, shows under "待支付", and
 * cancelling it moves it to cancelled, off that tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateDoctorOrderManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        LoggedIn.as("13800001104", "123456");
    }

    /**
     * The list's own adapter counts header views, so data row position is moved past them.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Subtracts header and footer views so only orders are counted; with no adapter yet the
        // count is 0.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void unpaidOrderIsListedAndCancelled() {
        // The order is placed first, so the list has something to show once it loads.
        DoctorFixtures.placeOrder(DoctorFixtures.doctor(3));
        PrivateDoctorOrderManagerActivity activity = Robolectric.buildActivity(PrivateDoctorOrderManagerActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_order_list)).getRefreshableView();
        VolleyWait.until(() -> count(list) == 1);
        View order = row(list, 0);
        assertEquals("待支付", ((TextView) order.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("张伟", ((TextView) order.findViewById(R.id.tv_name)).getText().toString());

        activity.findViewById(R.id.tv_nonpay).performClick();
        // The unpaid tab still counts the order, as it is unpaid, without waiting for a reload.
        assertEquals(1, count(list));
        // The cancel link sits on the row view built before the tab switch.
        order.findViewById(R.id.tv_cancel).performClick();
        VolleyWait.until(() -> count(list) == 0);
        activity.findViewById(R.id.tv_all).performClick();
        // The all tab lists the cancelled order at position 0 with status "已取消".
        assertEquals("已取消", ((TextView) row(list, 0).findViewById(R.id.tv_status)).getText().toString());
    }
}
