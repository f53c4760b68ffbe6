/*
 * Accepts requests to clear old message notifications and does nothing with them.
 */
package com.hk1949.jkhypat.im.mock;

import android.content.Context;

import com.hk1949.jkhypat.im.MessageNotifier;

public class MockMessageNotifier implements MessageNotifier {
    @Override
    public void clearOldMessage(Context context) {

    }
}
