/*
 * Logs a user in, seeds an order, opens the order web screen and checks the URL it loaded. It then
 * makes a pay call the way the page's bridge makes it, and checks how the WebView client handles
 * links. The payment check polls the store because the pay request completes only after the call
 * returns.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.webkit.WebView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web order centre: the order page is loaded with the user's token, and its pay
 * bridge asks the server for a WeChat payment of the order, which stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class NewProductOrderManagerTest {

    @Test
    public void loadsTheOrderPageAndPaysThroughTheBridge() throws Exception {
        int user = LoggedIn.as("13800001006", "123456").getPersonIdNo();
        // State 1 is the unpaid state, and the last assertion of this test expects it unchanged
        // after the pay request.
        int orderIdNo = MallOrders.order(user, 1, 299);
        NewProductOrderManager activity = Robolectric.buildActivity(NewProductOrderManager.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.web_product_order_manager)).getLastLoadedUrl();
        assertTrue(url, url.contains("#/mall/order") && url.contains("token="));

        // The bridge takes one JSON string: oid carries the order id as a string, pay carries the
        // amount, and type "wx" gives the payment kind.
        activity.gotoPay("{\"fnName\":\"payBack\",\"oid\":\"" + orderIdNo + "\",\"pay\":299,\"type\":\"wx\"}");
        VolleyWait.until(() -> !Store.where("payment", "orderIdNo", orderIdNo).isEmpty());
        JsonObject payment = Store.where("payment", "orderIdNo", orderIdNo).get(0);
        // Type "wx" is expected to be recorded as channel "weixin". The order then keeps state 1,
        // because only a payment request was made.
        assertEquals("weixin", payment.get("channel").getAsString());
        assertEquals(1, Store.get("productOrder", orderIdNo).get("currentStatus").getAsInt());
    }

    @Test
    public void theOrderPageIsHttpsAndAnOutsideLinkOpensInTheBrowser() throws Exception {
        LoggedIn.as("13800001006", "123456");
        NewProductOrderManager activity = Robolectric.buildActivity(NewProductOrderManager.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_product_order_manager);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        // The client's handler is called directly with an outside link, in place of a tap inside
        // the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/help");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/help", browser.getDataString());
    }
}
