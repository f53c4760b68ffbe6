package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exam orders after booking (evaluate, delete; the order rows are ExamApi's) and health reports:
 * reports a user adds by photos or types in, hospital reports found under a phone
 * number (SMS code) and attached to the user or his members, report types, the item dictionary
 * for typed-in reports, and the object store the app's AliUploader writes the photos to.
 * Hospital reports come from the seed key "hospitalReports"; an attached one is a row of the
 * Store table "healthReport" (visitIdNo) with "hospitalVisitIdNo" = the seed row's visitIdNo.
 */
class ReportApi implements Area {

    static final String REPORTS = "healthReport";
    private static final String APPRAISALS = "physicalAppraise";
    private static final String OSS_BUCKET = "hkfs";

    /** Object store: "bucket/key" -> file id of Store.saveFile. */
    private static final Map<String, Integer> OBJECTS = new HashMap<>();
    /** Phones whose SMS code a user has shown, so he may attach their hospital reports. */
    private static final Map<Integer, Set<String>> VERIFIED_PHONES = new HashMap<>();

    @Override
    public void register(Router router) {
        registerOrders(router);
        registerReports(router);
        registerDictionary(router);
        registerObjectStore(router);
    }

    // ------------------------------------------------------------------ orders

    private void registerOrders(Router router) {
        router.on("physicalAppraise/save", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                JsonObject order = Store.owned(ExamApi.ORDERS, Integer.parseInt(req.required("serviceIdNo")), req.userId());
                for (String degree : new String[]{"satisfactionDegree", "serviceQuality"}) {
                    int value = Json.integer(body, degree, 0);
                    if (value < 1 || value > 5) {
                        throw new ApiException("请为本次服务评分");
                    }
                }
                ExamApi.moveState(order, 5, 6);
                JsonObject appraisal = body.deepCopy();
                appraisal.addProperty("personIdNo", req.userId());
                appraisal.addProperty("hospitalIdNo", Json.integer(order, "hospitalIdNo", 0));
                Store.insert(APPRAISALS, "appraiseIdNo", appraisal);
                order.addProperty("appraiseIdNo", appraisal.get("appraiseIdNo").getAsInt());
                return Reply.ok();
            }
        });
        router.on("v2/physicalOrder/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = Store.owned(ExamApi.ORDERS, req.argInt(0), req.userId());
                int status = Json.integer(order, "currentStatus", 0);
                if (status != 4 && status != 5 && status != 6 && status != 7 && status != 10) {
                    throw new ApiException("该订单不能删除");
                }
                Store.remove(ExamApi.ORDERS, req.argInt(0));
                return Reply.ok();
            }
        });
        router.on("v2/physicalOrder/getBonusUsedOfOrder/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = Store.owned(ExamApi.ORDERS, req.argInt(0), req.userId());
                JsonArray used = new JsonArray();
                if (order.has("locUsedBonus") && order.get("locUsedBonus").isJsonObject()) {
                    used.add(order.get("locUsedBonus"));
                }
                return Reply.ok(used);
            }
        });
    }

    // ------------------------------------------------------------------ reports

    private void registerReports(Router router) {
        router.on("haPhysicalVisit/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject person = MemberApi.personOfUser(req.user(), req.intParam("personIdNo", req.userId()));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject report : newestFirst(Store.where(REPORTS, "personIdNo", person.get("personIdNo").getAsInt()))) {
                    rows.add(view(req, report));
                }
                return Reply.page(rows, req);
            }
        });
        router.on("haPhysicalVisit/queryById/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject report = ownReport(req, req.argInt(0));
                report.addProperty("readFlag", "1");
                return Reply.ok(view(req, report));
            }
        });
        router.on("haPhysicalVisit/deleteVisitInfo/*", new Handler() {
            @Override
            public Object handle(Request req) {
                ownReport(req, req.argInt(0));
                Store.remove(REPORTS, req.argInt(0));
                return Reply.ok();
            }
        });
        router.on("haPhysicalVisit/uploadVisitInfo", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                JsonObject person = MemberApi.personOfUser(req.user(), Json.integer(body, "personIdNo", req.userId()));
                JsonObject report = new JsonObject();
                report.addProperty("personIdNo", person.get("personIdNo").getAsInt());
                report.addProperty("readFlag", "1");
                report.add("fileInfos", new JsonArray());
                report.add("itemInfos", new JsonArray());
                fill(report, body, person);
                Store.insert(REPORTS, "visitIdNo", report);
                return Reply.ok(report.get("visitIdNo"));
            }
        });
        router.on("haPhysicalVisit/updateVisitInfo", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                JsonObject stored = ownReport(req, Integer.parseInt(req.required("visitIdNo")));
                JsonObject report = stored.deepCopy();
                JsonObject person = Store.get(Accounts.PERSON, Json.integer(report, "personIdNo", 0));
                if (body.has("personIdNo")) {
                    person = MemberApi.personOfUser(req.user(), Json.integer(body, "personIdNo", 0));
                    report.addProperty("personIdNo", person.get("personIdNo").getAsInt());
                }
                Set<Integer> deleted = new HashSet<>();
                for (JsonElement e : array(body, "delFileInfoList")) {
                    deleted.add(Json.integer(e.getAsJsonObject(), "fileIdNo", 0));
                }
                JsonArray kept = new JsonArray();
                for (JsonElement e : array(report, "fileInfos")) {
                    if (!deleted.contains(Json.integer(e.getAsJsonObject(), "fileIdNo", 0))) {
                        kept.add(e);
                    }
                }
                report.add("fileInfos", kept);
                fill(report, body, person);
                Store.insert(REPORTS, "visitIdNo", report);
                return Reply.ok(report.get("visitIdNo"));
            }
        });
        router.on("archive/getArchiveType", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                return Reply.ok(Reply.array(Seed.list("archiveTypes")));
            }
        });
        router.on("haPhysicalVisit/queryHospitalPhysicalReportList", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                String phone = verifiedPhone(req, user);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject hospitalReport : unattached(phone)) {
                    JsonObject row = new JsonObject();
                    Json.copy(hospitalReport, row, "visitIdNo", "personName", "sex", "company", "hospitalName", "physicalDateTime");
                    rows.add(row);
                }
                return Reply.ok(Reply.array(rows));
            }
        });
        router.on("haPhysicalVisit/attachHospitalReports", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Reply.array(attach(req, req.user(), req.array())));
            }
        });
        router.on("haPhysicalVisit/bindUserReport", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                int userId = user.get("personIdNo").getAsInt();
                if (req.param("verifyCode") != null) {
                    String phone = verifiedPhone(req, user);
                    for (JsonObject hospitalReport : unattached(phone)) {
                        attachTo(req, hospitalReport, user);
                    }
                }
                Set<Integer> persons = new HashSet<>();
                persons.add(userId);
                for (JsonObject member : MemberApi.membersOf(userId)) {
                    persons.add(member.get("memberIdNo").getAsInt());
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject report : newestFirst(Store.all(REPORTS))) {
                    if (persons.contains(Json.integer(report, "personIdNo", 0))) {
                        rows.add(view(req, report));
                    }
                }
                return Reply.page(rows, req);
            }
        });
    }

    /** The report if it is the user's or one of his members'; NOT_FOUND otherwise. */
    private static JsonObject ownReport(Request req, int visitIdNo) {
        JsonObject report = Store.get(REPORTS, visitIdNo);
        if (report == null) {
            throw new ApiException(ApiException.NOT_FOUND, "报告不存在");
        }
        MemberApi.personOfUser(req.user(), Json.integer(report, "personIdNo", 0));
        return report;
    }

    /**
     * Copies what the user entered onto the report: typed-in results (dataSource "2", graded
     * against their reference range) replace the items; uploaded photos (dataSource "1", stored
     * keys) are added as picture files.
     */
    private static void fill(JsonObject report, JsonObject body, JsonObject person) {
        String dataSource = Json.str(body, "dataSource");
        if (dataSource == null) {
            dataSource = Json.str(report, "dataSource");
        }
        if (!"1".equals(dataSource) && !"2".equals(dataSource)) {
            throw new ApiException("报告来源无效");
        }
        if (isEmpty(Json.str(body, "hospitalName")) && isEmpty(Json.str(report, "hospitalName"))) {
            throw new ApiException("请填写体检机构");
        }
        Json.copy(body, report, "hospitalIdNo", "hospitalName", "physicalDateTime", "directDateTime", "physicalPackage", "archiveType");
        report.addProperty("dataSource", dataSource);
        if (!isEmpty(Json.str(body, "personName"))) {
            report.addProperty("personName", Json.str(body, "personName"));
        } else if (isEmpty(Json.str(report, "personName")) || body.has("personIdNo")) {
            report.addProperty("personName", Json.str(person, "personName"));
        }
        if ("2".equals(dataSource)) {
            JsonArray items = new JsonArray();
            int autoIdNo = 0;
            for (JsonElement e : array(report, "itemInfos")) {
                autoIdNo = Math.max(autoIdNo, Json.integer(e.getAsJsonObject(), "autoIdNo", 0));
            }
            for (JsonElement e : array(body, "itemInfos")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                if (Json.integer(item, "autoIdNo", 0) <= 0) {
                    item.addProperty("autoIdNo", ++autoIdNo);
                }
                grade(item);
                items.add(item);
            }
            if (items.size() == 0) {
                throw new ApiException("请先录入检查指标");
            }
            report.add("itemInfos", items);
        }
        JsonArray files = array(report, "fileInfos");
        for (JsonElement e : array(body, "fileInfos")) {
            String key = Json.str(e.getAsJsonObject(), "filePath");
            Integer fileId = OBJECTS.get(OSS_BUCKET + "/" + key);
            if (fileId == null) {
                throw new ApiException("图片未上传: " + key);
            }
            JsonObject file = new JsonObject();
            file.addProperty("fileIdNo", fileId);
            file.addProperty("filePath", key);
            file.addProperty("fileName", key.substring(key.lastIndexOf('/') + 1));
            file.addProperty("fileType", 3);
            file.addProperty("ossKey", key);
            files.add(file);
        }
        report.add("fileInfos", files);
        if ("1".equals(dataSource) && files.size() == 0) {
            throw new ApiException("请添加报告图片");
        }
    }

    /**
     * A quantity result outside its reference range "low-high" is abnormal (exceptionSign "0")
     * with resultPrompt "1" (high) or "2" (low); otherwise normal ("1").
     */
    static void grade(JsonObject item) {
        JsonObject dict = Seed.find("dicPhysicalItems", "itemCode", Json.str(item, "itemCode"));
        String scope = Json.str(item, "referenceScope");
        if (isEmpty(scope) && dict != null) {
            scope = Json.str(dict, "referenceScope");
        }
        item.addProperty("referenceScope", scope == null ? "" : scope);
        item.addProperty("resultType", item.has("quantityResult") && !item.get("quantityResult").isJsonNull());
        String sign = "1";
        String prompt = "";
        if (item.get("resultType").getAsBoolean() && scope != null && scope.matches("[0-9.]+-[0-9.]+")) {
            double value = item.get("quantityResult").getAsDouble();
            String[] range = scope.split("-");
            if (value > Double.parseDouble(range[1])) {
                sign = "0";
                prompt = "1";
            } else if (value < Double.parseDouble(range[0])) {
                sign = "0";
                prompt = "2";
            }
        }
        item.addProperty("exceptionSign", sign);
        item.addProperty("resultPrompt", prompt);
    }

    /** The report as the app reads it (HealthReport): person details, file links, item dictionary. */
    private static JsonObject view(Request req, JsonObject report) {
        JsonObject view = report.deepCopy();
        JsonObject person = Store.get(Accounts.PERSON, Json.integer(report, "personIdNo", 0));
        if (person != null) {
            JsonObject p = Accounts.view(person);
            Json.copy(p, view, "sex", "age");
            if (!isEmpty(Json.str(p, "picPath"))) {
                view.add("personPicPathThumb", p.get("picPath"));
            }
        }
        for (JsonElement e : array(view, "fileInfos")) {
            JsonObject file = e.getAsJsonObject();
            String key = Json.str(file, "ossKey");
            file.addProperty("fileURL", key != null
                    ? req.baseUrl() + Router.API_PREFIX + "oss/" + OSS_BUCKET + "/" + key
                    : req.baseUrl() + Router.API_PREFIX + "file/download/" + Json.integer(file, "fileIdNo", 0) + "?token=" + req.token());
        }
        for (JsonElement e : array(view, "itemInfos")) {
            JsonObject item = e.getAsJsonObject();
            item.add("localAutoIdNo", item.get("autoIdNo"));
            JsonObject dict = Seed.find("dicPhysicalItems", "itemCode", Json.str(item, "itemCode"));
            if (dict != null) {
                item.add("itemDict", dict);
            }
        }
        return view;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> reports) {
        Collections.sort(reports, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Json.lng(b, "physicalDateTime", 0), Json.lng(a, "physicalDateTime", 0));
            }
        });
        return reports;
    }

    // ------------------------------------------------------------------ hospital reports

    /** Checks the SMS code of the phone in the body and remembers the phone for the user. */
    private static String verifiedPhone(Request req, JsonObject user) {
        String phone = req.required("mobilephone");
        if (!Accounts.checkSmsCode(phone, req.param("verifyCode"))) {
            throw new ApiException("验证码错误");
        }
        int userId = user.get("personIdNo").getAsInt();
        if (!VERIFIED_PHONES.containsKey(userId)) {
            VERIFIED_PHONES.put(userId, new HashSet<String>());
        }
        VERIFIED_PHONES.get(userId).add(phone);
        return phone;
    }

    /** The seed's hospital reports of the phone that no one holds yet. */
    private static List<JsonObject> unattached(String phone) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject hospitalReport : Seed.list("hospitalReports")) {
            if (phone.equals(Json.str(hospitalReport, "mobilephone"))
                    && Store.where(REPORTS, "hospitalVisitIdNo", Json.integer(hospitalReport, "visitIdNo", 0)).isEmpty()) {
                rows.add(hospitalReport);
            }
        }
        return rows;
    }

    /**
     * Attaches each chosen report to the examinee: the user when the name is his, else his member
     * of that name, else a new member with the name, sex and relation given. Returns the persons
     * (bean.Person) the reports went to.
     */
    private static List<JsonObject> attach(Request req, JsonObject user, JsonArray binders) {
        int userId = user.get("personIdNo").getAsInt();
        Set<String> phones = VERIFIED_PHONES.containsKey(userId) ? VERIFIED_PHONES.get(userId) : new HashSet<String>();
        Set<String> relations = new HashSet<>();
        for (JsonElement e : Seed.object("sysDict").getAsJsonArray("family_relation")) {
            relations.add(Json.str(e.getAsJsonObject(), "value"));
        }
        if (binders.size() == 0) {
            throw new ApiException("请选择要绑定的报告");
        }
        List<JsonObject> persons = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (JsonElement e : binders) {
            JsonObject binder = e.getAsJsonObject();
            JsonObject hospitalReport = Seed.find("hospitalReports", "visitIdNo", Json.integer(binder, "visitIdNo", 0));
            if (hospitalReport == null || !phones.contains(Json.str(hospitalReport, "mobilephone"))
                    || !Store.where(REPORTS, "hospitalVisitIdNo", Json.integer(hospitalReport, "visitIdNo", 0)).isEmpty()) {
                throw new ApiException("报告不存在或已绑定");
            }
            String relation = Json.str(binder, "relation");
            if (!relations.contains(relation)) {
                throw new ApiException("请选择与本人关系");
            }
            String name = isEmpty(Json.str(binder, "personName")) ? Json.str(hospitalReport, "personName") : Json.str(binder, "personName");
            JsonObject person;
            JsonObject shown;
            if (name.equals(Json.str(user, "personName"))) {
                person = user;
                shown = Accounts.view(user);
            } else {
                JsonObject family = memberNamed(userId, name);
                if (family == null) {
                    person = Accounts.newPerson("");
                    person.addProperty("personName", name);
                    person.addProperty("sex", isEmpty(Json.str(binder, "sex")) ? Json.str(hospitalReport, "sex") : Json.str(binder, "sex"));
                    family = new JsonObject();
                    family.addProperty("familyIdNo", Store.nextId(Accounts.PERSON));
                    family.addProperty("personIdNo", userId);
                    family.addProperty("memberIdNo", person.get("personIdNo").getAsInt());
                    family.addProperty("relation", relation);
                    Store.insert(MemberApi.FAMILY, "familyIdNo", family);
                } else {
                    person = Store.get(Accounts.PERSON, family.get("memberIdNo").getAsInt());
                }
                shown = MemberApi.view(family);
            }
            attachTo(req, hospitalReport, person);
            if (seen.add(person.get("personIdNo").getAsInt())) {
                persons.add(shown);
            }
        }
        return persons;
    }

    private static JsonObject memberNamed(int userId, String name) {
        for (JsonObject family : Store.where(MemberApi.FAMILY, "personIdNo", userId)) {
            JsonObject member = Store.get(Accounts.PERSON, family.get("memberIdNo").getAsInt());
            if (member != null && name.equals(Json.str(member, "personName"))) {
                return family;
            }
        }
        return null;
    }

    /** Copies a hospital report into the person's archive, its files into the file store. */
    private static void attachTo(Request req, JsonObject hospitalReport, JsonObject person) {
        JsonObject report = new JsonObject();
        Json.copy(hospitalReport, report, "hospitalIdNo", "hospitalName", "physicalDateTime", "physicalPackage",
                "physicalSummary", "physicalAdvice", "recheckDate", "recheckDays");
        report.addProperty("hospitalVisitIdNo", Json.integer(hospitalReport, "visitIdNo", 0));
        report.addProperty("personIdNo", person.get("personIdNo").getAsInt());
        report.addProperty("personName", Json.str(hospitalReport, "personName"));
        report.addProperty("dataSource", "0");
        report.addProperty("readFlag", "0");
        JsonArray files = new JsonArray();
        for (JsonElement e : array(hospitalReport, "files")) {
            JsonObject seedFile = e.getAsJsonObject();
            String name = Json.str(seedFile, "fileName");
            byte[] data = Seed.read("pics/" + name);
            if (data == null) {
                continue;
            }
            JsonObject file = new JsonObject();
            file.addProperty("fileIdNo", Store.saveFile(name.endsWith(".pdf") ? "application/pdf" : "image/png", data));
            file.addProperty("fileName", name);
            file.addProperty("filePath", name);
            file.addProperty("fileRename", Json.str(seedFile, "fileRename"));
            file.addProperty("fileType", Json.integer(seedFile, "fileType", 3));
            files.add(file);
        }
        report.add("fileInfos", files);
        JsonArray items = new JsonArray();
        int autoIdNo = 0;
        for (JsonElement e : array(hospitalReport, "itemInfos")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("autoIdNo", ++autoIdNo);
            grade(item);
            items.add(item);
        }
        report.add("itemInfos", items);
        Store.insert(REPORTS, "visitIdNo", report);
    }

    // ------------------------------------------------------------------ dictionary

    private void registerDictionary(Router router) {
        router.on("dicPhysical/queryGroups", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                return Reply.page(Seed.list("dicPhysicalGroups"), req);
            }
        });
        router.on("dicPhysicalItem/getByGroupId/*", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject item : Seed.list("dicPhysicalItems")) {
                    if (Json.integer(item, "groupIdNo", 0) == req.argInt(0)) {
                        items.add(item);
                    }
                }
                return Reply.ok(Reply.array(items));
            }
        });
    }

    // ------------------------------------------------------------------ object store (AliUploader)

    private void registerObjectStore(Router router) {
        router.on("oss/upload", new Handler() {
            @Override
            public Object handle(Request req) {
                String key = req.required("key");
                if (key.contains("..") || req.body == null || req.body.length == 0) {
                    throw new ApiException("文件无效");
                }
                String type = key.endsWith(".png") ? "image/png" : key.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
                // Each object is kept only as a file id in the static OBJECTS map of this process,
                // so uploads vanish when the server restarts, unlike Aliyun OSS, which keeps
                // stored objects. Any "bucket" value is accepted and only becomes part of the map
                // key, while OSS refuses writes to a bucket that does not exist.
                OBJECTS.put(req.param("bucket", OSS_BUCKET) + "/" + key, Store.saveFile(type, req.body));
                return Reply.ok(key);
            }
        });
        router.on("oss/*", new Handler() {
            @Override
            public Object handle(Request req) {
                Integer id = OBJECTS.get(String.join("/", req.args));
                // A key that was never uploaded gives null here, unlike OSS, which answers a
                // missing object with a 404 NoSuchKey error.
                return id == null ? null : Store.file(id);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private static JsonArray array(JsonObject obj, String key) {
        return obj.has(key) && obj.get(key).isJsonArray() ? obj.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
