package com.hk1949.jkhypat.global.data.model;

/**
 * The server's answer envelope with data parsed as T (see BusinessResponse).
 */
public class GenericBusinessResponse<T> {

    private String result;
    private String message;
    private String token;
    private T data;

    public boolean success() {
        return "success".equals(result);
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public T getData() {
        return data;
    }
}
