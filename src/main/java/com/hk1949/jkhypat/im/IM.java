/*
 * Entry point for instant messaging: register the session and chat-event listeners, start and stop
 * the session, initialize audio and video calling, and open single, group or customer-service
 * chats. Single chats take a chat ID and a ChatPerson. The group text chat instead takes the local
 * person, a group name, members and a title.
 */
package com.hk1949.jkhypat.im;

import com.hk1949.jkhypat.im.data.model.ChatPerson;

import java.util.List;

/**
 * 即时通讯接口
 */
public interface IM {

    /**
     * OnIMListenerImpl sends this action for every received batch, carrying an ArrayList of
     * HKMessage under KEY_MESSAGES.
     */
    String ACTION_RECEIVE_MESSAGE = "im_action_receive_message";
    String KEY_MESSAGES = "im_key_messages";

    void setOnIMListener(OnIMListener listener);

    void setOnChatEventListener(OnChatEventListener listener);

    void start();

    void stop();
    /**
     * 初始化通话（Init audio&video call module,please call this method at the beginning of the app initial or app main page show.）
     */

    void initCall();

    void startTextSingleChat(String chatId, ChatPerson person, boolean canChat);

    void startVideoSingleChat(String chatId, ChatPerson person);

    void startAudioSingleChat(String chatId, ChatPerson person);

    void startTextGroupChat(ChatPerson local,
                                   String groupName,
                                   boolean canChat,
                                   List<ChatPerson> members,
                                   String title);

    void startVideoGroupChat(String chatId);

    void startCustomerServiceTextSingleChat(String chatId, ChatPerson person);
}
