// Stand-in for the Hyphenate chat SDK's EMChatManager: the conversations of the in-process chat
// service, kept in memory for each user who logs in. Sending stores the message in its conversation
// (no other client runs in this process to take it); deliverMessages is the service's input side,
// what the chat server pushes to this client: the messages are stored unread and every message
// listener is told, on the caller's thread.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, EMConversation>> conversationsOfUser = new HashMap<>();

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Conversations stay in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    private synchronized Map<String, EMConversation> conversations() {
        String user = String.valueOf(EMClient.getInstance().getCurrentUser());
        Map<String, EMConversation> conversations = conversationsOfUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsOfUser.put(user, conversations);
        }
        return conversations;
    }

    private synchronized EMConversation store(EMMessage message) {
        String id = message.conversationId();
        EMConversation conversation = conversations().get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations().put(id, conversation);
        }
        conversation.appendMessage(message);
        return conversation;
    }

    /** The conversation of this user or group id, or null when no message was exchanged yet. */
    public synchronized EMConversation getConversation(String id) {
        return conversations().get(id);
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        store(message);
    }

    public void deliverMessages(List<EMMessage> messages) {
        List<EMMessage> delivered = new ArrayList<>();
        for (EMMessage message : messages) {
            if (message.getTo() == null) {
                message.setTo(EMClient.getInstance().getCurrentUser());
            }
            store(message);
            delivered.add(message);
        }
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(delivered);
        }
    }
}
