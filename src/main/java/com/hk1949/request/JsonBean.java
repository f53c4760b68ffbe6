package com.hk1949.request;

import java.io.Serializable;

/**
 * A cached response text of a request proxy (stored through CacheUtil).
 */
public class JsonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String json;

    public JsonBean(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
