package com.hk1949.jkhypat.global.data.storage.http;

/**
 * An HTTP call that failed: no answer (no message), or an answer other than "success" (the
 * server's message).
 */
public class HttpException extends Exception {

    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }
}
