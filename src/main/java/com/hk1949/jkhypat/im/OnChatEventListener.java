/*
 * Callbacks for taps on avatars and titles in single and group chat screens, each given a context
 * to act from.
 */
package com.hk1949.jkhypat.im;

import android.content.Context;

public interface OnChatEventListener {

    void onSingleChatAvatarClick(String nickname, String avatar, Context context);

    void onSingleChatTitleClick(String personId, Context context);

    void onGroupChatAvatarClick(String groupId, String personId, Context context);

    void onGroupChatTitleClick(String groupId, Context context);
}
