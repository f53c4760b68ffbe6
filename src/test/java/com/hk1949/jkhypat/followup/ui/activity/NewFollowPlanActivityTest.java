/*
 * Checks that a follow-up plan message in chat opens the plan screen and that the screen loads the
 * plan's visits by id. A logged-in user starts a chat with doctor 1, and the chat activity is
 * built from the intent that starting the chat produced. A received text message carrying a JSON
 * body of type 9 is clicked through the chat fragment. The plan screen is then built from the
 * intent the click produced and checked for its title, visit count and second visit.
 */
package com.hk1949.jkhypat.followup.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.followup.data.model.FollowUpDetailBean;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.im.easemob.FreshChat;
import com.hk1949.jkhypat.im.easemob.HKEaseMobChatActivity;
import com.hk1949.jkhypat.im.easemob.HKEaseMobChatFragment;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A follow-up plan a doctor sends in chat opens, on a tap, the plan screen, which loads
 * the plan's visits by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFollowPlanActivityTest {

    @Test
    public void planMessageInChatOpensThePlanWithItsVisits() throws Exception {
        FreshChat.start();
        Application app = RuntimeEnvironment.getApplication();
        LoggedIn.as("13800001201", "123456");
        ChatPerson doctor = new ChatPerson();
        doctor.setNickname("王建国");
        doctor.setPersonId("1");
        // The IM chat id is derived from the doctor's id "1" by the app's id converter; the
        // incoming message must come from this id.
        String chatId = IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor("1");
        IMFactoryProxy.getInstance().getIMProxy(app).startTextSingleChat(chatId, doctor, true);
        // Building the chat activity from the started intent is what makes
        // HKEaseMobChatFragment.getInstance usable below.
        Robolectric.buildActivity(HKEaseMobChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        EMMessage plan = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        plan.setFrom(chatId);
        // The message's data carries a title and content "1"; the content becomes the plan's
        // followupId, as checked below.
        plan.addBody(new EMTextMessageBody("{\"type\":9,\"data\":{\"title\":\"高血压随访方案\",\"content\":\"1\"}}"));
        // A true return means the chat handled the bubble click itself.
        assertTrue(HKEaseMobChatFragment.getInstance().onMessageBubbleClick(plan));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewFollowPlanActivity.class.getName(), opened.getComponent().getClassName());
        // The plan travels as a serialized FollowUpDetailBean under key_service_plan.
        assertEquals("1", ((FollowUpDetailBean) opened.getSerializableExtra("key_service_plan")).getFollowupId());

        NewFollowPlanActivity screen = Robolectric.buildActivity(NewFollowPlanActivity.class, opened).setup().get();
        final ListView visits = (ListView) screen.findViewById(R.id.lv_plan);
        // The screen loads three visits for plan 1 from the server.
        VolleyWait.until(() -> visits.getAdapter().getCount() == 3);
        assertEquals("高血压随访方案", ((TextView) screen.findViewById(R.id.tv_plan_name)).getText().toString());
        FollowUpDetailBean.DetailsBean second = (FollowUpDetailBean.DetailsBean) visits.getAdapter().getItem(1);
        // The day label is read from a view the adapter renders for row 1, the same row as the
        // bean checked below.
        TextView day = (TextView) visits.getAdapter().getView(1, null, visits).findViewById(R.id.tv_plan_day);
        assertEquals("2周", day.getText().toString());
        assertEquals("评估血压控制效果，调整生活方式。", second.getContent());
    }
}
