package com.hk1949.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ECG measurements (ecg/*): the records the app's EcgSynchronizeService sends
 * (summary values, the analysed pieces "ecgParts", and ecgFileUrl, the raw-data file the app put
 * in the object store first), listed per person without their pieces, in full by ecgId, and
 * deleted by ecgId. A record is the user's or one of his members'.
 */
public class EcgApi implements Area {

    static final String TABLE = "ecg";
    static final String ID = "ecgIdNo";

    @Override
    public void register(Router router) {
        // A record measured on the phone; sent again (same ecgId) it replaces the stored one.
        router.on("ecg/save", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject record = req.object();
                String ecgId = Json.str(record, "ecgId");
                if (ecgId == null || ecgId.isEmpty()) {
                    throw new ApiException("缺少记录编号");
                }
                int personIdNo = Json.integer(record, "personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                JsonObject row = new JsonObject();
                Json.merge(record, row, "rawDataFilePath", "sync", "rawData");
                row.addProperty("personIdNo", personIdNo);
                JsonObject old = byEcgId(ecgId);
                if (old != null) {
                    row.addProperty(ID, Json.integer(old, ID, 0));
                }
                Store.insert(TABLE, ID, row);
                return Reply.ok(ecgId);
            }
        });
        // The person's records, newest first, without their pieces.
        router.on("ecg/query", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject row : Store.where(TABLE, "personIdNo", personIdNo)) {
                    JsonObject summary = new JsonObject();
                    Json.merge(row, summary, "ecgParts");
                    rows.add(summary);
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
        router.on("ecg/queryDetail", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(owned(req, req.required("ecgId")));
            }
        });
        router.on("ecg/delete", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject row = owned(req, req.required("ecgId"));
                Store.remove(TABLE, Json.integer(row, ID, 0));
                return Reply.ok();
            }
        });
    }

    private static JsonObject byEcgId(String ecgId) {
        List<JsonObject> rows = Store.where(TABLE, "ecgId", ecgId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The record if it belongs to the user or one of his members; NOT_FOUND otherwise. */
    private static JsonObject owned(Request req, String ecgId) {
        JsonObject row = byEcgId(ecgId);
        if (row == null) {
            throw new ApiException(ApiException.NOT_FOUND, "记录不存在");
        }
        MemberApi.personOfUser(req.user(), Json.integer(row, "personIdNo", -1));
        return row;
    }
}
