package com.hk1949.baselib.dataparse;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * JSON parsing of the server's responses and JSON writing of request bodies (gson). A String
 * field or value that holds a JSON object or array gets that object's JSON text, so a response's
 * "data" can be read as a String and parsed again into its model.
 */
public class DataParser {

    private static final String TAG = "DataParser";

    private final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(String.class, new JsonTextAdapter())
            .create();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DataParser");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The value under key of a JSON object, as clazz; null when the text is no object or the key is
     * absent or null. As String, an object or array value comes back as its JSON text.
     */
    public <T> T getValue(String json, String key, Class<T> clazz) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonElement value = root.getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            return gson.fromJson(value, clazz);
        } catch (RuntimeException e) {
            Log.w(TAG, "getValue " + key + ": " + e);
            return null;
        }
    }

    public String toDataStr(Object data) {
        return gson.toJson(data);
    }

    /**
     * null when json is empty or does not match clazz.
     */
    public <T> T parseObject(String json, Class<T> clazz) {
        return parseObject(json, (Type) clazz);
    }

    /**
     * type may carry generic arguments, e.g. new GenericTypeWrapper&lt;GenericBusinessResponse&lt;String&gt;&gt;(){}.getType().
     */
    public <T> T parseObject(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Log.w(TAG, "parseObject " + type + ": " + e);
            return null;
        }
    }

    /**
     * null when json is empty or no array of clazz.
     */
    public <T> List<T> parseList(String json, Class<T> clazz) {
        return parseObject(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * Parses off the main thread and hands the result to the listener on the main thread. A text
     * that does not parse is logged and not delivered.
     */
    public void asyncParseObject(final String json, final Type type, final OnAsyncDeserializeListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = parseObject(json, type);
                if (result == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAsyncDeserializeSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * Reads a string, number or boolean as its text and an object or array as its JSON text.
     */
    private static class JsonTextAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BOOLEAN) {
                return String.valueOf(in.nextBoolean());
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                return JsonParser.parseReader(in).toString();
            }
            return in.nextString();
        }
    }
}
