/*
 * The first test seeds an unpaid and a shipped order, filters by tab and cancels from a row. The
 * second posts an updated order bean on the EventBus and switches tabs. The third follows an order
 * info screen, built from a bean carrying transport data, to the tracking screen.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.ProductOrderBean;
import com.hk1949.jkhypat.product.ui.activity.OrderTransportActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native order list: the tabs filter by state, cancelling an unpaid order closes it
 * on the server, which takes it off the unpaid tab, and a shipped order's detail shows its tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductOrderManagerTest {

    /**
     * The list's adapter counts header and footer rows too, so these are taken off. For example,
     * two orders plus one header row give 2, not 3.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void tabsFilterAndCancelClosesTheOrder() throws Exception {
        int user = LoggedIn.as("13800001015", "123456").getPersonIdNo();
        int unpaid = MallOrders.order(user, 1, 299);
        // State 3 is the shipped state, the same state the tracking test gives its order.
        MallOrders.order(user, 3, 89);
        ProductOrderManager activity = Robolectric.buildActivity(ProductOrderManager.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_order_list)).getRefreshableView();
        // The default tab shows every state, so both orders appear.
        VolleyWait.until(() -> list.getAdapter() != null && count(list) == 2);

        activity.findViewById(R.id.tv_nonpay).performClick();
        assertEquals(1, count(list));
        // The row is built directly at the first data position with no view to reuse, so its
        // buttons can be clicked without laying out the list.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("电子血压计", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.tv_cancel).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        // A cancelled order gets state 9 on the server, and the list then reloads to an empty
        // unpaid tab.
        VolleyWait.until(() -> Store.get("productOrder", unpaid).get("currentStatus").getAsInt() == 9);
        VolleyWait.until(() -> count(list) == 0);
    }

    @Test
    public void anEvaluatedOrderStaysEvaluatedAfterSwitchingTabs() throws Exception {
        int user = LoggedIn.as("13800001021", "123456").getPersonIdNo();
        ProductOrderBean order = new Gson().fromJson(Store.get("productOrder", MallOrders.order(user, 4, 299)), ProductOrderBean.class);
        ProductOrderManager activity = Robolectric.buildActivity(ProductOrderManager.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_order_list)).getRefreshableView();
        VolleyWait.until(() -> list.getAdapter() != null && count(list) == 1);

        order.setCurrentStatus(6); // what the evaluate screen posts once the appraisal is saved
        // The activity is expected to take the posted bean from the default bus and update its own
        // copy of the order.
        EventBus.getDefault().post(order);
        activity.findViewById(R.id.tv_nonpay).performClick();
        activity.findViewById(R.id.tv_all).performClick();
        // After the tab switches the row still reports 6. This shows the update reached the data
        // the tabs are built from, not only the visible rows.
        assertEquals(6, ((ProductOrderBean) list.getAdapter().getItem(list.getHeaderViewsCount())).getCurrentStatus());
    }

    @Test
    public void shippedOrderShowsItsTracking() throws Exception {
        int user = LoggedIn.as("13800001019", "123456").getPersonIdNo();
        JsonObject order = Store.get("productOrder", MallOrders.order(user, 3, 299));
        JsonObject transport = new JsonObject();
        transport.addProperty("transportCompany", "shunfeng");
        transport.addProperty("transportInvoiceNo", "SF1000000001");
        // The transport data goes into the bean handed to the info screen through its "bean"
        // extra.
        order.add("productOrderTransport", transport);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductOrderInfoActivity.class)
                .putExtra("bean", new Gson().fromJson(order, ProductOrderBean.class));
        ProductOrderInfoActivity info = Robolectric.buildActivity(ProductOrderInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.btn_transport).performClick();
        VolleyWait.until(() -> shadowOf(info).peekNextStartedActivity() != null);

        OrderTransportActivity tracking = Robolectric.buildActivity(OrderTransportActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The company code "shunfeng" is expected to appear under its display name, with three
        // tracking entries in the list.
        assertEquals("顺丰速运", ((TextView) tracking.findViewById(R.id.tv_source)).getText().toString());
        assertEquals(3, ((ListView) tracking.findViewById(R.id.lv_transport)).getAdapter().getCount());
    }
}
