package com.hk1949.jkhypat.doctor;

import android.content.Intent;

import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.pay.CommonPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Buy a private-doctor service: two months of a 300-yuan monthly service make an order
 * of 600 yuan left to pay, and the pay screen opens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateDoctorOrderDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        LoggedIn.as("13800001105", "123456");
    }

    @Test
    public void orderForTwoMonthsOpensThePayScreenWithItsPrice() {
        Intent pay = DoctorFixtures.placeOrder(DoctorFixtures.doctor(1));
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(600.0, pay.getDoubleExtra("finalTotalPrice", 0), 0.001);
        assertEquals(3, pay.getIntExtra("type", 0));
        assertTrue(Integer.parseInt(pay.getStringExtra("orderIdNo")) > 0);
    }
}
