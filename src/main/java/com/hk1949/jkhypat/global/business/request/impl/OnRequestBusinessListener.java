package com.hk1949.jkhypat.global.business.request.impl;

/**
 * Outcome of one request of a BusinessRequester.
 */
public interface OnRequestBusinessListener {

    /**
     * The server answered with result "success"; the whole response text.
     */
    void onBusinessSuccess(String response);

    /**
     * The request failed, or the server answered with another result (its message in e).
     */
    void onBusinessFail(Exception e);
}
