/*
 * Exercises the chat layer through IMFactoryProxy. Starting a chat or call records an Intent on
 * the application, which the test turns into the activity. Messages are injected with
 * chatManager().deliverMessages as if received. Their effects are then read back from the
 * conversation, the chat rows, local broadcasts, the notification manager and MessageQuery. Tests
 * that build the chat activity take it through pause, stop and destroy before ending.
 */
package com.hk1949.jkhypat.im.easemob;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.im.IDConvertor;
import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.MessageQuery;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat with a doctor, incoming messages and their notifications and the unread
 * counts of the messages tab, through IMFactoryProxy and the in-process chat service.
 */
@RunWith(RobolectricTestRunner.class)
public class IMEaseMobImplTest {

    private Application app;
    private Person user;

    @Before
    public void setUp() throws Exception {
        // Order matters: FreshChat.start runs before LoggedIn.as, so the login acts on the rebuilt
        // chat singletons and the new event bus rather than on those left by an earlier test.
        FreshChat.start();
        app = RuntimeEnvironment.getApplication();
        user = LoggedIn.as("13800001101", "123456");
    }

    /**
     * Builds a received text message from the given chat id. The text is the raw body, which the
     * app reads as JSON with type and data fields; type 0 is a plain message.
     */
    private static EMMessage fromDoctor(String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new EMTextMessageBody(text));
        return message;
    }

    /**
     * Depth-first search of the view tree that returns the first view of the given type. When text
     * is given, the view's text must also match exactly, and the view is cast to TextView for
     * that, so text may only be passed for TextView types such as Button.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((android.widget.TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing in the subtree matches, and the callers then fail on the null.
        return null;
    }

    @Test
    public void textChatWithDoctorSendsThroughTheChatServiceAndReadsReplies() throws Exception {
        // After login the chat client's user is person_ plus the person id.
        assertEquals("person_" + user.getPersonIdNo(), EMClient.getInstance().getCurrentUser());
        ChatPerson doctor = new ChatPerson();
        doctor.setNickname("王建国");
        doctor.setPersonId("1");
        // A doctor's chat id is doctor_ plus the doctor id, so "1" gives doctor_1; the
        // conversation is later looked up by that id.
        String chatId = IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor("1");
        IMFactoryProxy.getInstance().getIMProxy(app).startTextSingleChat(chatId, doctor, true);
        // The Intent is started on the application rather than an activity, so it is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HKEaseMobChatActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<HKEaseMobChatActivity> controller = Robolectric.buildActivity(HKEaseMobChatActivity.class, intent).setup();
        // The chat view is taken from HKEaseMobChatFragment.getInstance() once setup has run.
        View chat = HKEaseMobChatFragment.getInstance().getView();
        find(chat, EditText.class, null).setText("请问血压偏高怎么办");
        // The send button is found by its label, using the text match of find.
        find(chat, Button.class, "发送").performClick();

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        EMMessage sent = conversation.getLastMessage();
        assertEquals("person_" + user.getPersonIdNo(), sent.getFrom());
        // The sent text body is JSON: type 0 with the typed words under data, while the sender's
        // name travels as the nickname attribute.
        JSONObject body = new JSONObject(((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(0, body.getInt("type"));
        assertEquals("请问血压偏高怎么办", body.getString("data"));
        assertEquals(user.getPersonName(), sent.getStringAttribute("nickname", null));

        // A reply while the chat is open is shown at once, as its words, and counts as read.
        EMClient.getInstance().chatManager().deliverMessages(Arrays.asList(fromDoctor(chatId, "{\"type\":0,\"data\":\"少盐多运动\"}")));
        // The conversation holds the sent message plus the reply, and the reply adds no unread
        // count.
        assertEquals(2, conversation.getAllMessages().size());
        assertEquals(0, conversation.getUnreadMsgCount());
        ListView rows = find(chat, ListView.class, null);
        // this person has no name yet: the row names the sender id
        assertEquals("", user.getPersonName());
        // Each row reads "name: words". With the user's name empty, the sender id is shown
        // instead, while the doctor's row takes the ChatPerson nickname.
        assertEquals(sent.getFrom() + ": 请问血压偏高怎么办", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        assertEquals("王建国: 少盐多运动", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void anOutgoingVoiceCallShowsItIsCalling() throws Exception {
        ChatPerson doctor = new ChatPerson();
        doctor.setNickname("王建国");
        // Only a nickname is set; the call screen shows its calling state without a person id.
        IMFactoryProxy.getInstance().getIMProxy(app).startAudioSingleChat("doctor_1", doctor);
        HKEaseMobAudioCallActivity call = Robolectric.buildActivity(HKEaseMobAudioCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("正在呼叫", ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
    }

    @Test
    public void aQuestionOnAnotherSiteOpensWithoutTheUsersToken() throws Exception {
        ChatPerson doctor = new ChatPerson();
        doctor.setNickname("王建国");
        doctor.setPersonId("1");
        IMFactoryProxy.getInstance().getIMProxy(app).startTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor("1"), doctor, true);
        ActivityController<HKEaseMobChatActivity> controller = Robolectric.buildActivity(HKEaseMobChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        HKEaseMobChatFragment chat = HKEaseMobChatFragment.getInstance();
        // A type 6 message carries a title and a targetURL, and clicking its bubble starts a page
        // with the URL under key_url. A URL outside URL.getWebAppAPI() gets only appFrom='android'
        // appended.
        chat.onMessageBubbleClick(fromDoctor("doctor_1", "{\"type\":6,\"data\":{\"title\":\"问卷\",\"targetURL\":\"https://survey.example/q/1\"}}"));
        assertEquals("https://survey.example/q/1?appFrom='android'", shadowOf(app).getNextStartedActivity().getStringExtra("key_url"));
        chat.onMessageBubbleClick(fromDoctor("doctor_1", "{\"type\":6,\"data\":{\"title\":\"问卷\",\"targetURL\":\"" + URL.getWebAppAPI() + "q/1\"}}"));
        // A URL under the app's web base also gets &token= plus the user's token, so the token is
        // added only for that site.
        assertEquals(URL.getWebAppAPI() + "q/1?appFrom='android'&token=" + UserManager.getInstance().getToken(), shadowOf(app).getNextStartedActivity().getStringExtra("key_url"));
        controller.pause().stop().destroy();
    }

    @Test
    public void doctorMessageIsBroadcastAndCountedUnreadForTheMessagesTab() throws Exception {
        final List<HKMessage> received = new ArrayList<>();
        // The receiver collects the HKMessage list of every broadcast, so received counts
        // converted messages, not broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.addAll((List<HKMessage>) intent.getSerializableExtra(IM.KEY_MESSAGES));
            }
        }, new IntentFilter(IM.ACTION_RECEIVE_MESSAGE));
        EMMessage message = fromDoctor("doctor_2", "{\"type\":0,\"data\":\"按时服药\"}");
        // The nickname attribute is what the user profile provider later reports for this sender.
        message.setAttribute("nickname", "李秀英");
        EMClient.getInstance().chatManager().deliverMessages(Arrays.asList(message));
        // Local broadcasts are dispatched through a main-thread handler, so the main looper is
        // idled before received is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(HKMessage.Type.TEXT, received.get(0).getType());
        assertEquals("doctor_2", received.get(0).getSender());
        MessageQuery query = IMFactoryProxy.getInstance().getMessageQuery();
        // MessageQuery takes the bare id "2" for doctor_2. Id "3" has no conversation, so its last
        // message is null.
        assertEquals(1, query.getUnreadMessageNum(app, "2", false));
        assertEquals(1, query.getAllUnreadMessageNum(app));
        // The stored body is decoded with new String and parsed to read its data field.
        assertEquals("按时服药", new JSONObject(new String(query.getLastMessage(app, "2", false).getMessage())).getString("data"));
        assertNull(query.getLastMessage(app, "3", false));
        assertEquals("李秀英", com.hyphenate.easeui.controller.EaseUI.getInstance().getUserProfileProvider().getUser("doctor_2").getNickname());
    }

    @Test
    public void summaryOpensTheMessagesTabAndAMedicinePushOpensMedication() throws Exception {
        // Three messages from two doctors, across two deliveries, are merged into one summary
        // notification that counts contacts and messages.
        EMClient.getInstance().chatManager().deliverMessages(Arrays.asList(
                fromDoctor("doctor_1", "{\"type\":0,\"data\":\"a\"}"), fromDoctor("doctor_2", "{\"type\":0,\"data\":\"b\"}")));
        EMClient.getInstance().chatManager().deliverMessages(Arrays.asList(fromDoctor("doctor_2", "{\"type\":0,\"data\":\"c\"}")));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification summary = notifications.get(0);
        assertEquals("2个联系人发来3条消息", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(summary.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // key_launch_page 2 opens MainActivity on the messages tab; 0 is only the default used
        // when reading.
        assertEquals(2, open.getIntExtra("key_launch_page", 0));

        EMMessage push = fromDoctor("doctor_3", "{\"type\":0,\"data\":\"提醒\"}");
        // The em_apns_ext attribute carries a push title and an extern type 5000. That
        // notification opens the medication screen, not the chat summary.
        push.setAttribute("em_apns_ext", "{\"em_push_title\":\"该吃药了\",\"extern\":{\"type\":5000}}");
        EMClient.getInstance().chatManager().deliverMessages(Arrays.asList(push));
        notifications = shadowOf(manager).getAllNotifications();
        assertEquals(2, notifications.size());
        Notification medicine = null;
        // Notifications are matched by their text, since the list's order is not relied on.
        for (Notification n : notifications) {
            if ("该吃药了".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                medicine = n;
            }
        }
        assertEquals(MedicineActivity.class.getName(), shadowOf(medicine.contentIntent).getSavedIntent().getComponent().getClassName());
        // The push leaves no unread count in its conversation, unlike the ordinary doctor messages
        // above.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("doctor_3").getUnreadMsgCount());
    }

    @Test
    public void chatIdsOfUsersDoctorsGroupsAndCustomerService() {
        IDConvertor convertor = IMFactoryProxy.getInstance().getIDConvertor();
        assertEquals("doctor_12", convertor.hkToIMofDoctor("12"));
        // Person ids round-trip through the convertor, but a person id is not read as a doctor id,
        // nor a doctor id as a person id. Group ids pass through unchanged.
        assertEquals("12", convertor.imToHKofDoctor("doctor_12"));
        assertEquals("34", convertor.imToHKofPerson(convertor.hkToIMofPerson("34")));
        assertNull(convertor.imToHKofDoctor(convertor.hkToIMofPerson("34")));
        assertNull(convertor.imToHKofPerson("doctor_12"));
        assertEquals("150123", convertor.hkToIMofGroup("150123"));
        assertEquals("client01", convertor.getCustomerServiceId());
    }
}
