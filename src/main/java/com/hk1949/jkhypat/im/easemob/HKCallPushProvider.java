package com.hk1949.jkhypat.im.easemob;

import com.hyphenate.chat.EMCallManager;

/**
 * Tells a callee who is offline of the call with a chat message, which reaches him when he comes
 * back.
 */
public class HKCallPushProvider implements EMCallManager.EMCallPushProvider {

    @Override
    public void onRemoteOffline(String username) {
        HKEaseMobUtil.sendHKTextMessage(null, username, 1, "[通话] 您有一个未接来电",
                EaseMobIDConvertor.CUSTOMER_SERVICE_ID.equals(username));
    }
}
