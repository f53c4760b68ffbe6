package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hk1949.jkhypat.factory.ToastFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unwraps a server answer ({"result": "success"|"fail", "message": ..., "data": ...}).
 */
public class JsonUtil {

    /**
     * The answer as a JSONObject when its result is "success"; otherwise null, after a toast of
     * the server's message (if any).
     */
    public static JSONObject getSuccess(Context context, String json) {
        try {
            JSONObject object = new JSONObject(json);
            if ("success".equals(object.optString("result"))) {
                return object;
            }
            String message = object.optString("message");
            if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
                ToastFactory.showToast(context, message);
            }
            return null;
        } catch (JSONException | NullPointerException e) {
            Logger.e("JsonUtil", "not a JSON answer: " + json);
            return null;
        }
    }

    public static JSONObject getSussessJSON(Context context, String json) {
        return getSuccess(context, json);
    }
}
