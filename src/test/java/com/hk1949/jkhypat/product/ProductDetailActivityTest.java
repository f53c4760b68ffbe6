/*
 * Opens the detail screen with catalogue product 1 passed as the "bean" extra. It checks the price
 * label, raises the quantity once and buys, then waits for the cart row the server stores and
 * follows the cart link.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product detail: the deal price, adding the chosen quantity to the cart, and the
 * cart it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Test
    public void addsTheQuantityToTheCart() throws Exception {
        int user = LoggedIn.as("13800001002", "123456").getPersonIdNo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("bean", MallFixtures.product(1));
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Product 1 has a promotion price of 299, and the label shows it to two decimals.
        assertEquals("299.00", ((TextView) activity.findViewById(R.id.tv_now_price)).getText().toString());

        // The quantity starts at 1, so one tap on add makes it 2.
        activity.findViewById(R.id.add).performClick();
        activity.findViewById(R.id.btn_buy).performClick();
        // The cart row appears only once the add request has reached the store, so the test polls
        // for it.
        VolleyWait.until(() -> !Store.where("productCart", "personIdNo", user).isEmpty());
        List<JsonObject> cart = Store.where("productCart", "personIdNo", user);
        assertEquals(1, cart.get(0).get("productIdNo").getAsInt());
        assertEquals(2, cart.get(0).get("buyNumber").getAsInt());

        activity.findViewById(R.id.shoppingCart).performClick();
        // Only the started intent's target is checked; the cart screen itself is not built.
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
