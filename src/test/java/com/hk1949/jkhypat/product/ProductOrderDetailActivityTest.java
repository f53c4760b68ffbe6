/*
 * The first test builds a cart response by hand, passes it as the "datas" extra, waits for the
 * default address to load, submits the order and checks the pay intent and the stored order. The
 * second test fills the bonus picker with eight copies of a seeded bonus and picks the first one.
 * It then scrolls so that bonus's row is recycled, taps it again, and reads what back press
 * returns.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.ShoppingCartResBean;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.product.ui.activity.SelectBonusActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Seed;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Confirming the order: the default address is filled in, the order is created on the
 * server with the price computed from the catalogue, unpaid, and the pay screen opens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductOrderDetailActivityTest {

    @Test
    public void submittedOrderIsPricedAndWaitsForPayment() throws Exception {
        int user = LoggedIn.as("13800001004", "123456").getPersonIdNo();
        // The consignee wait below depends on this default address.
        MallFixtures.address(user);
        JsonObject row = new JsonObject();
        // The cart row is both stored and described in the extra, with the same stock id "S6" and
        // quantity 2 in each.
        row.addProperty("cartIdNo", MallFixtures.cartRow(user, 6, 2, true));
        row.addProperty("stockIdNo", "S6");
        row.addProperty("buyNumber", 2);
        row.addProperty("isChosen", true);
        row.add("productInfo", MallFixtures.productJson(6));
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject cart = new JsonObject();
        cart.add("productCartList", rows);
        // 536 is product 6's price of 268 times two, with postage kept in its own field.
        cart.addProperty("finalTotalPrice", 536.0);
        cart.addProperty("finalPostage", 12.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductOrderDetailActivity.class)
                .putExtra("datas", new Gson().fromJson(cart, ShoppingCartResBean.class));

        ProductOrderDetailActivity activity = Robolectric.buildActivity(ProductOrderDetailActivity.class, intent).setup().get();
        TextView consignee = (TextView) activity.findViewById(R.id.tv_person_name);
        VolleyWait.until(() -> consignee.getText().toString().contains("王芳"));
        activity.findViewById(R.id.btn_pay).performClick();
        ShadowActivity shadow = shadowOf(activity);
        VolleyWait.until(() -> shadow.peekNextStartedActivity() != null);

        Intent pay = shadow.getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(548.0, pay.getDoubleExtra("finalTotalPrice", 0), 0.001); // 268 x 2 + 12 postage
        // The order id comes back as a string extra and is parsed to look up the stored order.
        JsonObject order = Store.get("productOrder", Integer.parseInt(pay.getStringExtra("orderIdNo")));
        assertNotNull(order);
        // State 1 is unpaid: submitting creates the order but does not pay it.
        assertEquals(1, order.get("currentStatus").getAsInt());
        assertEquals(user, order.get("personIdNo").getAsInt());
    }

    @Test
    public void aBonusPickedBeforeScrollingIsDroppedByTheNextTap() throws Exception {
        int user = LoggedIn.as("13800001025", "123456").getPersonIdNo();
        for (int i = 0; i < 8; i++) {
            // Each pass sets this user on the seed bonus before inserting it, so all eight bonuses
            // belong to the logged-in user.
            JsonObject bonus = Seed.find("bonuses", "bonusName", "商城优惠券");
            bonus.addProperty("personIdNo", user);
            Store.insert("bonus", "bonusIdNo", bonus);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBonusActivity.class)
                .putExtra("proList", "[{\"productIdNo\":6,\"buyNum\":2}]");
        SelectBonusActivity select = Robolectric.buildActivity(SelectBonusActivity.class, intent).setup().get();
        ListView bonuses = (ListView) select.findViewById(R.id.bonus);
        VolleyWait.until(() -> bonuses.getCount() == 10);
        // The first tap picks the bonus at position 0.
        bonuses.performItemClick(bonuses.getChildAt(0), 0, 0);
        // scrolled to the end and back, the first bonus gets a recycled row
        bonuses.setSelection(9);
        // Idling lets the list lay out after each jump, so on the way back position 0 is drawn on
        // a reused row view.
        shadowOf(Looper.getMainLooper()).idle();
        bonuses.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View picked = bonuses.getChildAt(0);
        // The pick survives recycling, because the reused row still shows the select mark.
        assertEquals(View.VISIBLE, picked.findViewById(R.id.status_select).getVisibility());
        // A second tap on the picked bonus takes the pick away.
        bonuses.performItemClick(picked, 0, 0);
        select.onBackPressed();
        // The -1 defaults make a missing extra fail the test. A count of 0 and a total of 0.0
        // confirm that nothing stays picked.
        assertEquals(0, shadowOf(select).getResultIntent().getIntExtra("bonusNum", -1));
        assertEquals(0.0, shadowOf(select).getResultIntent().getDoubleExtra("bonusTotalPrice", -1), 0.001);
    }
}
