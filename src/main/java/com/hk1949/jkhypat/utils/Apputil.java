package com.hk1949.jkhypat.utils;

import com.hk1949.jkhypat.base.BaseApplication;

public class Apputil {

    /** Cancels the queued requests that carry the given owner (activity or fragment) as their tag. */
    public static void cancelAllRequestProxy(Object owner) {
        BaseApplication.getInstance().getRequestQueue().cancelAll(owner);
    }
}
