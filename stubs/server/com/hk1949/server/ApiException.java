package com.hk1949.server;

/**
 * A business failure: answered as result "fail" with this message and error code.
 */
public class ApiException extends RuntimeException {

    /** The token is missing or unknown; the app logs out on it. */
    public static final String NOT_LOGGED_IN = "ESYS0001";
    /** A parameter is missing or wrong. */
    public static final String BAD_PARAM = "ESYS0002";
    /** The record asked for does not exist or is not the user's. */
    public static final String NOT_FOUND = "ESYS0003";

    public final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(String message) {
        this(BAD_PARAM, message);
    }
}
