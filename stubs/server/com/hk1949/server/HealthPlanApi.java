package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Health-improvement plans (healthPlan/*): the plan catalogue and its daily pages come from the seed
 * key "healthPlans" (each plan with "details", one per day, whose contentPath names a page in
 * pics/); a user joins a plan (a registration), marks days done, and comments on it. The counts a
 * plan row shows are computed from those records.
 */
public class HealthPlanApi implements Area {

    static final String REGISTER = "planRegister";
    static final String COMMENT = "planComment";

    @Override
    public void register(Router router) {
        router.on("healthPlan/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String planClass = req.param("planClass");
                int personIdNo = req.intParam("personIdNo", 0);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject plan : Seed.list("healthPlans")) {
                    if (planClass == null || planClass.equals(Json.str(plan, "planClass"))) {
                        JsonObject row = summary(plan);
                        JsonObject reg = registration(personIdNo, Json.integer(plan, "planIdNo", 0));
                        if (reg != null) {
                            row.add("regInfo", reg);
                        }
                        rows.add(row);
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("healthPlan/getById/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject plan = plan(req.argInt(0));
                JsonArray details = new JsonArray();
                for (JsonElement e : plan.getAsJsonArray("details")) {
                    JsonObject detail = e.getAsJsonObject().deepCopy();
                    detail.addProperty("planIdNo", Json.integer(plan, "planIdNo", 0));
                    details.add(detail);
                }
                return Reply.ok(details);
            }
        });
        router.on("healthPlan/queryMine/*", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.argInt(0);
                MemberApi.personOfUser(req.user(), personIdNo);
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject reg : Store.where(REGISTER, "personIdNo", personIdNo)) {
                    JsonObject row = reg.deepCopy();
                    row.add("plan", summary(plan(Json.integer(reg, "planIdNo", 0))));
                    mine.add(row);
                }
                return Reply.ok(Reply.array(mine));
            }
        });
        // Joins a plan; joining it again gives back the same registration.
        router.on("healthPlan/save", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                int planIdNo = plan(req.intParam("planIdNo", 0)).get("planIdNo").getAsInt();
                JsonObject reg = registration(personIdNo, planIdNo);
                if (reg == null) {
                    long now = System.currentTimeMillis();
                    reg = new JsonObject();
                    reg.addProperty("personIdNo", personIdNo);
                    reg.addProperty("planIdNo", planIdNo);
                    reg.addProperty("createDateTime", req.longParam("createDateTime", now));
                    reg.addProperty("modifyLastTime", req.longParam("modifyLastTime", now));
                    reg.addProperty("complete", 0);
                    reg.addProperty("completeStatus", false);
                    Store.insert(REGISTER, "registerIdNo", reg);
                }
                return Reply.ok(reg);
            }
        });
        // Marks the plan done up to dayIndex; the plan is complete once its last day is done.
        router.on("healthPlan/complete", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject reg = Store.get(REGISTER, req.intParam("registerIdNo", 0));
                if (reg == null) {
                    throw new ApiException("NOT_FOUND", "没有参加该计划");
                }
                MemberApi.personOfUser(req.user(), Json.integer(reg, "personIdNo", 0));
                int days = Json.integer(plan(Json.integer(reg, "planIdNo", 0)), "days", 0);
                int complete = Math.max(Json.integer(reg, "complete", 0), Math.min(req.intParam("dayIndex", 0), days));
                reg.addProperty("complete", complete);
                reg.addProperty("completeStatus", complete >= days);
                reg.addProperty("modifyLastTime", System.currentTimeMillis());
                return Reply.ok(reg);
            }
        });
        router.on("healthPlan/queryComments", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> rows = new ArrayList<>();
                List<JsonObject> comments = Store.where(COMMENT, "planIdNo", req.intParam("planIdNo", 0));
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JsonObject row = comments.get(i).deepCopy();
                    JsonObject person = Store.get(Accounts.PERSON, Json.integer(row, "personIdNo", 0));
                    if (person != null) {
                        row.add("person", Accounts.view(person));
                    }
                    rows.add(row);
                }
                return Reply.page(rows, req);
            }
        });
        router.on("healthPlan/saveComment", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                String comment = req.required("comment");
                JsonObject row = new JsonObject();
                row.addProperty("planIdNo", plan(req.intParam("planIdNo", 0)).get("planIdNo").getAsInt());
                row.addProperty("personIdNo", personIdNo);
                row.addProperty("comment", comment);
                row.addProperty("createDateTime", req.longParam("createDateTime", System.currentTimeMillis()));
                return Reply.ok(Store.insert(COMMENT, "planCommentIdNo", row));
            }
        });
    }

    private static JsonObject plan(int planIdNo) {
        JsonObject plan = Seed.find("healthPlans", "planIdNo", planIdNo);
        if (plan == null) {
            throw new ApiException("NOT_FOUND", "没有该计划");
        }
        return plan;
    }

    private static JsonObject registration(int personIdNo, int planIdNo) {
        for (JsonObject reg : Store.where(REGISTER, "personIdNo", personIdNo)) {
            if (Json.integer(reg, "planIdNo", 0) == planIdNo) {
                return reg;
            }
        }
        return null;
    }

    /** A plan row as the lists read it, with its counts. */
    private static JsonObject summary(JsonObject plan) {
        int planIdNo = Json.integer(plan, "planIdNo", 0);
        JsonObject row = new JsonObject();
        Json.copy(plan, row, "planIdNo", "title", "planClass", "overview", "days");
        List<JsonObject> regs = Store.where(REGISTER, "planIdNo", planIdNo);
        int completed = 0;
        for (JsonObject reg : regs) {
            if (Json.bool(reg, "completeStatus")) {
                completed++;
            }
        }
        row.addProperty("registerCount", regs.size());
        row.addProperty("completeCount", completed);
        row.addProperty("commentCount", Store.where(COMMENT, "planIdNo", planIdNo).size());
        return row;
    }
}
