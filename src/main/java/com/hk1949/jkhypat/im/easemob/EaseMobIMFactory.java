/*
 * Connects the app's chat interfaces to EaseMob. The IM proxy is the shared IMEaseMobImpl, message
 * queries read straight from EaseMob's chat manager, and the notifier clears the summary kept by
 * the global message listener. The factory's single ID convertor is used by its query objects,
 * which turn the app's doctor or group ids into chat ids before looking up a conversation. A
 * conversation that is not found gives 0 unread messages and a null last message.
 */
package com.hk1949.jkhypat.im.easemob;

import android.content.Context;
import android.support.annotation.Nullable;

import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.im.IDConvertor;
import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.IMFactory;
import com.hk1949.jkhypat.im.MessageNotifier;
import com.hk1949.jkhypat.im.MessageQuery;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

/**
 * The IM services on EaseMob: the one IMEaseMobImpl of the process, unread counts and last
 * messages read from the EaseMob conversations, and the notifier that resets the message summary.
 */
public class EaseMobIMFactory implements IMFactory {

    /**
     * Created once per factory; the inner query class reads it through the enclosing instance, so
     * queries and getIDConvertor map ids the same way.
     */
    private final IDConvertor idConvertor = new EaseMobIDConvertor();

    @Override
    public IM getIMProxy(Context context) {
        return IMEaseMobImpl.getInstance(context);
    }

    @Override
    public MessageQuery getMessageQuery() {
        // Each call returns a new query object, which holds nothing beyond its link to this
        // factory.
        return new EaseMobMessageQuery();
    }

    @Override
    public IDConvertor getIDConvertor() {
        return idConvertor;
    }

    @Override
    public MessageNotifier getMessageNotifier() {
        return new MessageNotifier() {
            @Override
            public void clearOldMessage(Context context) {
                EMMessageListener listener = IMEaseMobImpl.getInstance(context).getGlobalMessageListener();
                // Acts only when the global listener is the app's HKEaseMobMessageListener; a null
                // or other listener fails the instanceof check and nothing is cleared.
                if (listener instanceof HKEaseMobMessageListener) {
                    ((HKEaseMobMessageListener) listener).clearOldMessage();
                }
            }
        };
    }

    /**
     * Conversations are looked up by the app's ids: a doctor id, or the group id for a group chat.
     */
    private class EaseMobMessageQuery implements MessageQuery {

        private EMConversation conversation(String conversationId, boolean isGroupChat) {
            // Any id that is not a group's is treated as a doctor id, so "12" becomes "doctor_12",
            // while group ids pass through unchanged.
            String imId = isGroupChat ? idConvertor.hkToIMofGroup(conversationId) : idConvertor.hkToIMofDoctor(conversationId);
            return EMClient.getInstance().chatManager().getConversation(imId);
        }

        @Override
        public int getAllUnreadMessageNum(Context context) {
            return EMClient.getInstance().chatManager().getUnreadMessageCount();
        }

        @Override
        public int getUnreadMessageNum(Context context, String conversationId, boolean isGroupChat) {
            EMConversation conversation = conversation(conversationId, isGroupChat);
            return conversation == null ? 0 : conversation.getUnreadMsgCount();
        }

        @Nullable
        @Override
        public HKMessage getLastMessage(Context context, String conversationId, boolean isGroupChat) {
            EMConversation conversation = conversation(conversationId, isGroupChat);
            return conversation == null ? null : IMEaseMobImpl.getInstance(context).createMessage(conversation.getLastMessage());
        }

        @Override
        public int getCustomerServiceUnreadMessageNum(Context context) {
            // Customer service is looked up by its fixed account id rather than through
            // hkToIMofDoctor, because that account has no prefix.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(idConvertor.getCustomerServiceId());
            return conversation == null ? 0 : conversation.getUnreadMsgCount();
        }

        @Nullable
        @Override
        public HKMessage getCustomerServiceLastMessage(Context context) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(idConvertor.getCustomerServiceId());
            return conversation == null ? null : IMEaseMobImpl.getInstance(context).createMessage(conversation.getLastMessage());
        }
    }
}
