package com.hk1949.jkhypat.global.data.model;

/**
 * The envelope of every server answer: result "success" or "fail", message, token (on
 * login) and data, kept as its JSON text so each requester parses it into its own model.
 */
public class BusinessResponse {

    private String result;
    private String message;
    private String token;
    private String data;

    public boolean success() {
        return "success".equals(result);
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getData() {
        return data;
    }
}
