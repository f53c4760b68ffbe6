/*
 * Gives the user a balance of 120 through WalletFixtures, opens the wallet screen and waits until
 * the count text is filled, then checks its format. It then clicks the buy, redeem and record
 * controls in turn. After each click it checks which activity was started.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.recharge.activity.RechargeActivity;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud wallet: the balance, and the ways to buy, redeem and see the records.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    @Test
    public void showsTheBalanceAndLeadsOn() throws Exception {
        int user = LoggedIn.as("13800001007", "123456").getPersonIdNo();
        WalletFixtures.balance(user, 120);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView count = (TextView) wallet.findViewById(R.id.tv_count);
        // Any non-empty text counts as the balance having arrived from the network.
        VolleyWait.until(() -> count.getText().length() > 0);
        // A balance of 120 shows as 共120.00朵, with two decimals.
        assertEquals("共120.00朵", count.getText().toString());

        wallet.findViewById(R.id.btn_buy).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue. Each later check
        // therefore sees only the activity started by its own click.
        assertEquals(BuyCloudActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.btn_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        // lay_right_text is the control that opens the record list.
        wallet.findViewById(R.id.lay_right_text).performClick();
        assertEquals(MyCloudDetailActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
