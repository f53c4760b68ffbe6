/*
 * Seeds a balance of 10 for the logged-in user, builds a DoctorBean from the seed doctor with id
 * 1, and opens the private-doctor pay screen for a charge of 200. Choosing the balance option and
 * confirming must show the shortfall toast. The stored balance must stay at 10 and the screen must
 * stay open.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.mine.wallet.activity.WalletFixtures;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Seed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The direct pay screen: paying a private-doctor service from the cloud balance is
 * refused when the balance does not cover it, and nothing is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPrivateDoctorTest {

    @Test
    public void balanceThatDoesNotCoverIsRefused() throws Exception {
        int user = LoggedIn.as("13800001017", "123456").getPersonIdNo();
        WalletFixtures.balance(user, 10);
        // Gson turns the seed JSON into the bean, so the doctor can be put in the intent as the
        // doctorBean extra.
        DoctorBean doctor = new Gson().fromJson(Seed.find("doctors", "doctorIdNo", 1), DoctorBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPrivateDoctor.class)
                .putExtra("serviceIdNo", "1").putExtra("doctorBean", doctor).putExtra("totalCharge", 200.0);
        PayPrivateDoctor pay = Robolectric.buildActivity(PayPrivateDoctor.class, intent).setup().get();
        pay.findViewById(R.id.rb_account_balance).performClick();
        pay.findViewById(R.id.btn_confirm).performClick();
        // Waiting for any toast covers a refusal shown at once as well as one shown after a
        // network reply.
        VolleyWait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("彩云余额不足", ShadowToast.getTextOfLatestToast());
        // 10 is below 200, so nothing may be taken, and any deduction would show up here.
        assertEquals(10, WalletFixtures.balanceOf(user), 0.001);
        assertFalse(pay.isFinishing());
    }
}
