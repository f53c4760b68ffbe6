// Stand-in for the Hyphenate chat SDK's EMCallManager: voice and video calls need the device's
// microphone and camera and a live peer, which can't be had, so calls are a plain stand-in. A call
// becomes the current session; the callee never answers in this process, so it counts as offline and
// the push provider is asked to tell it (when the call options allow a push).
package com.hyphenate.chat;

public class EMCallManager {

    /** Notifies a callee that is offline of the call. */
    public interface EMCallPushProvider {
        void onRemoteOffline(String username);
    }

    private final EMCallOptions callOptions = new EMCallOptions();
    private EMCallPushProvider pushProvider;
    private EMCallSession currentSession;

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    public void setPushProvider(EMCallPushProvider provider) {
        pushProvider = provider;
    }

    public EMCallSession getCurrentCallSession() {
        return currentSession;
    }

    /** The action of the broadcast sent for an incoming call (extras "from", "type" video|voice). */
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.chat.action.INCOMING_CALL";
    }

    public void makeVoiceCall(String username, String ext) {
        makeCall(username, ext);
    }

    public void makeVideoCall(String username, String ext) {
        makeCall(username, ext);
    }

    private void makeCall(String username, String ext) {
        currentSession = new EMCallSession(ext);
        if (pushProvider != null && callOptions.isSendPushIfOffline()) {
            pushProvider.onRemoteOffline(username);
        }
    }

    public void endCall() {
        currentSession = null;
    }
}
