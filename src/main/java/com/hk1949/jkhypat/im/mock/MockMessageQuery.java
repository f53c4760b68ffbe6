/*
 * Answers message queries with fixed values: every unread count is zero, and the last-message
 * lookups return an empty message or null.
 */
package com.hk1949.jkhypat.im.mock;

import android.content.Context;
import android.support.annotation.Nullable;

import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.im.MessageQuery;

public class MockMessageQuery implements MessageQuery {
    @Override
    public int getUnreadMessageNum(Context context, String personId, boolean isForDoctor) {
        return 0;
    }

    @Override
    public int getCustomerServiceUnreadMessageNum(Context context) {
        return 0;
    }

    @Override
    public int getAllUnreadMessageNum(Context context) {
        return 0;
    }

    /**
     * Despite the nullable annotation, this always returns a newly built HKMessage and never null.
     */
    @Nullable
    @Override
    public HKMessage getLastMessage(Context context, String doctorId, boolean isGroup) {
        return new HKMessage();
    }

    /**
     * Always null, so callers must handle the case where there is no customer-service message.
     */
    @Nullable
    @Override
    public HKMessage getCustomerServiceLastMessage(Context context) {
        return null;
    }
}
