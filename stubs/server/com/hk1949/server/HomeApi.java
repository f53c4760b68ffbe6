package com.hk1949.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The home feed: information columns and articles (seed "informationColumns",
 * "information"), lessons ("lessons"), system notices ("messageNotices") with each user's read and
 * deleted marks, daily missions ("missions") with the day's completion records and their point
 * rewards, health activities ("activities"), the QR invite of a patient
 * (doctor/scanCode), the app's newest version ("appVersions") with its package, and the plain
 * pages of the web app (/webapp/...).
 */
class HomeApi implements Area {

    static final String INFO_VIEW = "informationView";
    static final String NOTICE_MARK = "messageNoticeMark";
    static final String MISSION_RECORD = "missionRecord";
    static final String INVITATION = "invitation";
    /** a person's sign-up to an activity (bean PersonActivityRegister) */
    static final String ACTIVITY_REGISTER = "personActivityRegister";

    /** the mission that is done by opening the day's tasks (sign-in) */
    static final String TYPE_SIGN_IN = "1";
    /** the mission that is done by saving a blood-pressure reading */
    static final String TYPE_BLOOD_PRESSURE = "2";
    /** the mission that is done by saving a medication record */
    static final String TYPE_MEDICATION = "3";

    @Override
    public void register(Router router) {
        registerInformation(router);
        registerNotices(router);
        registerMissions(router);
        registerActivities(router);
        registerVersions(router);
        router.on("doctor/scanCode", new Handler() {
            @Override
            public Object handle(Request req) {
                int inviter = Integer.parseInt(req.required("inviteIdNo"));
                String phone = req.required("invitedphone");
                JsonObject person = Store.get(Accounts.PERSON, inviter);
                if (person == null) {
                    return Reply.fail("邀请人不存在");
                }
                if (phone.equals(Json.str(person, "mobilephone"))) {
                    return Reply.fail("不能邀请自己");
                }
                for (JsonObject row : Store.where(INVITATION, "invitedphone", phone)) {
                    if (Json.integer(row, "inviteIdNo", 0) == inviter) {
                        return Reply.fail("已接受过该邀请");
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("inviteIdNo", inviter);
                row.addProperty("invitedphone", phone);
                row.addProperty("inviteDatetime", System.currentTimeMillis());
                Store.insert(INVITATION, "invitationIdNo", row);
                JsonObject reply = Reply.ok(row);
                reply.addProperty("message", "邀请成功");
                return reply;
            }
        });
        router.on("/webapp/*", new Handler() {
            @Override
            public Object handle(Request req) {
                String page = String.join("/", req.args);
                return Reply.html(page, "<h3>" + page + "</h3>");
            }
        });
    }

    // ------------------------------------------------------------------ information, lessons

    private void registerInformation(Router router) {
        router.on("informationColumn/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Reply.array(Seed.list("informationColumns")));
            }
        });
        router.on("information/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String column = req.param("columnCode");
                String keyWord = req.param("titleKeyWord");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject info : Seed.list("information")) {
                    if (column != null && !column.isEmpty() && !column.equals(Json.str(info, "columnCode"))) {
                        continue;
                    }
                    if (keyWord != null && !Json.str(info, "title").contains(keyWord)) {
                        continue;
                    }
                    info.remove("content");
                    info.addProperty("viewCount", views(Json.integer(info, "contentIdNo", 0)));
                    rows.add(info);
                }
                return Reply.page(rows, req);
            }
        });
        router.on("lesson/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String keyWord = req.param("titleKeyWord");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject lesson : Seed.list("lessons")) {
                    if (keyWord == null || Json.str(lesson, "title").contains(keyWord)) {
                        lesson.remove("content");
                        rows.add(lesson);
                    }
                }
                return Reply.page(rows, req);
            }
        });
        // the page of an article or a lesson; each view is counted
        router.on("information/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                int id = req.argInt(0);
                JsonObject content = Seed.find("information", "contentIdNo", id);
                if (content == null) {
                    content = Seed.find("lessons", "contentIdNo", id);
                }
                if (content == null) {
                    return null;
                }
                JsonObject counter = Store.get(INFO_VIEW, id);
                if (counter == null) {
                    counter = new JsonObject();
                    counter.addProperty("contentIdNo", id);
                    counter.addProperty("viewCount", 0);
                    Store.insert(INFO_VIEW, "contentIdNo", counter);
                }
                counter.addProperty("viewCount", Json.integer(counter, "viewCount", 0) + 1);
                String title = Json.str(content, "title");
                return Reply.html(title, "<h2>" + title + "</h2><p>" + Json.str(content, "content") + "</p>");
            }
        });
    }

    private static int views(int contentIdNo) {
        JsonObject counter = Store.get(INFO_VIEW, contentIdNo);
        return counter == null ? 0 : Json.integer(counter, "viewCount", 0);
    }

    // ------------------------------------------------------------------ system notices

    private void registerNotices(Router router) {
        router.on("doctorMessageNotification/queryMessage", new Handler() {
            @Override
            public Object handle(Request req) {
                int user = req.userId();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject notice : Seed.list("messageNotices")) {
                    JsonObject mark = mark(user, Json.integer(notice, "doctorMessageId", 0));
                    if (mark == null || !Json.bool(mark, "deleted")) {
                        rows.add(view(req, notice, mark));
                    }
                }
                return Reply.ok(Reply.array(rows));
            }
        });
        router.on("doctorMessageNotification/queryMessageContent/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject mark = markOf(req.userId(), req.argInt(0));
                mark.addProperty("read", true);
                return Reply.ok(view(req, notice(req.argInt(0)), mark));
            }
        });
        router.on("doctorMessageNotification/deleteMessage/*", new Handler() {
            @Override
            public Object handle(Request req) {
                markOf(req.userId(), req.argInt(0)).addProperty("deleted", true);
                return Reply.ok();
            }
        });
        router.on("doctorMessageNotification/queryNewMessage", new Handler() {
            @Override
            public Object handle(Request req) {
                int user = req.userId();
                for (JsonObject notice : Seed.list("messageNotices")) {
                    JsonObject mark = mark(user, Json.integer(notice, "doctorMessageId", 0));
                    if (mark == null || !Json.bool(mark, "read") && !Json.bool(mark, "deleted")) {
                        return Reply.ok("true");
                    }
                }
                return Reply.ok("false");
            }
        });
        router.on("doctorMessageNotification/page/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject notice = Seed.find("messageNotices", "doctorMessageId", req.argInt(0));
                if (notice == null) {
                    return null;
                }
                String title = Json.str(notice, "title");
                return Reply.html(title, "<h2>" + title + "</h2><p>" + Json.str(notice, "content") + "</p>");
            }
        });
    }

    private static JsonObject notice(int id) {
        JsonObject notice = Seed.find("messageNotices", "doctorMessageId", id);
        if (notice == null) {
            throw new ApiException(ApiException.NOT_FOUND, "消息不存在");
        }
        return notice;
    }

    private static JsonObject mark(int personIdNo, int messageId) {
        for (JsonObject mark : Store.where(NOTICE_MARK, "personIdNo", personIdNo)) {
            if (Json.integer(mark, "doctorMessageId", 0) == messageId) {
                return mark;
            }
        }
        return null;
    }

    /** the user's mark of a notice that exists and is not deleted, made on first use */
    private static JsonObject markOf(int personIdNo, int messageId) {
        notice(messageId);
        JsonObject mark = mark(personIdNo, messageId);
        if (mark == null) {
            mark = new JsonObject();
            mark.addProperty("personIdNo", personIdNo);
            mark.addProperty("doctorMessageId", messageId);
            mark.addProperty("read", false);
            mark.addProperty("deleted", false);
            Store.insert(NOTICE_MARK, "markIdNo", mark);
        } else if (Json.bool(mark, "deleted")) {
            throw new ApiException(ApiException.NOT_FOUND, "消息不存在");
        }
        return mark;
    }

    private static JsonObject view(Request req, JsonObject notice, JsonObject mark) {
        JsonObject row = new JsonObject();
        Json.copy(notice, row, "doctorMessageId", "title", "sendTime");
        row.addProperty("readStatus", mark != null && Json.bool(mark, "read") ? "1" : "0");
        row.addProperty("contentUrl", req.baseUrl() + Router.API_PREFIX + "doctorMessageNotification/page/"
                + Json.integer(notice, "doctorMessageId", 0));
        return row;
    }

    // ------------------------------------------------------------------ daily missions

    private void registerMissions(Router router) {
        router.on("personmission/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                completeMission(personIdNo, TYPE_SIGN_IN);
                List<JsonObject> tasks = new ArrayList<>();
                for (JsonObject mission : Seed.list("missions")) {
                    JsonObject record = todaysRecord(personIdNo, Json.integer(mission, "missionId", 0));
                    mission.add("record", record == null ? JsonNull.INSTANCE : record);
                    JsonObject task = new JsonObject();
                    task.addProperty("personIdNo", personIdNo);
                    task.addProperty("sysMissionId", Json.integer(mission, "missionId", 0));
                    task.addProperty("sysMissionName", Json.str(mission, "missionName"));
                    task.add("missionDict", mission);
                    tasks.add(task);
                }
                return Reply.ok(Reply.array(tasks));
            }
        });
        // the reward of a mission done today, once
        router.on("mission/bonus", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.userId();
                int missionId = Integer.parseInt(req.required("missionId"));
                JsonObject mission = Seed.find("missions", "missionId", missionId);
                if (mission == null) {
                    return Reply.fail("任务不存在");
                }
                JsonObject record = todaysRecord(personIdNo, missionId);
                if (record == null) {
                    return Reply.fail("任务还未完成");
                }
                if (!"0".equals(Json.str(record, "bonusStatus"))) {
                    return Reply.fail("奖励已领取");
                }
                record.addProperty("bonusStatus", "1");
                MineApi.credit(personIdNo, 1, Json.integer(mission, "missionPoints", 0), Json.str(mission, "missionName"));
                return Reply.ok();
            }
        });
    }

    /**
     * Marks today's missions of the type as done for the person (the areas that save a
     * measurement or a medication record call this); the reward stays to be collected.
     */
    static void completeMission(int personIdNo, String missionType) {
        for (JsonObject mission : Seed.list("missions")) {
            int missionId = Json.integer(mission, "missionId", 0);
            if (missionType.equals(Json.str(mission, "missionType")) && todaysRecord(personIdNo, missionId) == null) {
                JsonObject record = new JsonObject();
                record.addProperty("personIdNo", personIdNo);
                record.addProperty("missionId", missionId);
                record.addProperty("missionPoints", Json.integer(mission, "missionPoints", 0));
                record.addProperty("completeDatetime", System.currentTimeMillis());
                record.addProperty("bonusStatus", "0");
                Store.insert(MISSION_RECORD, "recordId", record);
            }
        }
    }

    private static JsonObject todaysRecord(int personIdNo, int missionId) {
        String today = day(System.currentTimeMillis());
        for (JsonObject record : Store.where(MISSION_RECORD, "personIdNo", personIdNo)) {
            if (Json.integer(record, "missionId", 0) == missionId
                    && today.equals(day(Json.lng(record, "completeDatetime", 0)))) {
                return record;
            }
        }
        return null;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    // ------------------------------------------------------------------ health activities

    private void registerActivities(Router router) {
        // Sign-ups are made on the web app's detail page (below): the person's sign-ups in the store
        // come with their activity, null when he has none (a guest has none). The app appends
        // "?token=" to the detail address, so the activity's id is in its path.
        router.on("activity/personActivityList", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = Accounts.byToken(req.token());
                int personIdNo = user == null ? 0 : user.get("personIdNo").getAsInt();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject info : Seed.list("activities")) {
                    int activityIdNo = Json.integer(info, "activityIdNo", 0);
                    FileApi.absolutePic(req, info, "activityPic");
                    info.addProperty("detailUrl", req.baseUrl() + "/webapp/ghp/activity/detail/" + activityIdNo);
                    List<JsonObject> registers = signUps(personIdNo, activityIdNo);
                    JsonObject row = new JsonObject();
                    row.add("activityInfo", info);
                    row.add("personActivityRegisters", registers.isEmpty() ? JsonNull.INSTANCE : Reply.array(registers));
                    rows.add(row);
                }
                return Reply.ok(Reply.array(rows));
            }
        });
        // The web app's detail page of an activity: its sign-up link (for a known token) stores the
        // person's sign-up.
        router.on("/webapp/ghp/activity/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject info = activity(req.argInt(0));
                StringBuilder html = new StringBuilder("<h3>").append(Json.str(info, "activityName")).append("</h3><p>")
                        .append(Json.str(info, "summary")).append("</p>");
                if (Accounts.byToken(req.token()) != null) {
                    html.append("<p><a href=\"/webapp/ghp/activity/join/").append(req.arg(0)).append("?token=")
                            .append(req.token()).append("\">报名参加</a></p>");
                }
                return Reply.html(Json.str(info, "activityName"), html.toString());
            }
        });
        router.on("/webapp/ghp/activity/join/*", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.userId();
                int activityIdNo = req.argInt(0);
                activity(activityIdNo); // ESYS0003 for an unknown activity
                if (!signUps(personIdNo, activityIdNo).isEmpty()) {
                    return Reply.html("报名", "<p>已报名</p>");
                }
                JsonObject register = new JsonObject();
                register.addProperty("personIdNo", personIdNo);
                register.addProperty("activityIdNo", activityIdNo);
                register.addProperty("registerDatetime", System.currentTimeMillis());
                Store.insert(ACTIVITY_REGISTER, "registerIdNo", register);
                return Reply.html("报名", "<p>报名成功</p>");
            }
        });
        // the Mine tab's "my activities": the activities the person has signed up to
        router.on("/webapp/ghp/person/activity", new Handler() {
            @Override
            public Object handle(Request req) {
                StringBuilder html = new StringBuilder("<h3>我的活动</h3>");
                List<JsonObject> registers = Store.where(ACTIVITY_REGISTER, "personIdNo", req.userId());
                if (registers.isEmpty()) {
                    html.append("<p>还没有参加活动</p>");
                }
                for (JsonObject register : registers) {
                    JsonObject info = Seed.find("activities", "activityIdNo", Json.integer(register, "activityIdNo", 0));
                    html.append("<p>").append(Json.str(info, "activityName")).append("<br>活动时间：")
                            .append(Json.str(info, "activityStartDateTime")).append(" - ")
                            .append(Json.str(info, "activityEndDateTime")).append("</p>");
                }
                return Reply.html("我的活动", html.toString());
            }
        });
    }

    /** The seed's activity; ESYS0003 when there is none. */
    private static JsonObject activity(int activityIdNo) {
        JsonObject info = Seed.find("activities", "activityIdNo", activityIdNo);
        if (info == null) {
            throw new ApiException(ApiException.NOT_FOUND, "活动不存在");
        }
        return info;
    }

    /** The person's sign-ups to the activity. */
    private static List<JsonObject> signUps(int personIdNo, int activityIdNo) {
        List<JsonObject> registers = new ArrayList<>();
        for (JsonObject register : Store.where(ACTIVITY_REGISTER, "personIdNo", personIdNo)) {
            if (Json.integer(register, "activityIdNo", 0) == activityIdNo) {
                registers.add(register);
            }
        }
        return registers;
    }

    // ------------------------------------------------------------------ app versions

    private void registerVersions(Router router) {
        // data: the newest version of the device type when it is newer than the caller's, else null
        router.on("appVersion/queryNewVersion", new Handler() {
            @Override
            public Object handle(Request req) {
                String running = req.param("versionName", "");
                JsonObject newest = null;
                for (JsonObject version : Seed.list("appVersions")) {
                    if (Json.str(version, "deviceType").equals(req.param("deviceType", "android"))
                            && compareVersions(Json.str(version, "newVersionCode"), running) > 0
                            && (newest == null || compareVersions(Json.str(version, "newVersionCode"), Json.str(newest, "newVersionCode")) > 0)) {
                        newest = version;
                    }
                }
                if (newest == null) {
                    return Reply.ok(JsonNull.INSTANCE);
                }
                newest.addProperty("url", req.baseUrl() + Router.API_PREFIX + "appVersion/download/" + Json.str(newest, "apk"));
                newest.remove("apk");
                return Reply.ok(newest);
            }
        });
        router.on("appVersion/download/*", new Handler() {
            @Override
            public Object handle(Request req) {
                String name = req.arg(0);
                byte[] data = name.contains("..") ? null : Seed.read("apk/" + name);
                return data == null ? null : Reply.raw("application/vnd.android.package-archive", data);
            }
        });
    }

    /** "1.10" > "1.9" > "1.1" = "1.1.0"; parts that are not numbers count as 0 */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
