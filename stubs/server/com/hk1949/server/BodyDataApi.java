package com.hk1949.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The readings of the blood-sugar, body-fat (bmi) and temperature screens: bloodSugar/* and bmi/*
 * (query, saveBatched, update, delete/{id}; the app's records carry their server id as "bsIdNo")
 * and temperature/* (query, save; id "temperatureIdNo"). Each is a person's list with the modify
 * time the app's synchronizers pull by; a deletion only sets deleteFlag and a new modify time, so
 * the next sync learns of it. Lists come newest measurement first.
 */
public class BodyDataApi implements Area {

    static final String BLOOD_SUGAR = "bloodSugar";
    static final String BMI = "bmi";
    static final String TEMPERATURE = "temperature";

    @Override
    public void register(Router router) {
        readings(router, BLOOD_SUGAR, "bsIdNo");
        readings(router, BMI, "bsIdNo");
        readings(router, TEMPERATURE, "temperatureIdNo");
    }

    private static void readings(Router router, final String table, final String id) {
        router.on(table + "/query", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(query(req, table), req);
            }
        });
        // One reading; data is the stored row.
        router.on(table + "/save", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(insert(req, table, id, req.object()));
            }
        });
        // Readings the phone has not uploaded yet. Rows without an id are new: they are stored and
        // returned with their ids. Rows with an id are changes to stored rows, applied when newer.
        router.on(table + "/saveBatched", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> inserted = new ArrayList<>();
                for (JsonElement element : req.array()) {
                    JsonObject row = element.getAsJsonObject();
                    if (Json.integer(row, id, 0) > 0) {
                        update(req, table, id, row);
                    } else {
                        inserted.add(insert(req, table, id, row));
                    }
                }
                return Reply.ok(Reply.array(inserted));
            }
        });
        router.on(table + "/update", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject row = req.object();
                if (!row.has("modifyDatetime")) {
                    row.addProperty("modifyDatetime", System.currentTimeMillis());
                }
                return Reply.ok(update(req, table, id, row));
            }
        });
        router.on(table + "/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject stored = owned(req, table, req.argInt(0));
                stored.addProperty("deleteFlag", 1);
                stored.addProperty("modifyDatetime", System.currentTimeMillis());
                return Reply.ok();
            }
        });
    }

    /**
     * The person's rows. With startModifyTime (the synchronizer) every row changed since then,
     * deleted ones too; otherwise the live rows measured within startTime..endTime.
     */
    static List<JsonObject> query(Request req, String table) {
        int personIdNo = req.intParam("personIdNo", req.userId());
        MemberApi.personOfUser(req.user(), personIdNo);
        boolean sync = req.param("startModifyTime") != null;
        long startModifyTime = req.longParam("startModifyTime", 0);
        long startTime = req.longParam("startTime", Long.MIN_VALUE);
        long endTime = req.longParam("endTime", Long.MAX_VALUE);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : Store.where(table, "personIdNo", personIdNo)) {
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
        return rows;
    }

    private static JsonObject owned(Request req, String table, int idNo) {
        JsonObject stored = Store.get(table, idNo);
        if (stored == null) {
            throw new ApiException("NOT_FOUND", "没有该记录");
        }
        MemberApi.personOfUser(req.user(), Json.integer(stored, "personIdNo", 0));
        return stored;
    }

    /**
     * Stores a new reading of the user or one of his members. The same uuid saved twice (a retry
     * after a lost answer) gives back the row stored the first time.
     */
    private static JsonObject insert(Request req, String table, String id, JsonObject posted) {
        int personIdNo = Json.integer(posted, "personIdNo", req.intParam("personIdNo", req.userId()));
        MemberApi.personOfUser(req.user(), personIdNo);
        String uuid = Json.str(posted, "uuid");
        if (uuid != null && !uuid.isEmpty()) {
            for (JsonObject row : Store.where(table, "uuid", uuid)) {
                if (Json.integer(row, "personIdNo", 0) == personIdNo) {
                    return row;
                }
            }
        }
        JsonObject row = new JsonObject();
        Json.merge(posted, row, id, "sync");
        if (TEMPERATURE.equals(table) && row.has("temperature")) {
            // Kept to one decimal: the app sends a float, so 37.8 arrives as 37.79999923706055.
            row.addProperty("temperature", Math.round(row.get("temperature").getAsDouble() * 10) / 10.0);
        }
        row.addProperty("personIdNo", personIdNo);
        if (Json.lng(row, "modifyDatetime", 0) == 0) {
            row.addProperty("modifyDatetime", System.currentTimeMillis());
        }
        if (Json.lng(row, "measureDatetime", 0) == 0) {
            row.addProperty("measureDatetime", Json.lng(row, "modifyDatetime", 0));
        }
        if (!row.has("deleteFlag")) {
            row.addProperty("deleteFlag", 0);
        }
        row.addProperty(id, 0);
        return Store.insert(table, id, row);
    }

    /**
     * Applies the posted fields to the stored row unless the stored row was changed later.
     */
    private static JsonObject update(Request req, String table, String id, JsonObject posted) {
        JsonObject stored = owned(req, table, Json.integer(posted, id, 0));
        if (Json.lng(posted, "modifyDatetime", 0) >= Json.lng(stored, "modifyDatetime", 0)) {
            Json.merge(posted, stored, id, "personIdNo", "sync");
        }
        return stored;
    }

    /** The table of a device report type: 1 blood pressure, 2 blood sugar, 3 body fat; else none. */
    static String reportTable(int reportType) {
        return reportType == 1 ? BloodPressureApi.TABLE : reportType == 2 ? BLOOD_SUGAR : reportType == 3 ? BMI : null;
    }

    /**
     * The blood-sugar (reportType 2) or body-fat (3) report page of the readings: count, average,
     * highest and lowest, and how many fall in each grade the app's screens show (blood sugar:
     * below 3.9 low, below 6.1 (10 after a meal) normal, else high; BMI: below 18.5 thin, up to
     * 23.9 normal, up to 27.9 overweight, else obese).
     */
    static Object report(Request req, String header, List<JsonObject> rows) {
        boolean sugar = req.intParam("reportType", 1) == 2;
        String title = sugar ? "血糖报告" : "体脂报告";
        StringBuilder html = new StringBuilder(header);
        if (rows.isEmpty()) {
            return Reply.html(title, html.append("<p>该时间段内没有测量数据</p>").toString());
        }
        String[] names = sugar ? new String[]{"血糖(mmol/L)"} : new String[]{"体重(kg)", "BMI", "人体脂肪(%)"};
        String[] fields = sugar ? new String[]{"bloodGlucose"} : new String[]{"weight", "bmi", "fatPrecentage"};
        String[] grades = sugar ? new String[]{"偏低", "正常", "偏高"} : new String[]{"偏瘦", "正常", "超重", "肥胖"};
        int[] counts = new int[grades.length];
        html.append("<p>测量次数：").append(rows.size()).append("</p><table border=\"1\">")
                .append("<tr><th></th><th>平均</th><th>最高</th><th>最低</th></tr>");
        for (int i = 0; i < fields.length; i++) {
            double sum = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
            for (JsonObject row : rows) {
                double v = row.has(fields[i]) ? row.get(fields[i]).getAsDouble() : 0;
                sum += v;
                max = Math.max(max, v);
                min = Math.min(min, v);
            }
            html.append("<tr><td>").append(names[i]).append("</td><td>").append(String.format("%.1f", sum / rows.size()))
                    .append("</td><td>").append(String.format("%.1f", max)).append("</td><td>")
                    .append(String.format("%.1f", min)).append("</td></tr>");
        }
        for (JsonObject row : rows) {
            double v = row.has(fields[sugar ? 0 : 1]) ? row.get(fields[sugar ? 0 : 1]).getAsDouble() : 0;
            if (sugar) {
                double high = Json.integer(row, "measureCondition", 0) == 2 ? 10 : 6.1;
                counts[v < 3.9 ? 0 : v < high ? 1 : 2]++;
            } else {
                counts[v < 18.5 ? 0 : v <= 23.9 ? 1 : v <= 27.9 ? 2 : 3]++;
            }
        }
        html.append("</table><p>");
        for (int i = 0; i < grades.length; i++) {
            html.append(i == 0 ? "" : "，").append(grades[i]).append(" ").append(counts[i]).append(" 次");
        }
        return Reply.html(title, html.append("</p>").toString());
    }
}
