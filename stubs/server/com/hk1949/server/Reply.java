package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The envelope the app parses: "result" "success" or "fail", "message", "errorcode" (and, on a
 * failure, "error" with the same text, which some requesters read), "data".
 */
public final class Reply {

    private Reply() {
    }

    public static JsonObject ok() {
        return ok(JsonNull.INSTANCE);
    }

    public static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "success");
        reply.addProperty("message", "");
        reply.add("data", data == null ? JsonNull.INSTANCE : Json.tree(data));
        return reply;
    }

    public static JsonObject fail(String message) {
        return fail(ApiException.BAD_PARAM, message);
    }

    public static JsonObject fail(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "fail");
        reply.addProperty("message", message);
        reply.addProperty("error", message);
        reply.addProperty("errorcode", code);
        reply.add("data", JsonNull.INSTANCE);
        return reply;
    }

    /**
     * One page of rows as {objectList, totalRecord, pageNo, pageCount}. The page comes from the
     * request's "pageNo" (from 1) and "pageCount" (rows per page); without them, all rows.
     */
    public static JsonObject page(List<JsonObject> rows, Request req) {
        int pageNo = Math.max(1, req.intParam("pageNo", 1));
        int pageCount = req.intParam("pageCount", Integer.MAX_VALUE);
        if (pageCount <= 0) {
            pageCount = Integer.MAX_VALUE;
        }
        long from = (long) (pageNo - 1) * pageCount;
        JsonArray list = new JsonArray();
        for (long i = from; i < rows.size() && i < from + pageCount; i++) {
            list.add(rows.get((int) i));
        }
        JsonObject page = new JsonObject();
        page.add("objectList", list);
        page.addProperty("totalRecord", rows.size());
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageCount", pageCount);
        return ok(page);
    }

    public static JsonArray array(List<? extends JsonElement> rows) {
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) {
            array.add(row);
        }
        return array;
    }

    /**
     * A non-JSON answer: a picture, a file or an HTML page.
     */
    public static Raw raw(String contentType, byte[] data) {
        return new Raw(contentType, data);
    }

    public static Raw html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + bodyHtml + "</body></html>";
        return raw("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static final class Raw {
        public final String contentType;
        public final byte[] data;

        Raw(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }
}
