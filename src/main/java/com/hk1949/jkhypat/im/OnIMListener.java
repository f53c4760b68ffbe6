/*
 * Receives kick-off, live-message and offline-message events from the messaging session.
 */
package com.hk1949.jkhypat.im;

import android.support.annotation.UiThread;

import java.util.List;

/**
 * 即时通讯事件监听
 */
public interface OnIMListener {

    /**
     * Marked for the UI thread, so implementations may show UI here directly.
     */
    @UiThread
    void onKickOff();

    void onReceiveMessage(HKMessage message);

    void onReceiveOfflineMessage(List<HKMessage> messages);
}
