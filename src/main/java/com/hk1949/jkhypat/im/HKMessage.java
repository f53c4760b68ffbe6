package com.hk1949.jkhypat.im;

import java.io.Serializable;

/**
 * A chat message as the app shows it, made from the chat service's message (IMEaseMobImpl.createMessage).
 * It travels in the ACTION_RECEIVE_MESSAGE broadcast, so it is Serializable.
 */
public class HKMessage implements Serializable {

    public enum Type {
        TEXT, IMAGE, VIDEO, VIDEO_SM, AUDIO_SM, KEFU_PINGJIA
    }

    private String sender;
    private long time;
    private Type type;
    private byte[] message;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }
}
