/*
 * Builds the request URLs for the message-notice endpoints by appending a path and the token query
 * parameter to one shared base.
 */
package com.hk1949.jkhypat.home.message.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class MessageNoticeUrl {

    private static final String API_NAME = "doctorMessageNotification";

    /**
     * Recomputed on each call, so it follows whatever ServiceHost.getApiHostAddress returns at
     * that moment.
     */
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryAllMessageNotice(String token) {
        return getApiBaseUrl() + "queryMessage?token=" + token;
    }
    public static String deleteMessageNotice(int messageId, String token) {
        // For example, id 42 and token "abc" give base + "deleteMessage/42?token=abc".
        return getApiBaseUrl() + "deleteMessage/" + messageId + "?token=" + token;
    }
    public static String queryMessageContent(int messageId, String token) {
        return getApiBaseUrl() + "queryMessageContent/" + messageId + "?token=" + token;
    }
    public static String queryDoctorUnReadMessage(String token) {
        return getApiBaseUrl() + "queryNewMessage?token=" + token;
    }
}
