package com.hk1949.jkhypat.product;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The native order list (job 105): the tabs filter by state, and cancelling an unpaid order
 * closes it on the server, which takes it off the unpaid tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductOrderManagerTest {

    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void tabsFilterAndCancelClosesTheOrder() throws Exception {
        int user = LoggedIn.as("13800001015", "123456").getPersonIdNo();
        int unpaid = MallOrders.order(user, 1, 299);
        MallOrders.order(user, 3, 89);
        ProductOrderManager activity = Robolectric.buildActivity(ProductOrderManager.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_order_list)).getRefreshableView();
        VolleyWait.until(() -> list.getAdapter() != null && count(list) == 2);

        activity.findViewById(R.id.tv_nonpay).performClick();
        assertEquals(1, count(list));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("电子血压计", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.tv_cancel).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        VolleyWait.until(() -> Store.get("productOrder", unpaid).get("currentStatus").getAsInt() == 9);
        VolleyWait.until(() -> count(list) == 0);
    }
}
