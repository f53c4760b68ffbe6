package com.hk1949.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Blood-pressure readings (bloodPressure/*): the readings a user or one of his
 * members saves, one at a time or in a batch from the app's local database, with the modify time
 * the app's synchronizer pulls by. A deletion only sets deleteFlag (and a new modify time), so the
 * next sync of another phone learns of it.
 */
public class BloodPressureApi implements Area {

    static final String TABLE = "bloodPressure";
    static final String ID = "bpIdNo";

    @Override
    public void register(Router router) {
        router.on("bloodPressure/query", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                // With startModifyTime (the synchronizer) deleted rows come too, so that the
                // deletion reaches the phone; the lists get the live rows only.
                boolean sync = req.param("startModifyTime") != null;
                long startModifyTime = req.longParam("startModifyTime", 0);
                long startTime = req.longParam("startTime", Long.MIN_VALUE);
                long endTime = req.longParam("endTime", Long.MAX_VALUE);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject row : Store.where(TABLE, "personIdNo", personIdNo)) {
                    long measure = Json.lng(row, "measureDatetime", 0);
                    if (sync ? Json.lng(row, "modifyDatetime", 0) >= startModifyTime
                            : Json.integer(row, "deleteFlag", 0) != 1 && measure >= startTime && measure <= endTime) {
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(Json.lng(b, "measureDatetime", 0), Json.lng(a, "measureDatetime", 0));
                    }
                });
                return Reply.page(rows, req);
            }
        });
        // One reading; data is its new id.
        router.on("bloodPressure/save", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Json.integer(insert(req, req.object()), ID, 0));
            }
        });
        // Readings the phone has not uploaded yet. Rows without an id are new: they are stored and
        // returned with their ids (the phone replaces its copies with them). Rows with an id are
        // changes to stored rows, applied when newer.
        router.on("bloodPressure/saveBatched", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> inserted = new ArrayList<>();
                for (JsonElement element : req.array()) {
                    JsonObject row = element.getAsJsonObject();
                    if (Json.integer(row, ID, 0) != 0) {
                        update(req, row);
                    } else {
                        inserted.add(insert(req, row));
                    }
                }
                return Reply.ok(Reply.array(inserted));
            }
        });
        router.on("bloodPressure/update", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject row = req.object();
                if (!row.has("modifyDatetime")) {
                    row.addProperty("modifyDatetime", System.currentTimeMillis());
                }
                return Reply.ok(update(req, row));
            }
        });
        router.on("bloodPressure/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject stored = ownedRow(req, req.argInt(0));
                stored.addProperty("deleteFlag", 1);
                stored.addProperty("modifyDatetime", System.currentTimeMillis());
                return Reply.ok();
            }
        });
    }

    private static JsonObject ownedRow(Request req, int bpIdNo) {
        JsonObject stored = Store.get(TABLE, bpIdNo);
        if (stored == null) {
            throw new ApiException("NOT_FOUND", "没有该血压记录");
        }
        MemberApi.personOfUser(req.user(), Json.integer(stored, "personIdNo", 0));
        return stored;
    }

    /**
     * Stores a new reading of the user or one of his members. The same uuid saved twice (a retry
     * after a lost answer) gives back the row stored the first time.
     */
    private static JsonObject insert(Request req, JsonObject posted) {
        int personIdNo = Json.integer(posted, "personIdNo", req.userId());
        MemberApi.personOfUser(req.user(), personIdNo);
        String uuid = Json.str(posted, "uuid");
        if (uuid != null && !uuid.isEmpty()) {
            for (JsonObject row : Store.where(TABLE, "uuid", uuid)) {
                if (Json.integer(row, "personIdNo", 0) == personIdNo) {
                    return row;
                }
            }
        }
        JsonObject row = new JsonObject();
        Json.merge(posted, row, ID, "sync");
        row.addProperty("personIdNo", personIdNo);
        if (Json.lng(row, "modifyDatetime", 0) == 0) {
            row.addProperty("modifyDatetime", System.currentTimeMillis());
        }
        if (!row.has("deleteFlag")) {
            row.addProperty("deleteFlag", 0);
        }
        row.addProperty(ID, 0);
        HomeApi.completeMission(personIdNo, HomeApi.TYPE_BLOOD_PRESSURE);
        return Store.insert(TABLE, ID, row);
    }

    /**
     * Applies the posted fields to the stored row unless the stored row was changed later.
     */
    private static JsonObject update(Request req, JsonObject posted) {
        JsonObject stored = ownedRow(req, Json.integer(posted, ID, 0));
        if (Json.lng(posted, "modifyDatetime", 0) >= Json.lng(stored, "modifyDatetime", 0)) {
            Json.merge(posted, stored, ID, "personIdNo", "sync");
        }
        return stored;
    }
}
