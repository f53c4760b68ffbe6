package com.hk1949.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * JSON helpers over gson.
 */
public final class Json {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    public static JsonElement parseOrNull(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Any value as JSON (JsonElement as it is, Maps, Lists, beans through gson).
     */
    public static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    public static String str(JsonObject obj, String key) {
        JsonElement value = obj.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static int integer(JsonObject obj, String key, int def) {
        String value = str(obj, key);
        try {
            return value == null || value.isEmpty() ? def : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long lng(JsonObject obj, String key, long def) {
        String value = str(obj, key);
        try {
            return value == null || value.isEmpty() ? def : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean bool(JsonObject obj, String key) {
        String value = str(obj, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * Copies the given fields of "from" that are present into "to".
     */
    public static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    /**
     * Copies every field of "from" into "to" except the listed ones.
     */
    public static void merge(JsonObject from, JsonObject to, String... except) {
        outer:
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            for (String key : except) {
                if (key.equals(e.getKey())) {
                    continue outer;
                }
            }
            to.add(e.getKey(), e.getValue());
        }
    }
}
