/*
 * Checks that a doctor with whom the user has a private service order shows on the home tab and
 * opens a chat. A logged-in user gets one order, inserted straight into the server store, that
 * embeds doctor 2's seed record and runs from now for one day. MainActivity is built, and the test
 * waits for the doctor list to show that single doctor. Clicking the row must start the chat
 * activity with the IM id derived from doctor id "2".
 */
package com.hk1949.jkhypat.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.easemob.HKEaseMobChatActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Seed;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab lists the doctors whose private service the user is in, and a doctor's
 * row opens the chat with him.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentDoctorsTest {

    /** an order in service, as the server holds it once it is paid */
    private static void signedDoctor(Person me, int doctorIdNo) {
        // The order is made both for and by the user, so both id fields hold the user's id.
        JsonObject order = new JsonObject();
        order.addProperty("personIdNo", me.getPersonIdNo());
        order.addProperty("serviceToPersonId", me.getPersonIdNo());
        order.addProperty("doctorIdNo", doctorIdNo);
        // The doctor's details are embedded in the order as they appear in the seed data.
        order.add("doctorInfo", Seed.find("doctors", "doctorIdNo", doctorIdNo));
        order.addProperty("currentStatus", 4);
        order.addProperty("serviceStartDate", System.currentTimeMillis());
        // 86,400,000 ms is one day, so the service period covers the whole test run.
        order.addProperty("serviceEndDate", System.currentTimeMillis() + 86400000L);
        Store.insert("privateDoctorOrder", "serviceIdNo", order);
    }

    @Test
    public void myDoctorOpensHisChat() throws Exception {
        Person me = LoggedIn.as("13800000361", "pass361");
        signedDoctor(me, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView doctors = (ListView) main.findViewById(R.id.listview_doctor);
        // The adapter may not exist until the list has loaded, so it is null-checked before the
        // count.
        VolleyWait.until(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 1);

        doctors.performItemClick(null, 0, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HKEaseMobChatActivity.class.getName(), chat.getComponent().getClassName());
        // key_chat_with holds doctor 2's id converted to its IM form.
        assertEquals(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor("2"), chat.getStringExtra("key_chat_with"));
    }
}
