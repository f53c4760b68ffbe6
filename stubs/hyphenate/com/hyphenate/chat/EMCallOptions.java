// Stand-in for the Hyphenate chat SDK's EMCallOptions: whether a call to an offline callee sends it
// a push (see EMCallManager).
package com.hyphenate.chat;

public class EMCallOptions {

    private boolean sendPushIfOffline;

    public void setIsSendPushIfOffline(boolean value) {
        sendPushIfOffline = value;
    }

    public boolean isSendPushIfOffline() {
        return sendPushIfOffline;
    }
}
