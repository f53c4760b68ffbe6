/*
 * Starts MainActivity on the messages tab for a logged-in user and checks the first conversation
 * row and the chat intent its click produces. The row's item is compared with the first entry of
 * MessageFragment.getCustomerServices(), so the list and that static source must agree, and the
 * row's name must be "客服".
 */
package com.hk1949.jkhypat.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.easemob.HKEaseMobChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages tab: customer service heads the conversations, and its row opens the
 * customer-service chat that the order screens reach through getCustomerServices().
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void customerServiceRowOpensItsChat() throws Exception {
        LoggedIn.as("13800000341", "pass341");
        // key_launch_page 2 selects the messages tab at start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_launch_page", 2)).setup().get();
        // Runs the work posted while setting up the tab so the adapter is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView conversations = (ListView) main.findViewById(R.id.lv_messages);
        assertEquals(MessageFragment.getCustomerServices().get(0).getDoctorInfo(), conversations.getAdapter().getItem(0));
        assertEquals("客服", ((DoctorBean) conversations.getAdapter().getItem(0)).getPersonName());

        // With a null view and id 0, the list's item-click listener still runs for position 0.
        conversations.performItemClick(null, 0, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HKEaseMobChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must be flagged as customer service and aimed at the id convertor's
        // customer-service id.
        assertTrue(chat.getBooleanExtra("key_is_customer_service", false));
        assertEquals(IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(), chat.getStringExtra("key_chat_with"));
    }
}
