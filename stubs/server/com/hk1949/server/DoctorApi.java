package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Doctors (seed key "doctors", each in a seed hospital, with a department of the seed key
 * "departments" and the services he offers), the department dictionary, and private-doctor orders
 * (Store table "privateDoctorOrder", id serviceIdNo). An order is priced from the doctor's service:
 * serviceFee x serviceNum, less the clouds used (at most the user's cloud balance, worth the cloud's
 * price each, taken from the balance and given back on cancel); an order left to pay waits
 * (status 1, payment answers unpaid; also when the clouds cover it), a free service is paid at once (status 2). Status moves: 1 -> 7
 * cancel; 2, 4, 5 -> 3 refund; 2 -> 4 start service; 4 -> 5 when the service period is over; 5 -> 6
 * comment; 6, 7, 8 may be deleted. A paid order signs the doctor for the served person: a row of
 * Store table "signedDoctor" (person/getDoctors) that follows the order's status. A family-doctor
 * order (service type 5) of a doctor with a team (seed "teamDoctorIds") gets the team and a chat
 * group id (huanxinGroupid).
 */
class DoctorApi implements Area {

    static final String ORDER = "privateDoctorOrder";
    static final String APPRAISE = "doctorAppraise";

    @Override
    public void register(Router router) {
        router.on("doctor/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(queryDoctors(req), req);
            }
        });
        router.on("doctor/getDoctorById/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(doctor(req, req.argInt(0)));
            }
        });
        router.on("dictDept/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Seed.array("departments"));
            }
        });
        router.on("dictDept/queryDeptInfos/*", new Handler() {
            @Override
            public Object handle(Request req) {
                String hospital = req.args.length > 0 ? req.arg(0) : "";
                List<JsonObject> doctors = Seed.list("doctors");
                JsonArray rows = new JsonArray();
                for (JsonObject department : Seed.list("departments")) {
                    int number = 0;
                    for (JsonObject doctor : doctors) {
                        if ((hospital.isEmpty() || hospital.equals(Json.str(doctor, "hospitalIdNo")))
                                && inDepartment(doctor, Json.str(department, "deptCode"))) {
                            number++;
                        }
                    }
                    department.addProperty("doctorNumber", number);
                    rows.add(department);
                }
                return Reply.ok(rows);
            }
        });
        registerOrders(router);
    }

    // ------------------------------------------------------------------ doctors

    /** The department code or, for a top-level department, one of its sub-departments. */
    private static boolean inDepartment(JsonObject doctor, String deptCode) {
        String own = Json.str(doctor, "deptCode");
        if (deptCode.equals(own)) {
            return true;
        }
        JsonObject department = Seed.find("departments", "deptCode", own);
        return department != null && deptCode.equals(Json.str(department, "parentCode"));
    }

    private static double lowestFee(JsonObject doctor) {
        double lowest = Double.MAX_VALUE;
        for (JsonElement service : doctor.getAsJsonArray("doctorServicePrivateList")) {
            lowest = Math.min(lowest, service.getAsJsonObject().get("serviceFee").getAsDouble());
        }
        return lowest;
    }

    /** A seed doctor as bean.DoctorBean reads him: with his hospital and department. */
    static JsonObject view(Request req, JsonObject doctor) {
        JsonObject hospital = Seed.find("hospitals", "hospitalIdNo", Json.integer(doctor, "hospitalIdNo", 0));
        if (hospital != null) {
            FileApi.absolutePic(req, hospital, "picPath");
            doctor.add("hospitalBasicInfo", hospital);
            doctor.add("provinceCode", hospital.get("provinceCode"));
            doctor.add("cityCode", hospital.get("cityCode"));
        }
        doctor.add("deptInfo", Seed.find("departments", "deptCode", Json.str(doctor, "deptCode")));
        FileApi.absolutePic(req, doctor, "picPath");
        return doctor;
    }

    static JsonObject doctor(Request req, int doctorIdNo) {
        JsonObject doctor = Seed.find("doctors", "doctorIdNo", doctorIdNo);
        if (doctor == null) {
            throw new ApiException(ApiException.NOT_FOUND, "医生不存在");
        }
        return view(req, doctor);
    }

    /**
     * Doctors of the body's location (provinceCode, cityCode) offering one of serviceTypes, then by
     * search (name) or else by hospitalIdNo and dictDeptCode, sorted by orderByType.
     */
    private static List<JsonObject> queryDoctors(Request req) {
        JsonObject body = req.object();
        JsonObject location = body.has("location") && body.get("location").isJsonObject() ? body.getAsJsonObject("location") : new JsonObject();
        Set<String> serviceTypes = new HashSet<>();
        if (body.has("serviceTypes") && body.get("serviceTypes").isJsonArray()) {
            for (JsonElement type : body.getAsJsonArray("serviceTypes")) {
                serviceTypes.add(type.getAsString());
            }
        }
        String search = req.param("search", "").trim();
        String hospital = req.param("hospitalIdNo", "");
        String dept = req.param("dictDeptCode", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject doctor : Seed.list("doctors")) {
            view(req, doctor);
            if (!matches(location, doctor, "provinceCode") || !matches(location, doctor, "cityCode")) {
                continue;
            }
            boolean offers = serviceTypes.isEmpty();
            for (JsonElement service : doctor.getAsJsonArray("doctorServicePrivateList")) {
                JsonObject s = service.getAsJsonObject();
                offers |= Json.bool(s, "serviceStatus") && serviceTypes.contains(Json.str(s, "serviceType"));
            }
            if (!offers) {
                continue;
            }
            if (!search.isEmpty()) {
                if (!Json.str(doctor, "personName").contains(search)) {
                    continue;
                }
            } else if ((!hospital.isEmpty() && !hospital.equals(Json.str(doctor, "hospitalIdNo")))
                    || (!dept.isEmpty() && !inDepartment(doctor, dept))) {
                continue;
            }
            rows.add(doctor);
        }
        String orderBy = search.isEmpty() ? req.param("orderByType", "") : "";
        if ("priceAsc".equals(orderBy) || "priceDesc".equals(orderBy)) {
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(lowestFee(a), lowestFee(b));
                }
            });
            if ("priceDesc".equals(orderBy)) {
                Collections.reverse(rows);
            }
        } else if ("serviceCount".equals(orderBy)) {
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return serviceCount(b) - serviceCount(a);
                }
            });
        }
        return rows;
    }

    private static boolean matches(JsonObject filter, JsonObject doctor, String code) {
        String wanted = Json.str(filter, code);
        return wanted == null || wanted.isEmpty() || wanted.equals(Json.str(doctor, code));
    }

    /** Paid orders of the doctor (every status but waiting to pay and cancelled). */
    private static int serviceCount(JsonObject doctor) {
        int count = 0;
        for (JsonObject order : Store.where(ORDER, "doctorIdNo", Json.str(doctor, "doctorIdNo"))) {
            int status = Json.integer(order, "currentStatus", 0);
            if (status != 1 && status != 7) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ private-doctor orders

    private void registerOrders(Router router) {
        router.on("privateDoctorOrder/save", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(save(req));
            }
        });
        router.on("privateDoctorOrder/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                boolean current = req.intParam("serviceEndSign", 0) == 1;
                long now = System.currentTimeMillis();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject order : Store.all(ORDER)) {
                    if (Json.integer(order, "personIdNo", 0) != personIdNo
                            && Json.integer(order, "serviceToPersonId", 0) != personIdNo) {
                        continue;
                    }
                    if (Json.integer(order, "currentStatus", 0) == 4 && Json.lng(order, "serviceEndDate", now) < now) {
                        setStatus(order, 5);
                    }
                    if (!current || Json.lng(order, "serviceEndDate", 0) >= now) {
                        rows.add(order);
                    }
                }
                Collections.reverse(rows);
                return Reply.page(rows, req);
            }
        });
        router.on("privateDoctorOrder/cancel/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = move(req, req.argInt(0), 7, 1);
                double clouds = order.get("cloudNum").getAsDouble();
                if (clouds > 0) {
                    MallApi.addClouds(req.userId(), clouds, "取消订单退回", 1);
                    order.addProperty("cloudNum", 0);
                }
                return Reply.ok(order);
            }
        });
        router.on("privateDoctorOrder/refund", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(move(req, req.intParam("serviceIdNo", 0), 3, 2, 4, 5));
            }
        });
        router.on("privateDoctorOrder/startService/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(move(req, req.argInt(0), 4, 2));
            }
        });
        router.on("privateDoctorOrder/comment", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = move(req, req.intParam("serviceIdNo", 0), 6, 5);
                JsonObject appraise = req.object();
                appraise.addProperty("doctorIdNo", Json.integer(order, "doctorIdNo", 0));
                Store.insert(APPRAISE, "appraiseIdNo", appraise);
                return Reply.ok(order);
            }
        });
        // Called after a payment; payment answers unpaid, so only an order already paid (free) passes.
        router.on("privateDoctorOrder/pay/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = Store.owned(ORDER, req.argInt(0), req.userId());
                return Json.integer(order, "currentStatus", 0) == 1 ? Reply.fail("订单未支付") : Reply.ok(order);
            }
        });
        router.on("privateDoctorOrder/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = move(req, req.argInt(0), 0, 6, 7, 8);
                Store.remove(ORDER, req.argInt(0));
                return Reply.ok(order);
            }
        });
    }

    private static JsonObject save(Request req) {
        JsonObject user = req.user();
        JsonObject body = req.object();
        JsonObject doctor = doctor(req, req.intParam("doctorIdNo", 0));
        JsonObject service = null;
        for (JsonElement element : doctor.getAsJsonArray("doctorServicePrivateList")) {
            if (Json.integer(element.getAsJsonObject(), "serviceIdNo", -1) == req.intParam("doctorServiceIdNo", 0)) {
                service = element.getAsJsonObject();
            }
        }
        if (service == null || !Json.bool(service, "serviceStatus")) {
            throw new ApiException(ApiException.NOT_FOUND, "该服务未开通");
        }
        int userId = user.get("personIdNo").getAsInt();
        int serviceNum = req.intParam("serviceNum", 1);
        double cloudNum = Double.parseDouble(req.param("cloudNum", "0"));
        if (serviceNum < 1 || cloudNum < 0) {
            throw new ApiException("数量错误");
        }
        if (cloudNum > MallApi.balance(userId)) {
            throw new ApiException("彩云余额不足");
        }
        int serviceTo = req.intParam("serviceToPersonId", userId);
        JsonObject servedPerson = MemberApi.personOfUser(user, serviceTo);
        double total = service.get("serviceFee").getAsDouble() * serviceNum;
        double cloudMoney = Math.min(cloudNum * MallApi.cloudPrice(), total);
        cloudNum = cloudMoney / MallApi.cloudPrice();
        double finalTotal = total - cloudMoney;

        JsonObject order = new JsonObject();
        Json.copy(body, order, "hospitalIdNo", "hospitalName", "deptCode", "serviceStartDate", "serviceEndDate");
        order.addProperty("personIdNo", userId);
        order.addProperty("serviceToPersonId", serviceTo);
        order.addProperty("personName", Json.str(servedPerson, "personName"));
        order.add("personInfo", Accounts.view(servedPerson));
        order.addProperty("doctorIdNo", Json.integer(doctor, "doctorIdNo", 0));
        order.addProperty("doctorName", Json.str(doctor, "personName"));
        order.add("doctorInfo", doctor);
        order.add("doctorService", service);
        order.addProperty("serviceNum", serviceNum);
        order.addProperty("cloudNum", cloudNum);
        order.addProperty("charge", finalTotal);
        order.addProperty("orderDateTime", System.currentTimeMillis());
        order.addProperty("refundSign", false);
        Store.insert(ORDER, "serviceIdNo", order);
        if (cloudNum > 0) {
            MallApi.addClouds(userId, -cloudNum, "私人医生订单抵扣", 0);
        }
        // A family-doctor service of a doctor with a team is served in the team's chat group.
        if ("5".equals(Json.str(service, "serviceType")) && doctor.has("teamDoctorIds")) {
            JsonArray team = new JsonArray();
            for (JsonElement member : doctor.getAsJsonArray("teamDoctorIds")) {
                team.add(doctor(req, member.getAsInt()));
            }
            order.add("teamDoctors", team);
            order.addProperty("huanxinGroupid", String.valueOf(100000 + order.get("serviceIdNo").getAsInt()));
        }
        setStatus(order, total <= 0 ? 2 : 1);

        JsonObject priceInfo = new JsonObject();
        priceInfo.addProperty("totalPrice", total);
        priceInfo.addProperty("cloudDeduction", total - finalTotal);
        priceInfo.addProperty("finalTotalPrice", finalTotal);
        JsonObject data = new JsonObject();
        data.addProperty("serviceIdNo", String.valueOf(order.get("serviceIdNo").getAsInt()));
        data.add("priceInfo", priceInfo);
        return data;
    }

    /**
     * The user's order moved to status "to" (0 = left as it is) when its status is one of "from";
     * fails otherwise.
     */
    private static JsonObject move(Request req, int serviceIdNo, int to, int... from) {
        JsonObject order = Store.owned(ORDER, serviceIdNo, req.userId());
        int status = Json.integer(order, "currentStatus", 0);
        for (int allowed : from) {
            if (status == allowed) {
                if (to != 0) {
                    setStatus(order, to);
                }
                return order;
            }
        }
        throw new ApiException("订单当前状态不能进行该操作");
    }

    /** Sets the order's status; a paid order signs its doctor for the served person (signedDoctor). */
    static void setStatus(JsonObject order, int status) {
        order.addProperty("currentStatus", status);
        int id = order.get("serviceIdNo").getAsInt();
        JsonObject signed = Store.get(AccountApi.SIGNED_DOCTOR, id);
        if (signed == null && status != 1 && status != 7) {
            signed = order.getAsJsonObject("doctorInfo").deepCopy();
            signed.addProperty("signedIdNo", id);
            signed.addProperty("personIdNo", Json.integer(order, "serviceToPersonId", 0));
            Store.insert(AccountApi.SIGNED_DOCTOR, "signedIdNo", signed);
        }
        if (signed != null) {
            signed.addProperty("status", status);
        }
    }
}
