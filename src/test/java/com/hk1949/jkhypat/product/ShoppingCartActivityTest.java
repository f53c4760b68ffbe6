/*
 * Each test seeds cart rows in the store, opens the cart and waits for the server data to arrive.
 * It then works on row views built straight from the expandable adapter. After each quantity tap
 * the main looper is idled for one second, and the test waits for the saved quantity or the new
 * total.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.ShoppingCartResBean;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart: rows grouped by provider, the total of the chosen rows at deal prices, a
 * quantity change, and checkout with the chosen rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    @Test
    public void totalFollowsQuantityAndCheckoutTakesChosenRows() throws Exception {
        int user = LoggedIn.as("13800001003", "123456").getPersonIdNo();
        MallFixtures.cartRow(user, 1, 1, true);   // 299 (promotion), own shop
        MallFixtures.cartRow(user, 2, 1, false);  // 259, another provider, not chosen
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        TextView total = (TextView) activity.findViewById(R.id.tv_total_cost);
        ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.ptr_exlistview)).getRefreshableView();
        // Only the chosen row counts, so the total is 299.00 and not 299 plus 259.
        VolleyWait.until(() -> "299.00".equals(total.getText().toString()));
        // There are two groups because the two products come from different providers.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        TextView first = (TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.tv_price);
        assertEquals("¥299.00", first.getText().toString());
        // A fresh child view is built for the click, and its add button acts on group 0, row 0.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.add).performClick();
        // Advancing the clock by a second lets any delayed quantity save that the tap scheduled
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 299 times the new quantity of 2 gives 598.00.
        VolleyWait.until(() -> "598.00".equals(total.getText().toString()));

        activity.findViewById(R.id.btn_pay).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        ShoppingCartResBean chosen = (ShoppingCartResBean) order.getSerializableExtra("datas");
        // Only the chosen row goes to checkout, and it carries the changed quantity of 2.
        assertEquals(1, chosen.getProductCartList().size());
        assertEquals(2, chosen.getProductCartList().get(0).getBuyNumber());
    }

    @Test
    public void quantitiesChangedOnTwoRowsWithinASecondAreBothSaved() throws Exception {
        int user = LoggedIn.as("13800001020", "123456").getPersonIdNo();
        int first = MallFixtures.cartRow(user, 1, 1, true);
        int second = MallFixtures.cartRow(user, 2, 1, true);
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.ptr_exlistview)).getRefreshableView();
        VolleyWait.until(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        // Both taps happen before the clock moves, so the two rows have pending changes within the
        // same second.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.add).performClick();
        list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both rows must reach quantity 2, so the save for the second row must not drop the one
        // queued for the first.
        VolleyWait.until(() -> Store.get("productCart", second).get("buyNumber").getAsInt() == 2);
        VolleyWait.until(() -> Store.get("productCart", first).get("buyNumber").getAsInt() == 2);
    }
}
