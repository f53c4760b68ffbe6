/*
 * Opens the points screen from the mine tab after two point records have been credited on the fake
 * server. It waits until both the total and the record list have loaded. It then checks the total
 * of the two credits, the number of records, and that the later record comes first.
 */
package com.hk1949.jkhypat.mine.integral.ui.activity;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.MineApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The points total and the point records, opened from the "mine" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MyIntegralActivityTest {

    @Test
    public void showsTheTotalAndTheRecordsNewestFirst() throws Exception {
        Person user = LoggedIn.as("13900000071", "secret71");
        // Credits 20 points and then 10 points, which the screen should total as 30.
        MineApi.credit(user.getPersonIdNo(), 1, 20, "每日签到");
        MineApi.credit(user.getPersonIdNo(), 2, 10, "完善资料");
        final MyIntegralActivity activity = Robolectric.buildActivity(MyIntegralActivity.class,
                MineTab.tap(R.id.layout_integral, MyIntegralActivity.class)).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
        // The total and the list load separately, so the test waits for both before asserting.
        VolleyWait.until(() -> "30".equals(((TextView) activity.findViewById(R.id.tv_point)).getText().toString())
                && records(list).getCount() > 0);
        assertEquals(2, records(list).getCount());
        // Row 0 shows the record credited second, so records are listed newest first.
        assertEquals("完善资料", ((TextView) records(list).getView(0, null, list).findViewById(R.id.tv_content)).getText().toString());
    }

    /** The list's own adapter, inside the one that carries the pull-to-refresh header and footer. */
    private static ListAdapter records(ListView list) {
        // Removes the wrapper that adds the header and footer, so positions and counts cover
        // records only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
