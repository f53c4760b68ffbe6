/*
 * Clears old messages for the given context.
 */
package com.hk1949.jkhypat.im;

import android.content.Context;

public interface MessageNotifier {
    /**
     * 清除消息
     */
    void clearOldMessage(Context context);
}
