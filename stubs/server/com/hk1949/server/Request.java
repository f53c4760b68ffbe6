package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the app sends it: the token and ids in the URL, the parameters as a JSON body
 * (JsonRequestProxy, HttpStorage), a form body, or a multipart body with files (uploads).
 * param() looks in the query string, then the JSON object body, then the form fields.
 */
public class Request {

    public final String method;
    public final String path;
    public final Headers headers;
    public final byte[] body;
    public final Map<String, String> query;
    public final Map<String, String> form = new LinkedHashMap<>();
    /** The JSON body (object or array), or null when the body is not JSON. */
    public final JsonElement json;
    public final List<Part> files = new ArrayList<>();
    /** Path segments after a "/*" route. */
    String[] args = new String[0];

    /** One file of a multipart body. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    Request(String method, String path, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.query = parsePairs(rawQuery);
        String type = headers.getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        JsonElement parsed = null;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(headers.getFirst("Content-Type"));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parsePairs(text()));
        } else if (body.length > 0) {
            parsed = Json.parseOrNull(text());
        }
        this.json = parsed;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ parameters

    /**
     * The parameter as text, or null when it is absent or JSON null.
     */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (json != null && json.isJsonObject()) {
            JsonElement value = json.getAsJsonObject().get(name);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return null;
        }
        return form.get(name);
    }

    public String param(String name, String def) {
        String value = param(name);
        return value == null ? def : value;
    }

    /**
     * The parameter, which must be present and not empty.
     */
    public String required(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiException("缺少参数 " + name);
        }
        return value.trim();
    }

    public int intParam(String name, int def) {
        String value = param(name);
        try {
            return value == null || value.trim().isEmpty() ? def : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("参数 " + name + " 不是数字");
        }
    }

    public long longParam(String name, long def) {
        String value = param(name);
        try {
            return value == null || value.trim().isEmpty() ? def : (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("参数 " + name + " 不是数字");
        }
    }

    public boolean boolParam(String name) {
        String value = param(name);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The body as a JSON object: the JSON object body, or the form fields; empty otherwise.
     */
    public JsonObject object() {
        if (json != null && json.isJsonObject()) {
            return json.getAsJsonObject();
        }
        JsonObject obj = new JsonObject();
        for (Map.Entry<String, String> e : form.entrySet()) {
            obj.add(e.getKey(), new JsonPrimitive(e.getValue()));
        }
        return obj;
    }

    /**
     * The body as a JSON array (a list of types, ids...); empty when it is not one.
     */
    public JsonArray array() {
        return json != null && json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
    }

    /**
     * Path segment i after a "/*" route, or null when there are fewer.
     */
    public String arg(int i) {
        return i < args.length && !args[i].isEmpty() ? args[i] : null;
    }

    public int argInt(int i) {
        String value = arg(i);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.NOT_FOUND, "编号无效: " + value);
        }
    }

    // ------------------------------------------------------------------ user

    public String token() {
        return query.get("token");
    }

    /**
     * The person the token belongs to; ESYS0001 when there is no such token.
     */
    public JsonObject user() {
        JsonObject person = Accounts.byToken(token());
        if (person == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效, 请重新登录");
        }
        return person;
    }

    public int userId() {
        return user().get("personIdNo").getAsInt();
    }

    /**
     * "http://host:port" as the app addressed this server, for absolute picture and page links.
     */
    public String baseUrl() {
        String host = headers.getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + ApiServer.port() : host);
    }

    // ------------------------------------------------------------------ parsing

    private static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, dataStart, dataEnd - dataStart);
            String name = headerValue(partHeaders, "name");
            String fileName = headerValue(partHeaders, "filename");
            String type = null;
            for (String line : partHeaders.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (fileName != null) {
                files.add(new Part(name, fileName, type, data.toByteArray()));
            } else if (name != null) {
                form.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int i = headers.indexOf("; " + marker);
        if (i < 0) {
            i = headers.indexOf(";" + marker);
            if (i < 0) {
                return null;
            }
            i += 1;
        } else {
            i += 2;
        }
        int start = i + marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
