package com.hk1949.jkhypat.home.message.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

import java.io.Serializable;

/**
 * 系统消息: a notice sent to the user; readStatus "1" once read, its content a web page.
 */
public class MessageNotice extends DataModel implements Serializable {
    private int doctorMessageId;
    private String title;
    private long sendTime;
    private String readStatus;
    private String contentUrl;

    public int getDoctorMessageId() {
        return doctorMessageId;
    }

    public String getTitle() {
        return title;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
