package com.hk1949.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device-data web pages the report and badge screens load (deviceData/report and
 * deviceData/badge): computed from the readings a person saved between startDate and endDate
 * (ms). reportType 1 is blood pressure (the rows of BloodPressureApi), 2 blood sugar and 3 body fat
 * (the rows of BodyDataApi, which also writes their report pages).
 */
public class DeviceDataApi implements Area {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Override
    public void register(Router router) {
        router.on("deviceData/report", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> rows = readings(req);
                if (req.intParam("reportType", 1) != 1) {
                    return BodyDataApi.report(req, header(req, req.intParam("reportType", 1) == 2 ? "血糖报告" : "体脂报告"), rows);
                }
                StringBuilder html = new StringBuilder(header(req, "血压报告"));
                if (rows.isEmpty()) {
                    return Reply.html("血压报告", html.append("<p>该时间段内没有测量数据</p>").toString());
                }
                int[] sum = new int[3];
                int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
                int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
                int low = 0, normal = 0, high = 0, superHigh = 0;
                for (JsonObject row : rows) {
                    int[] v = {Json.integer(row, "sbp", 0), Json.integer(row, "dbp", 0), Json.integer(row, "pulseRate", 0)};
                    for (int i = 0; i < 3; i++) {
                        sum[i] += v[i];
                        max[i] = Math.max(max[i], v[i]);
                        min[i] = Math.min(min[i], v[i]);
                    }
                    // The grades of the app's JudgeConditionProcessor.
                    if (v[0] < 90 || v[1] < 60) {
                        low++;
                    } else if (v[0] <= 140 && v[1] <= 90) {
                        normal++;
                    } else if (v[0] <= 160 && v[1] <= 100) {
                        high++;
                    } else {
                        superHigh++;
                    }
                }
                int n = rows.size();
                html.append("<p>测量次数：").append(n).append("</p><table border=\"1\">")
                        .append("<tr><th></th><th>平均</th><th>最高</th><th>最低</th></tr>");
                String[] names = {"收缩压(mmHg)", "舒张压(mmHg)", "脉率(次/分钟)"};
                for (int i = 0; i < 3; i++) {
                    html.append("<tr><td>").append(names[i]).append("</td><td>").append(Math.round((float) sum[i] / n))
                            .append("</td><td>").append(max[i]).append("</td><td>").append(min[i]).append("</td></tr>");
                }
                html.append("</table><p>过低 ").append(low).append(" 次，正常 ").append(normal).append(" 次，偏高 ")
                        .append(high).append(" 次，超高 ").append(superHigh).append(" 次</p>");
                return Reply.html("血压报告", html.toString());
            }
        });
        router.on("deviceData/badge", new Handler() {
            @Override
            public Object handle(Request req) {
                long from = req.longParam("startDate", 0);
                long to = req.longParam("endDate", System.currentTimeMillis());
                Set<Long> days = new HashSet<>();
                for (JsonObject row : readings(req)) {
                    days.add((Json.lng(row, "measureDatetime", 0) - from) / DAY);
                }
                long total = Math.max(1, (to - from + DAY - 1) / DAY);
                StringBuilder html = new StringBuilder(header(req, "测量勋章"));
                html.append("<p>").append(total).append(" 天中测量了 ").append(days.size()).append(" 天</p>");
                html.append(days.size() >= total ? "<h2>坚持测量勋章</h2>" : "<p>每天都测量即可获得坚持测量勋章</p>");
                return Reply.html("测量勋章", html.toString());
            }
        });
    }

    private static String header(Request req, String title) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return "<h3>" + title + "</h3><p>" + format.format(new Date(req.longParam("startDate", 0))) + " ~ "
                + format.format(new Date(req.longParam("endDate", System.currentTimeMillis()))) + "</p>";
    }

    /** The person's live readings of the report type within startDate..endDate. */
    private static List<JsonObject> readings(Request req) {
        int personIdNo = req.intParam("personIdNo", req.userId());
        MemberApi.personOfUser(req.user(), personIdNo);
        long from = req.longParam("startDate", 0);
        long to = req.longParam("endDate", System.currentTimeMillis());
        List<JsonObject> rows = new ArrayList<>();
        String table = BodyDataApi.reportTable(req.intParam("reportType", 1));
        if (table == null) {
            return rows;
        }
        for (JsonObject row : Store.where(table, "personIdNo", personIdNo)) {
            long at = Json.lng(row, "measureDatetime", 0);
            if (Json.integer(row, "deleteFlag", 0) != 1 && at >= from && at <= to) {
                rows.add(row);
            }
        }
        return rows;
    }
}
