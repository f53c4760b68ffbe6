// Stand-in for the Hyphenate chat SDK's EMCallSession: the current call (EMCallManager) with the
// text the caller attached to it.
package com.hyphenate.chat;

public class EMCallSession {

    private final String ext;

    EMCallSession(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
