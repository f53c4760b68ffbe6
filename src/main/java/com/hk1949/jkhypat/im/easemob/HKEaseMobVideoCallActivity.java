package com.hk1949.jkhypat.im.easemob;

import com.hyphenate.chat.EMClient;

/**
 * The video call screen: the voice call screen placing a video call.
 */
public class HKEaseMobVideoCallActivity extends HKEaseMobAudioCallActivity {

    @Override
    protected void placeCall(String chatWith, String ext) {
        EMClient.getInstance().callManager().makeVideoCall(chatWith, ext);
    }
}
