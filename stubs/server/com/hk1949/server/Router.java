package com.hk1949.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps request paths to handlers. A path is written without the "/HealthManagerAPI/" prefix
 * ("person/login"); one ending in "/*" also takes the path segments after it as arguments
 * ("family/delete/*" answers ".../family/delete/12", Request.arg(0) = "12"). A path starting with
 * "/" is matched on the raw request path instead (pages outside the API).
 */
public class Router {

    static final String API_PREFIX = "/HealthManagerAPI/";

    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixed = new HashMap<>();

    public Router on(String path, Handler handler) {
        String key = path.startsWith("/") ? path : API_PREFIX + path;
        Map<String, Handler> map = key.endsWith("/*") ? prefixed : exact;
        if (key.endsWith("/*")) {
            key = key.substring(0, key.length() - 1);
        }
        if (map.put(key, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
        return this;
    }

    /**
     * The handler for the path, with the trailing segments put into req.args; null when none.
     */
    Handler find(String path, Request req) {
        Handler handler = exact.get(path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String prefix : prefixed.keySet()) {
            // "a/b/" also answers "a/b" with no argument.
            boolean matches = path.startsWith(prefix) || path.equals(prefix.substring(0, prefix.length() - 1));
            if (matches && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            return null;
        }
        String rest = path.length() > best.length() ? path.substring(best.length()) : "";
        req.args = rest.isEmpty() ? new String[0] : rest.split("/", -1);
        return prefixed.get(best);
    }
}
