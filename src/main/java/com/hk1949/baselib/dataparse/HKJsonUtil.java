package com.hk1949.baselib.dataparse;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;

/**
 * Checks of raw response bodies.
 */
public class HKJsonUtil {

    /**
     * True when the bytes, decoded with charset, hold one JSON object or array.
     */
    public static boolean isValidateJsonData(byte[] data, String charset) {
        if (data == null) {
            return false;
        }
        try {
            JSONTokener tokener = new JSONTokener(new String(data, charset));
            Object value = tokener.nextValue();
            return (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray)
                    && tokener.nextClean() == 0;
        } catch (JSONException | UnsupportedEncodingException e) {
            return false;
        }
    }
}
