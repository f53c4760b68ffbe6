package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Diagnosis, disease knowledge, assessment, discomfort and follow-up.
 * Catalogues from the seed: "discomfortDict", "discomfortParts", "followupPlans", "assessTypes",
 * "assessFactors" (scores per answer), "bodyParts", "bodyPartDict", "symptoms", "diseases" (each
 * with its symptoms and their weights), "inspectMedClasses", "inspectItems", "inquirySymptoms",
 * "inquiryNodes" (the yes/no question tree of each inquiry symptom), "exceptionClasses",
 * "exceptionProjects". Stored: discomfort records (table "discomfort"), committed assessments
 * (as reports of the person in ReportApi's table "healthReport": dataSource "0", assessType, assessOrder
 * with its result), archive authorisations (table "archiveAuth").
 */
class DiagApi implements Area {

    static final String DISCOMFORT = "discomfort";
    static final String ARCHIVE_AUTH = "archiveAuth";

    @Override
    public void register(Router router) {
        registerDiscomfort(router);
        registerAssessment(router);
        registerDiseases(router);
        registerInspection(router);
        registerInquiry(router);
        registerExceptions(router);
        router.on("followup/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                for (JsonObject plan : Seed.list("followupPlans")) {
                    if (req.arg(0).equals(Json.str(plan, "followupId"))) {
                        return Reply.ok(plan);
                    }
                }
                throw new ApiException("随访方案不存在");
            }
        });
        router.on("archive/auth", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                JsonObject row = new JsonObject();
                row.addProperty("personIdNo", req.intParam("personIdNo", Json.integer(user, "personIdNo", 0)));
                row.addProperty("doctorIdNo", req.intParam("doctorIdNo", 0));
                row.addProperty("visitIdNo", req.intParam("visitIdNo", -1));
                row.addProperty("startDateTime", req.required("startDateTime"));
                row.addProperty("endDateTime", req.required("endDateTime"));
                if (row.get("startDateTime").getAsString().compareTo(row.get("endDateTime").getAsString()) > 0) {
                    throw new ApiException("结束时间不能早于开始时间");
                }
                return Reply.ok(Store.insert(ARCHIVE_AUTH, "authIdNo", row));
            }
        });
    }

    // ------------------------------------------------------------------ discomfort

    private void registerDiscomfort(Router router) {
        router.on("discomfort/queryDict", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                return Reply.ok(Seed.object("discomfortDict"));
            }
        });
        router.on("discomfort/queryDictByPart", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                return Reply.ok(Seed.array("discomfortParts"));
            }
        });
        router.on("discomfort/save", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                int personIdNo = req.intParam("personIdNo", Json.integer(user, "personIdNo", 0));
                MemberApi.personOfUser(user, personIdNo);
                String discomfort = req.param("discomfort", "");
                String about = req.param("associateDisease", "");
                String remark = req.param("remark", "");
                if (discomfort.isEmpty() && about.isEmpty() && remark.trim().isEmpty()) {
                    throw new ApiException("请选择或补充不适症状");
                }
                JsonObject row = new JsonObject();
                row.addProperty("personIdNo", personIdNo);
                row.addProperty("discomfort", discomfort);
                row.addProperty("associateDisease", about);
                row.addProperty("remark", remark);
                row.addProperty("modifyPerson", req.param("modifyPerson", ""));
                row.addProperty("createDate", System.currentTimeMillis());
                return Reply.ok(Store.insert(DISCOMFORT, "discomfortIdNo", row));
            }
        });
        router.on("discomfort/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                int personIdNo = req.intParam("personIdNo", Json.integer(user, "personIdNo", 0));
                MemberApi.personOfUser(user, personIdNo);
                List<JsonObject> rows = Store.where(DISCOMFORT, "personIdNo", personIdNo);
                Collections.reverse(rows);
                return Reply.page(rows, req);
            }
        });
    }

    // ------------------------------------------------------------------ risk assessment

    private void registerAssessment(Router router) {
        router.on("assessTypeDict/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject type : Seed.list("assessTypes")) {
                    JsonObject row = new JsonObject();
                    Json.copy(type, row, "assessTypeId", "assessTypeName", "assessDescribe", "hospitalIdNo");
                    rows.add(row);
                }
                return Reply.ok(Reply.array(rows));
            }
        });
        router.on("assessTypeDict/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject type = assessType(req.argInt(0));
                JsonObject row = new JsonObject();
                Json.copy(type, row, "assessTypeId", "assessTypeName", "assessDescribe", "doctorTeam");
                row.addProperty("introductionUrl", req.baseUrl() + "/HealthManagerAPI/assessTypeDict/page/introduction/" + req.arg(0));
                row.addProperty("meaningUrl", req.baseUrl() + "/HealthManagerAPI/assessTypeDict/page/meaning/" + req.arg(0));
                JsonArray doctors = new JsonArray();
                for (JsonElement id : type.getAsJsonArray("doctorIdNos")) {
                    doctors.add(DoctorApi.doctor(req, id.getAsInt()));
                }
                row.add("doctorList", doctors);
                return Reply.ok(row);
            }
        });
        router.on("assessTypeDict/page/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject type = assessType(req.argInt(1));
                return Reply.html(Json.str(type, "assessTypeName"), "<p>" + Json.str(type, req.arg(0)) + "</p>");
            }
        });
        router.on("assessFactor/queryByType/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Reply.array(factorsOf(req.argInt(0))));
            }
        });
        router.on("assessOrder/commit", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(commit(req));
            }
        });
    }

    private static JsonObject assessType(int id) {
        JsonObject type = Seed.find("assessTypes", "assessTypeId", id);
        if (type == null) {
            throw new ApiException("评估类型不存在");
        }
        return type;
    }

    private static List<JsonObject> factorsOf(int type) {
        List<JsonObject> factors = new ArrayList<>();
        for (JsonObject factor : Seed.list("assessFactors")) {
            if (Json.integer(factor, "factorType", 0) == type) {
                JsonObject row = new JsonObject();
                Json.copy(factor, row, "factorIdNo", "factorType", "factorContent", "answerFormatBean");
                factors.add(row);
            }
        }
        return factors;
    }

    /**
     * Scores every answer of the order (a choice by the factor's "scores", a birth date by the
     * factor's "ageScore" thresholds), takes the level of the assessment type whose "min" the
     * total reaches, and keeps the result as a report of the person.
     */
    private static JsonObject commit(Request req) {
        JsonObject user = req.user();
        JsonObject order = req.object();
        int personIdNo = Json.integer(order, "personIdNo", Json.integer(user, "personIdNo", 0));
        JsonObject person = MemberApi.personOfUser(user, personIdNo);
        int typeId = Json.integer(order, "assessType", 0);
        JsonObject type = assessType(typeId);
        JsonArray answers = order.has("answerList") && order.get("answerList").isJsonArray()
                ? order.getAsJsonArray("answerList") : new JsonArray();
        int total = 0;
        JsonArray riskFactors = new JsonArray();
        Set<Integer> answered = new LinkedHashSet<>();
        for (JsonElement e : answers) {
            JsonObject answer = e.getAsJsonObject();
            JsonObject factor = Seed.find("assessFactors", "factorIdNo", Json.integer(answer, "factorIdNo", 0));
            String value = Json.str(answer, "factorAnswer");
            if (factor == null || Json.integer(factor, "factorType", 0) != typeId || value == null || value.isEmpty()) {
                throw new ApiException("答案不完整");
            }
            answered.add(Json.integer(factor, "factorIdNo", 0));
            int score = score(factor, value);
            total += score;
            if (score > 0) {
                riskFactors.add(Json.str(factor, "riskName"));
            }
        }
        if (answered.size() != factorsOf(typeId).size()) {
            throw new ApiException("请回答全部问题");
        }
        JsonObject level = null;
        for (JsonElement e : type.getAsJsonArray("levels")) {
            if (total >= Json.integer(e.getAsJsonObject(), "min", 0)) {
                level = e.getAsJsonObject();
            }
        }
        JsonObject result = new JsonObject();
        JsonArray conclusions = new JsonArray();
        conclusions.add(Json.str(type, "assessTypeName") + ": " + Json.str(level, "level") + " (" + total + "分)");
        result.add("conclusions", conclusions);
        result.add("riskFactors", riskFactors);
        result.addProperty("riskLevel", Json.str(level, "level"));
        JsonArray general = new JsonArray();
        general.add(Json.str(level, "advice"));
        result.add("generalConclusion", general);
        JsonArray personal = new JsonArray();
        for (JsonElement name : riskFactors) {
            personal.add("注意改善: " + name.getAsString());
        }
        result.add("personalConclusion", personal);

        JsonObject hospital = Seed.find("hospitals", "hospitalIdNo", Json.integer(order, "hospitalIdNo", 0));
        JsonObject report = new JsonObject();
        report.addProperty("personIdNo", personIdNo);
        Json.copy(Accounts.view(person), report, "personName", "sex", "age", "picPath");
        report.addProperty("hospitalIdNo", String.valueOf(Json.integer(order, "hospitalIdNo", 0)));
        report.addProperty("hospitalName", hospital == null ? "" : Json.str(hospital, "hospitalName"));
        report.addProperty("physicalDateTime", System.currentTimeMillis());
        report.addProperty("dataSource", "0");
        report.addProperty("assessType", typeId);
        JsonObject assessOrder = order.deepCopy();
        assessOrder.add("result", result);
        report.add("assessOrder", assessOrder);
        Store.insert(ReportApi.REPORTS, "visitIdNo", report);

        JsonObject reply = new JsonObject();
        reply.addProperty("visitIdNo", Json.integer(report, "visitIdNo", 0));
        reply.addProperty("assessType", typeId);
        reply.add("result", result);
        return reply;
    }

    private static int score(JsonObject factor, String value) {
        if (factor.has("ageScore")) {
            int age = ageOf(value);
            int score = 0;
            for (Map.Entry<String, JsonElement> e : factor.getAsJsonObject("ageScore").entrySet()) {
                if (age >= Integer.parseInt(e.getKey())) {
                    score = Math.max(score, e.getValue().getAsInt());
                }
            }
            return score;
        }
        JsonObject scores = factor.getAsJsonObject("scores");
        if (!scores.has(value)) {
            throw new ApiException("答案不在选项中");
        }
        return scores.get(value).getAsInt();
    }

    private static int ageOf(String date) {
        String[] parts = date.split("-");
        try {
            java.util.Calendar now = java.util.Calendar.getInstance();
            int age = now.get(java.util.Calendar.YEAR) - Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            int nowMonth = now.get(java.util.Calendar.MONTH) + 1;
            if (nowMonth < month || (nowMonth == month && now.get(java.util.Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            return age;
        } catch (RuntimeException e) {
            throw new ApiException("出生日期格式不正确");
        }
    }

    // ------------------------------------------------------------------ diseases, body parts, symptoms

    private void registerDiseases(Router router) {
        router.on("disease/queryHot", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject disease : Seed.list("diseases")) {
                    if (Json.bool(disease, "hot")) {
                        rows.add(diseaseRow(disease));
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("disease/queryByName", new Handler() {
            @Override
            public Object handle(Request req) {
                String name = req.param("diseaseName", "").trim();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject disease : Seed.list("diseases")) {
                    if (Json.str(disease, "diseaseName").contains(name)) {
                        rows.add(diseaseRow(disease));
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("disease/queryByClass", new Handler() {
            @Override
            public Object handle(Request req) {
                String code = req.required("classCode");
                String field = "2".equals(req.param("classNorm")) ? "deptCode" : "bodyPartCode";
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject disease : Seed.list("diseases")) {
                    if (Json.str(disease, field).startsWith(code)) {
                        rows.add(diseaseRow(disease));
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("disease/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject disease = Seed.find("diseases", "diseaseIdNo", req.argInt(0));
                if (disease == null) {
                    throw new ApiException("疾病不存在");
                }
                StringBuilder html = new StringBuilder("<h3>" + Json.str(disease, "diseaseName") + "</h3><p>"
                        + Json.str(disease, "summary") + "</p><h4>常见症状</h4><ul>");
                for (JsonElement e : disease.getAsJsonArray("symptoms")) {
                    JsonObject symptom = Seed.find("symptoms", "symptomIdNo", Json.integer(e.getAsJsonObject(), "symptomIdNo", 0));
                    html.append("<li>").append(Json.str(symptom, "symptomName")).append("</li>");
                }
                return Reply.html(Json.str(disease, "diseaseName"), html.append("</ul>").toString());
            }
        });
        router.on("disease/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject data = new JsonObject();
                JsonArray diseases = new JsonArray();
                List<Ranked> ranked = rank(symptomIds(req));
                for (Ranked r : ranked) {
                    JsonObject row = diseaseRow(r.disease);
                    row.addProperty("weight", r.weight);
                    diseases.add(row);
                }
                data.add("diseaseBean", diseases);
                JsonArray symptoms = new JsonArray();
                for (JsonObject symptom : symptomsOf(ranked)) {
                    JsonObject row = new JsonObject();
                    Json.copy(symptom, row, "symptomIdNo", "symptomName", "symptomContent");
                    symptoms.add(row);
                }
                data.add("symptomBean", symptoms);
                return Reply.ok(data);
            }
        });
        router.on("disease/queryBySymptom", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject data = new JsonObject();
                JsonArray diseases = new JsonArray();
                List<Ranked> ranked = rank(symptomIds(req));
                for (Ranked r : ranked) {
                    JsonObject row = new JsonObject();
                    row.add("disease", diseaseRow(r.disease));
                    row.addProperty("weight", r.weight);
                    diseases.add(row);
                }
                data.add("diseaseBean", diseases);
                JsonArray symptoms = new JsonArray();
                for (JsonObject symptom : symptomsOf(ranked)) {
                    JsonObject row = new JsonObject();
                    // the symptom's entry in the disease dictionary: its code, sent back as a symptom id
                    row.addProperty("diseaseIdNo", Json.integer(symptom, "symptomCode", 0));
                    Json.copy(symptom, row, "symptomName", "symptomContent");
                    symptoms.add(row);
                }
                data.add("symptomBean", symptoms);
                return Reply.ok(data);
            }
        });
        router.on("bodyPart/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Seed.array("bodyParts"));
            }
        });
        router.on("bodyPart/queryDict", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonArray rows = new JsonArray();
                for (JsonObject part : Seed.list("bodyPartDict")) {
                    FileApi.absolutePic(req, part, "partPic");
                    FileApi.absolutePic(req, part, "partPicShadow");
                    rows.add(part);
                }
                return Reply.ok(rows);
            }
        });
        router.on("symptom/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(symptoms(req, "partCode"), req);
            }
        });
        router.on("symptom/queryByPart", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(symptoms(req, "bodyPartCode"), req);
            }
        });
    }

    private static JsonObject diseaseRow(JsonObject disease) {
        JsonObject row = new JsonObject();
        Json.copy(disease, row, "diseaseIdNo", "diseaseName");
        return row;
    }

    /**
     * Symptoms of a part (the field names the part code system of the caller), or, with "search",
     * those whose name holds the text.
     */
    private static List<JsonObject> symptoms(Request req, String partField) {
        String search = req.param("search", "").trim();
        String part = req.param("partCode", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject symptom : Seed.list("symptoms")) {
            boolean match = search.isEmpty() ? Json.str(symptom, partField).equals(part)
                    : Json.str(symptom, "symptomName").contains(search);
            if (match) {
                JsonObject row = new JsonObject();
                Json.copy(symptom, row, "symptomIdNo", "symptomCode", "symptomName", "symptomContent");
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<Integer> symptomIds(Request req) {
        JsonObject body = req.object();
        List<Integer> ids = new ArrayList<>();
        if (body.has("symptomIdList") && body.get("symptomIdList").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("symptomIdList")) {
                ids.add(e.getAsInt());
            }
        }
        return ids;
    }

    static final class Ranked {
        final JsonObject disease;
        final double weight;

        Ranked(JsonObject disease, double weight) {
            this.disease = disease;
            this.weight = weight;
        }
    }

    /**
     * Each disease that has one of the symptoms, with the share of its symptom weights that the
     * given symptoms cover (0..1), most likely first; equal shares keep the catalogue order.
     */
    static List<Ranked> rank(List<Integer> symptomIds) {
        List<Ranked> ranked = new ArrayList<>();
        for (JsonObject disease : Seed.list("diseases")) {
            double all = 0;
            double hit = 0;
            for (JsonElement e : disease.getAsJsonArray("symptoms")) {
                JsonObject s = e.getAsJsonObject();
                double w = s.get("weight").getAsDouble();
                all += w;
                if (symptomIds.contains(Json.integer(s, "symptomIdNo", 0))) {
                    hit += w;
                }
            }
            if (hit > 0) {
                ranked.add(new Ranked(disease, Math.round(hit / all * 1000) / 1000.0));
            }
        }
        Collections.sort(ranked, new Comparator<Ranked>() {
            @Override
            public int compare(Ranked a, Ranked b) {
                return Double.compare(b.weight, a.weight);
            }
        });
        return ranked;
    }

    /**
     * The symptoms of the ranked diseases, each once, in ranking order.
     */
    private static List<JsonObject> symptomsOf(List<Ranked> ranked) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Ranked r : ranked) {
            for (JsonElement e : r.disease.getAsJsonArray("symptoms")) {
                ids.add(Json.integer(e.getAsJsonObject(), "symptomIdNo", 0));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int id : ids) {
            rows.add(Seed.find("symptoms", "symptomIdNo", id));
        }
        return rows;
    }

    // ------------------------------------------------------------------ inspection manual, exam items

    private void registerInspection(Router router) {
        router.on("inspectItem/queryHot", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(items("hot", null), req);
            }
        });
        router.on("inspectItem/queryByName", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(items("itemName", req.param("itemName", "").trim()), req);
            }
        });
        router.on("inspectItem/queryByClass", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(items("partCode", req.required("classCode")), req);
            }
        });
        router.on("inspectItem/queryByMedClass", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(items("medClassCode", req.required("itemCode")), req);
            }
        });
        router.on("inspectItem/queryMedClasses", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Seed.array("inspectMedClasses"));
            }
        });
        router.on("inspectItem/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject item = Seed.find("inspectItems", "itemIdNo", req.argInt(0));
                if (item == null) {
                    throw new ApiException("检验项目不存在");
                }
                return Reply.html(Json.str(item, "itemName"), "<h3>" + Json.str(item, "itemName") + " ("
                        + Json.str(item, "itemCode") + ")</h3><p>" + Json.str(item, "summary") + "</p>");
            }
        });
        router.on("physicalItem/queryAll", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> items = Seed.list("physicalItems");
                for (JsonObject item : items) {
                    if (!item.has("modifyDateTime")) {
                        item.addProperty("modifyDateTime", 0);
                    }
                }
                Collections.sort(items, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Json.str(a, "pinyin").compareTo(Json.str(b, "pinyin"));
                    }
                });
                return Reply.ok(Reply.array(items));
            }
        });
    }

    /**
     * Inspection items: "hot" ones, or those whose field starts with (a class code) or, for the
     * name, holds the value.
     */
    private static List<JsonObject> items(String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : Seed.list("inspectItems")) {
            boolean match = value == null ? Json.bool(item, field)
                    : "itemName".equals(field) ? Json.str(item, field).contains(value) : Json.str(item, field).startsWith(value);
            if (match) {
                JsonObject row = new JsonObject();
                Json.copy(item, row, "itemIdNo", "itemCode", "itemName");
                rows.add(row);
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------ intelligent inquiry

    private void registerInquiry(Router router) {
        router.on("inquiry/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int people = req.intParam("suitablePeople", 0);
                String name = req.param("symptomName", "").trim();
                JsonArray rows = new JsonArray();
                for (JsonObject symptom : Seed.list("inquirySymptoms")) {
                    boolean suits = false;
                    for (JsonElement e : symptom.getAsJsonArray("suitablePeople")) {
                        suits |= e.getAsInt() == people;
                    }
                    if (suits && Json.str(symptom, "symptomName").contains(name)) {
                        JsonObject row = new JsonObject();
                        Json.copy(symptom, row, "symptomId", "symptomName");
                        rows.add(row);
                    }
                }
                return Reply.ok(rows);
            }
        });
        router.on("inquiry/queryQuestions", new Handler() {
            @Override
            public Object handle(Request req) {
                int parentId = req.intParam("parentId", 0);
                JsonObject node = null;
                for (JsonObject n : Seed.list("inquiryNodes")) {
                    boolean match = parentId == 0
                            ? Json.integer(n, "parentId", -1) == 0 && Json.integer(n, "symptomId", 0) == req.intParam("symptomId", -1)
                            : Json.integer(n, "parentId", -1) == parentId && Json.integer(n, "condition", -1) == req.intParam("condition", -2);
                    if (match) {
                        node = n;
                    }
                }
                if (node == null) {
                    throw new ApiException("没有相关的问诊问题");
                }
                return Reply.ok(inquiryStep(node));
            }
        });
    }

    /**
     * A question node gives qa (with the related symptoms to go deeper) and no siResult; a result
     * node gives qa null and siResult with the conclusions.
     */
    private static JsonObject inquiryStep(JsonObject node) {
        JsonObject step = new JsonObject();
        step.addProperty("relationId", Json.integer(node, "relationId", 0));
        if (node.has("result")) {
            JsonObject source = node.getAsJsonObject("result");
            JsonObject siResult = new JsonObject();
            siResult.add("resultList", source.has("resultList") ? source.get("resultList") : new JsonArray());
            siResult.add("relateSymptomListObj", relateSymptoms(source));
            Json.copy(source, siResult, "tip", "warning");
            step.add("qa", JsonNull.INSTANCE);
            step.add("siResult", siResult);
        } else {
            JsonObject qa = new JsonObject();
            Json.copy(node, qa, "qaDesc", "tip", "warning");
            qa.add("relateSymptomListObj", relateSymptoms(node));
            step.add("qa", qa);
        }
        return step;
    }

    private static JsonArray relateSymptoms(JsonObject source) {
        JsonArray rows = new JsonArray();
        if (source.has("relateSymptomIds")) {
            for (JsonElement id : source.getAsJsonArray("relateSymptomIds")) {
                JsonObject symptom = Seed.find("inquirySymptoms", "symptomId", id.getAsInt());
                JsonObject row = new JsonObject();
                Json.copy(symptom, row, "symptomId", "symptomName");
                rows.add(row);
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------ exam abnormal items

    private void registerExceptions(Router router) {
        router.on("exceptionProject/queryClasses", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Seed.array("exceptionClasses"));
            }
        });
        router.on("exceptionProject/queryByClass/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonArray rows = new JsonArray();
                for (JsonObject project : Seed.list("exceptionProjects")) {
                    if (req.arg(0).equals(Json.str(project, "exceptionClass"))) {
                        rows.add(exceptionRow(project));
                    }
                }
                return Reply.ok(rows);
            }
        });
        router.on("exceptionProject/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String search = req.param("search", "").trim();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject project : Seed.list("exceptionProjects")) {
                    if (Json.str(project, "exceptionName").contains(search)
                            || Json.str(project, "pinyin").contains(search.toLowerCase())) {
                        rows.add(exceptionRow(project));
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("exceptionProject/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject project = Seed.find("exceptionProjects", "exceptionIdNo", req.argInt(0));
                if (project == null) {
                    throw new ApiException("异常项不存在");
                }
                return Reply.html(Json.str(project, "exceptionName"), "<h3>" + Json.str(project, "exceptionName")
                        + "</h3><p>" + Json.str(project, "summary") + "</p>");
            }
        });
    }

    private static JsonObject exceptionRow(JsonObject project) {
        JsonObject row = new JsonObject();
        Json.copy(project, row, "exceptionIdNo", "exceptionName", "exceptionClass");
        return row;
    }
}
