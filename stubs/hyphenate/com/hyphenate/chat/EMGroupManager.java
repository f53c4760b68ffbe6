// Stand-in for the Hyphenate chat SDK's EMGroupManager: groups of the in-process chat service are
// the conversations a group message creates (EMChatManager), so there is nothing to load.
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
