// Stand-in for the Hyphenate chat SDK's EMVoiceMessageBody: the recorded file and its length (s)
// of a VOICE message that EaseChatFragment.sendVoiceMessage sends.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMMessageBody {

    private final String localUrl;
    private final int length;

    public EMVoiceMessageBody(String localUrl, int length) {
        this.localUrl = localUrl;
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
