/*
 * Receives kick-off, single-message and offline-batch callbacks and ignores each one, so no
 * message is kept.
 */
package com.hk1949.jkhypat.im.mock;

import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.im.OnIMListener;

import java.util.List;

public class MockIMListener implements OnIMListener {
    @Override
    public void onKickOff() {

    }

    @Override
    public void onReceiveMessage(HKMessage message) {

    }

    @Override
    public void onReceiveOfflineMessage(List<HKMessage> messages) {

    }
}
