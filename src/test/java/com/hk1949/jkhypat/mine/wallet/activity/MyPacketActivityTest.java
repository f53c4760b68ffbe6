/*
 * Logs in a user, opens the red-packet screen and waits for the unused counter. It then marks the
 * user's mall coupon used directly in the Store and opens a fresh activity to check all three
 * counters, the rows per tab and each card's status icon. The rows helper counts every adapter
 * row. statusIcon gives the drawable resource a card shows, or 0 when its icon is not visible. The
 * first activity had already loaded its lists before the Store change, so a second one is built to
 * load the changed data.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Red packets and the coupon states they rest on: unused within its dates is
 * available, past its end date is expired whatever its status, used is used; each tab lists its
 * own, and the card shows the state.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPacketActivityTest {

    private static int rows(ListView list) {
        return list.getAdapter().getCount();
    }

    /**
     * Builds the row view at the given position and reads, through Robolectric's shadow, which
     * resource the icon's drawable was created from. A hidden icon yields 0, which the test
     * expects for an available packet.
     */
    private static int statusIcon(ListView list, int position) {
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.status_icon);
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void tabsSplitAvailableExpiredAndUsed() throws Exception {
        int user = LoggedIn.as("13800001014", "123456").getPersonIdNo();
        MyPacketActivity activity = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
        TextView unused = (TextView) activity.findViewById(R.id.tvUnUsed);
        // The view with id swipeRefreshLayout is cast straight to ListView, so on this screen that
        // id names the list itself.
        ListView list = (ListView) activity.findViewById(R.id.swipeRefreshLayout);
        // the welcome packet: two available (everywhere, mall), one expired; the exam-only one is
        // not listed here
        VolleyWait.until(() -> unused.getText().toString().equals("未使用(2)"));
        assertEquals(2, rows(list));
        assertEquals(0, statusIcon(list, 0));

        // The test relies on Store.where returning the stored objects. Setting currentStatus to
        // the string 1 on them therefore changes what the next load reads.
        for (JsonObject bonus : Store.where("bonus", "personIdNo", user)) {
            if ("商城优惠券".equals(bonus.get("bonusTitle").getAsString())) {
                bonus.addProperty("currentStatus", "1");
            }
        }
        MyPacketActivity again = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
        TextView used = (TextView) again.findViewById(R.id.tvUsed);
        // The used counter reaching 1 shows that the second load has finished, so the other
        // counters can be read without a further wait.
        VolleyWait.until(() -> used.getText().toString().equals("已使用(1)"));
        ListView list2 = (ListView) again.findViewById(R.id.swipeRefreshLayout);
        assertEquals("未使用(1)", ((TextView) again.findViewById(R.id.tvUnUsed)).getText().toString());
        assertEquals("已过期(1)", ((TextView) again.findViewById(R.id.tvOverDue)).getText().toString());
        // The list is read straight after each tab click with no wait, so a tab switch must refill
        // list2 at once.
        again.findViewById(R.id.tvOverDue).performClick();
        assertEquals(1, rows(list2));
        assertEquals(R.drawable.bonus_status_out_of_date, statusIcon(list2, 0));
        again.findViewById(R.id.tvUsed).performClick();
        // Only one bonus was marked used, so position 0 on the used tab is that coupon.
        assertEquals(R.drawable.bonus_status_used, statusIcon(list2, 0));
    }
}
