/*
 * Creates a mall order of 299 for the logged-in user and opens the pay screen with the type, the
 * order id as a String and the total as a double. It then clicks the UnionPay option. Once the
 * screen has started the payment activity for a result, the test builds that activity itself and
 * hands its result code and intent back to the pay screen. The pay screen must then start the
 * pay-failed screen while the stored order keeps status 1. Finally the failed screen is built from
 * that intent and its order button is checked.
 */
package com.hk1949.jkhypat.pay;

import android.app.Activity;
import android.content.Intent;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.product.MallOrders;
import com.hk1949.jkhypat.product.NewProductOrderManager;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The common pay screen: paying an order through UnionPay, which answers unpaid here,
 * leads to the pay-failed screen, the order stays unpaid, and the failed screen leads to the order
 * centre.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonPayActivityTest {

    @Test
    public void unpaidUnionPayLeadsToPayFailed() throws Exception {
        int user = LoggedIn.as("13800001005", "123456").getPersonIdNo();
        int orderIdNo = MallOrders.order(user, 1, 299);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPayActivity.class)
                .putExtra("type", 1).putExtra("orderIdNo", String.valueOf(orderIdNo)).putExtra("finalTotalPrice", 299.0);
        CommonPayActivity pay = Robolectric.buildActivity(CommonPayActivity.class, intent).setup().get();

        pay.findViewById(R.id.lay_yinlianpay).performClick();
        ShadowActivity shadow = shadowOf(pay);
        // The payment activity is only started after a network reply, hence the wait. peek leaves
        // the queued entry in place for the get that follows.
        VolleyWait.until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult unionPay = shadow.getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), unionPay.intent.getComponent().getClassName());
        // Building the payment activity under Robolectric yields whatever result it sets on
        // creation. Its code and intent are then fed back to the pay screen as a result.
        Activity sdk = Robolectric.buildActivity(PayActivity.class, unionPay.intent).setup().get();
        shadow.receiveResult(unionPay.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());

        Intent failed = shadow.getNextStartedActivity();
        assertEquals(PayFailedActivity.class.getName(), failed.getComponent().getClassName());
        // The stored order must still have currentStatus 1 after the failed payment.
        assertEquals(1, Store.get("productOrder", orderIdNo).get("currentStatus").getAsInt());

        // The failed screen is built from the exact intent the pay screen started, so it receives
        // the same extras.
        PayFailedActivity failedScreen = Robolectric.buildActivity(PayFailedActivity.class, failed).setup().get();
        failedScreen.findViewById(R.id.btnOrder).performClick();
        // The order button must lead to NewProductOrderManager.
        assertEquals(NewProductOrderManager.class.getName(), shadowOf(failedScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
