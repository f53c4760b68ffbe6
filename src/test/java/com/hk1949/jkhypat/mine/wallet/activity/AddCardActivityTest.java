/*
 * Walks through adding a bank card and then recharging. Each of the three card screens is built
 * from the intent the one before it started, so the test moves forward only by real navigation.
 * The recharge screen then creates an order on the server and opens the common pay screen with the
 * order's total.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a bank card, then recharging: card number, holder, code, and the recharge of
 * clouds, which is an order paid on the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardActivityTest {

    /**
     * Removes and returns the last activity started by the given screen.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void threeStepsLeadToTheRecharge() throws Exception {
        LoggedIn.as("13800001018", "123456");
        AddCardActivity card = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // With no card number entered, next shows a toast instead of moving on.
        card.findViewById(R.id.btn_next).performClick();
        assertEquals("请填写您的卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.et_card_no)).setText("6222020000000000");
        card.findViewById(R.id.btn_next).performClick();

        CardInfoActivity holder = Robolectric.buildActivity(CardInfoActivity.class, next(card)).setup().get();
        ((EditText) holder.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) holder.findViewById(R.id.et_id)).setText("330106199001010000");
        holder.findViewById(R.id.btn_next).performClick();

        AddCardThreeActivity code = Robolectric.buildActivity(AddCardThreeActivity.class, next(holder)).setup().get();
        ((EditText) code.findViewById(R.id.et_code)).setText("123456");
        code.findViewById(R.id.btn_next).performClick();

        // The code step leads on to the recharge screen.
        ReChargeActivity recharge = Robolectric.buildActivity(ReChargeActivity.class, next(code)).setup().get();
        // tv_add raises the amount before paying.
        recharge.findViewById(R.id.tv_add).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        ShadowActivity shadow = shadowOf(recharge);
        // peek is used while waiting because it does not remove the intent, so the next line can
        // still take it.
        VolleyWait.until(() -> shadow.peekNextStartedActivity() != null);
        Intent pay = shadow.getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives 2.0 as finalTotalPrice.
        assertEquals(2.0, pay.getDoubleExtra("finalTotalPrice", 0), 0.001);
    }
}
