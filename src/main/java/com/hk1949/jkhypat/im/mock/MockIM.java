/*
 * Implements the IM contract with empty method bodies. Starting, stopping, and opening text,
 * audio, video, group or customer-service chats does nothing, and registered listeners are dropped
 * and never called.
 */
package com.hk1949.jkhypat.im.mock;

import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.OnChatEventListener;
import com.hk1949.jkhypat.im.OnIMListener;
import com.hk1949.jkhypat.im.data.model.ChatPerson;

import java.util.List;

public class MockIM implements IM {

    @Override
    public void initCall() {

    }

    @Override
    public void start() {

    }

    /**
     * The arguments are ignored, and no chat screen or connection results.
     */
    @Override
    public void startTextSingleChat(String receiverId, ChatPerson chatPerson, boolean isOnline) {

    }

    @Override
    public void startVideoSingleChat(String receiverId, ChatPerson chatPerson) {

    }

    @Override
    public void startAudioSingleChat(String receiverId, ChatPerson chatPerson) {

    }

    @Override
    public void startTextGroupChat(ChatPerson consultedDoctor, String groupId, boolean isOnline, List<ChatPerson> doctors, String reportResult) {

    }

    @Override
    public void startVideoGroupChat(String groupId) {

    }

    @Override
    public void stop() {

    }

    /**
     * The listener is not stored, so no kick-off or message callback ever reaches it.
     */
    @Override
    public void setOnIMListener(OnIMListener listener) {

    }

    @Override
    public void setOnChatEventListener(OnChatEventListener listener) {

    }

    @Override
    public void startCustomerServiceTextSingleChat(String receiverId, ChatPerson chatPerson) {

    }
}
