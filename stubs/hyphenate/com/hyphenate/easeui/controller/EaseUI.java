// Stand-in for the EaseUI kit's EaseUI controller (com.hyphenate.easeui, a customised module no
// registry serves): holds the app's profile and settings providers that the chat screens ask.
// init answers true the first time only, as the app starts the chat service once per process.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

    /** Gives the name and avatar shown for a chat user id. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    /** Whether a new message may notify, ring or vibrate, and whether the speaker is on. */
    public interface EaseSettingsProvider {
        boolean isMsgNotifyAllowed(EMMessage message);

        boolean isMsgSoundAllowed(EMMessage message);

        boolean isMsgVibrateAllowed(EMMessage message);

        boolean isSpeakerOpened();
    }

    private static EaseUI instance;

    private Context appContext;
    private EMOptions options;
    private EaseUserProfileProvider userProvider;
    private EaseSettingsProvider settingsProvider;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        if (appContext != null) {
            return false;
        }
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.options = options;
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        userProvider = provider;
    }

    /** The provider the app set; without one, a user is shown by his id. */
    public EaseUserProfileProvider getUserProfileProvider() {
        if (userProvider == null) {
            return new EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String username) {
                    return new EaseUser(username);
                }
            };
        }
        return userProvider;
    }

    public void setSettingsProvider(EaseSettingsProvider provider) {
        settingsProvider = provider;
    }
}
