package com.hk1949.request;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The requests the proxies have queued and not yet seen answered, so a logout can cancel them.
 */
public class JsonRequestProxyHolder {

    private static final JsonRequestProxyHolder INSTANCE = new JsonRequestProxyHolder();

    private final List<Request<?>> requests = Collections.synchronizedList(new ArrayList<Request<?>>());

    public static JsonRequestProxyHolder getInstance() {
        return INSTANCE;
    }

    public void put(Request<?> request) {
        requests.add(request);
    }

    public void remove(Request<?> request) {
        requests.remove(request);
    }

    public List<Request<?>> getAll() {
        return requests;
    }
}
