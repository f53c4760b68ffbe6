package com.hk1949.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's in-memory data: one table per kind of record ("person", "family", "address",
 * "bloodPressure"...), rows keyed by their integer id field. Rows of a user carry "personIdNo".
 * Requests are answered one at a time (ApiServer), each under this class's lock, which the tests'
 * own reads and writes take too. Files (avatars, uploads) are kept by id.
 */
public final class Store {

    private static final Map<String, LinkedHashMap<Integer, JsonObject>> TABLES = new HashMap<>();
    private static final Map<String, Integer> LAST_IDS = new HashMap<>();
    private static final Map<Integer, Reply.Raw> FILES = new HashMap<>();

    private Store() {
    }

    private static LinkedHashMap<Integer, JsonObject> table(String name) {
        LinkedHashMap<Integer, JsonObject> table = TABLES.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(name, table);
        }
        return table;
    }

    /**
     * The next id of a table, counting from 1.
     */
    public static synchronized int nextId(String tableName) {
        Integer last = LAST_IDS.get(tableName);
        int next = last == null ? 1 : last + 1;
        LAST_IDS.put(tableName, next);
        return next;
    }

    /**
     * Adds the row, giving it the next id in idField when it has none (or 0), and returns it.
     */
    public static synchronized JsonObject insert(String tableName, String idField, JsonObject row) {
        int id = Json.integer(row, idField, 0);
        if (id <= 0) {
            id = nextId(tableName);
            row.addProperty(idField, id);
        } else if (id > (LAST_IDS.containsKey(tableName) ? LAST_IDS.get(tableName) : 0)) {
            LAST_IDS.put(tableName, id);
        }
        table(tableName).put(id, row);
        return row;
    }

    public static synchronized JsonObject get(String tableName, int id) {
        return table(tableName).get(id);
    }

    public static synchronized JsonObject remove(String tableName, int id) {
        return table(tableName).remove(id);
    }

    public static synchronized List<JsonObject> all(String tableName) {
        return new ArrayList<>(table(tableName).values());
    }

    /**
     * The rows whose field has the given value (compared as text), in insertion order.
     */
    public static synchronized List<JsonObject> where(String tableName, String field, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        String wanted = String.valueOf(value);
        for (JsonObject row : table(tableName).values()) {
            if (wanted.equals(Json.str(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The row with this id if it belongs to the person; ApiException NOT_FOUND otherwise.
     */
    public static synchronized JsonObject owned(String tableName, int id, int personIdNo) {
        JsonObject row = get(tableName, id);
        if (row == null || Json.integer(row, "personIdNo", -1) != personIdNo) {
            throw new ApiException(ApiException.NOT_FOUND, "记录不存在");
        }
        return row;
    }

    public static synchronized int saveFile(String contentType, byte[] data) {
        int id = nextId("file");
        FILES.put(id, Reply.raw(contentType == null ? "application/octet-stream" : contentType, data));
        return id;
    }

    public static synchronized Reply.Raw file(int id) {
        return FILES.get(id);
    }

    /**
     * Forgets every record (accounts included); the seed catalogue stays.
     */
    public static synchronized void clear() {
        TABLES.clear();
        LAST_IDS.clear();
        FILES.clear();
        Accounts.clear();
    }
}
