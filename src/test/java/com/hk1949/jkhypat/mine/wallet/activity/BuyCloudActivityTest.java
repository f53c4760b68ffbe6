/*
 * Covers the cloud purchase screen. The per-cloud price is loaded from the server first. A count
 * of 5 then becomes an order, and the common pay screen opens with the server's total and the hint
 * flag, while the balance stays at zero because nothing has been paid. The tests also check that a
 * lone "." is refused with a toast and does not crash the screen, and that the reduce button steps
 * down from the count that was typed.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying clouds: the purchase is an order priced by the server, paid on the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCloudActivityTest {

    @Test
    public void purchaseOpensThePayScreenWithTheServersCharge() throws Exception {
        int user = LoggedIn.as("13800001008", "123456").getPersonIdNo();
        BuyCloudActivity activity = Robolectric.buildActivity(BuyCloudActivity.class).setup().get();
        TextView price = (TextView) activity.findViewById(R.id.tv_per_cloud_price);
        // The price text stays empty until the server has answered, and buying before that would
        // have no price.
        VolleyWait.until(() -> price.getText().length() > 0);

        ((EditText) activity.findViewById(R.id.et_count)).setText("5");
        activity.findViewById(R.id.btn_buy).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // peek waits without taking the intent, which the next line then removes.
        VolleyWait.until(() -> shadow.peekNextStartedActivity() != null);
        Intent pay = shadow.getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        // Five clouds are charged 5.0 on the pay screen.
        assertEquals(5.0, pay.getDoubleExtra("finalTotalPrice", 0), 0.001);
        assertTrue(pay.getBooleanExtra("hint", false));
        // Opening the pay screen does not credit any clouds, so the balance stays 0.
        assertEquals(0, WalletFixtures.balanceOf(user), 0.001); // unpaid: no clouds yet
    }

    @Test
    public void aLoneDecimalPointIsRefusedWithoutACrash() throws Exception {
        LoggedIn.as("13800001008", "123456");
        BuyCloudActivity activity = Robolectric.buildActivity(BuyCloudActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_count)).setText(".");
        activity.findViewById(R.id.btn_buy).performClick();
        VolleyWait.until(() -> "请输入彩云数量".equals(ShadowToast.getTextOfLatestToast()));
        // No screen is started for a refused count.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reduceStartsFromTheTypedCount() throws Exception {
        LoggedIn.as("13800001008", "123456");
        BuyCloudActivity activity = Robolectric.buildActivity(BuyCloudActivity.class).setup().get();
        EditText count = (EditText) activity.findViewById(R.id.et_count);
        count.setText("5");
        activity.findViewById(R.id.tv_reduce).performClick();
        // Reduce subtracts one from the typed 5 and shows the result with two decimals, "4.00".
        assertEquals("4.00", count.getText().toString());
    }
}
