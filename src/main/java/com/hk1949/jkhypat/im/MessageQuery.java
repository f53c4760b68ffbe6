/*
 * Read-only queries for unread counts and last messages: across all conversations, per
 * conversation, or for the customer-service account. Both last-message lookups are marked
 * nullable, so callers must check for null.
 */
package com.hk1949.jkhypat.im;

import android.content.Context;
import android.support.annotation.Nullable;

public interface MessageQuery {

    /**
     * 获取所有的未读消息数量
     */
    int getAllUnreadMessageNum(Context context);

    /**
     * 根据会话ID获取该会话的未读消息数量
     * @param conversationId 会话ID
     */
    int getUnreadMessageNum(Context context, String conversationId, boolean isGroupChat);

    @Nullable
    HKMessage getLastMessage(Context context, String conversationId, boolean isGroupChat);

    /**
     * 获取客服未读消息数量
     */
    int getCustomerServiceUnreadMessageNum(Context context);

    /**
     * 获取客服最后一条消息
     */
    @Nullable
    HKMessage getCustomerServiceLastMessage(Context context);
}
