package com.hk1949.jkhypat.global.business.request.impl;

import com.hk1949.jkhypat.global.data.storage.http.HttpStorage;
import com.hk1949.jkhypat.global.data.storage.http.OnHttpStorageListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The asynchronous half of a BusinessRequester: HTTP calls over HttpStorage. Each call returns
 * its request code; cancelAll drops the answers of the calls still open, except those sent with
 * postViaHttpPermanent.
 */
public class AsyncBusinessRequester {

    private static int nextCode = 0;

    private final HttpStorage httpStorage = new HttpStorage();

    private final Set<String> openCodes = new HashSet<String>();

    public String postViaHttp(String url, String content, OnRequestBusinessListener listener) {
        String code = register();
        httpStorage.post(url, content, new TrackedListener(code, listener));
        return code;
    }

    /**
     * As postViaHttp, but cancelAll does not stop the answer.
     */
    public String postViaHttpPermanent(String url, String content, OnRequestBusinessListener listener) {
        String code = newCode();
        httpStorage.post(url, content, new TrackedListener(null, listener));
        return code;
    }

    public String getViaHttp(String url, String content, OnRequestBusinessListener listener) {
        String code = register();
        httpStorage.get(url, content, new TrackedListener(code, listener));
        return code;
    }

    public synchronized void cancelAll() {
        openCodes.clear();
    }

    private static synchronized String newCode() {
        return String.valueOf(++nextCode);
    }

    private synchronized String register() {
        String code = newCode();
        openCodes.add(code);
        return code;
    }

    /**
     * True when the answer of this code is still wanted; it is then no longer open.
     */
    private synchronized boolean close(String code) {
        return code == null || openCodes.remove(code);
    }

    private class TrackedListener implements OnHttpStorageListener {
        private final String code;
        private final OnRequestBusinessListener listener;

        TrackedListener(String code, OnRequestBusinessListener listener) {
            this.code = code;
            this.listener = listener;
        }

        @Override
        public void onHttpSuccess(String data) {
            if (close(code)) {
                listener.onBusinessSuccess(data);
            }
        }

        @Override
        public void onHttpFail(Exception e) {
            if (close(code)) {
                listener.onBusinessFail(e);
            }
        }
    }
}
