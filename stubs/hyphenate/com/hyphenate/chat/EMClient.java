// Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate.chat), which no registry serves in
// the version this app calls. The chat service can't be had, so it is kept in this process: a login
// with a user name and a password makes that user the current one and connects at once (there is no
// remote account list to check the password against); logout forgets the current user. Conversations
// live in EMChatManager, per user, in memory.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    /** Error codes handed to EMCallBack.onError. */
    public static final int ERROR_INVALID_USER_NAME = 101;
    public static final int ERROR_INVALID_PASSWORD = 102;

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMCallManager callManager = new EMCallManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private String currentUser;
    private boolean debugMode;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void login(String userName, String password, EMCallBack callBack) {
        if (userName == null || userName.trim().isEmpty()) {
            callBack.onError(ERROR_INVALID_USER_NAME, "invalid user name");
            return;
        }
        if (password == null || password.isEmpty()) {
            callBack.onError(ERROR_INVALID_PASSWORD, "invalid password");
            return;
        }
        currentUser = userName;
        callBack.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        currentUser = null;
        callManager.endCall();
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /** The user logged in, or null. */
    public String getCurrentUser() {
        return currentUser;
    }
}
