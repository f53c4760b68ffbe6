package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Physical exam catalogue and booking: exam packages from the seed key
 * "physicalPackages" (searched, filtered by place, hospital, school, type, sex, price, hospital
 * type and level, sorted by price or sales, paged), item classes and items ("phyItemClasses",
 * "physicalItems"), company group exams ("physicalGroups": the activities a phone number belongs
 * to, their hospitals and packages; "physicalGroupBookings": the booking periods of a hospital,
 * counted against the bookings of stored orders), schools ("schools"), group exam requests, and
 * exam orders (table "physicalOrder"): an order's price is computed from the catalogue, it starts
 * unpaid (state 1) and is moved by cancel and refund.
 */
class ExamApi implements Area {

    static final String ORDERS = "physicalOrder";

    @Override
    public void register(Router router) {
        router.on("physicalPackage/query", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(queryPackages(req), req);
            }
        });
        router.on("physicalPackage/getById/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject pkg = Seed.find("physicalPackages", "serviceIdNo", req.argInt(0));
                if (pkg == null) {
                    throw new ApiException("套餐不存在");
                }
                return Reply.ok(decorate(req, pkg));
            }
        });
        router.on("physicalPackage/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject pkg = Seed.find("physicalPackages", "serviceIdNo", req.argInt(0));
                if (pkg == null) {
                    throw new ApiException("套餐不存在");
                }
                StringBuilder html = new StringBuilder("<p>" + Json.str(pkg, "packageDetail") + "</p>");
                for (JsonElement e : pkg.getAsJsonArray("physicalPackageGroupList")) {
                    JsonObject item = e.getAsJsonObject();
                    html.append("<h4>").append(Json.str(item, "itemGroupName")).append("</h4><p>")
                            .append(Json.str(item, "clinicalMeaning")).append("</p>");
                }
                return Reply.html(Json.str(pkg, "packageName"), html.toString());
            }
        });
        router.on("phyItemClass/queryClasses", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> classes = Seed.list("phyItemClasses");
                for (JsonObject c : classes) {
                    for (JsonElement child : c.getAsJsonArray("childList")) {
                        FileApi.absolutePic(req, child.getAsJsonObject(), "picPath");
                    }
                }
                return Reply.ok(Reply.array(classes));
            }
        });
        router.on("physicalItem/phyItemList/*", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject item : Seed.list("physicalItems")) {
                    if (Json.str(item, "physicalClass").startsWith(req.arg(0))) {
                        items.add(item);
                    }
                }
                return Reply.ok(Reply.array(items));
            }
        });
        router.on("physicalItem/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String search = req.param("search", "").trim();
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject item : Seed.list("physicalItems")) {
                    if (Json.str(item, "physicalName").contains(search) || Json.str(item, "pinyin").contains(search.toLowerCase())) {
                        items.add(item);
                    }
                }
                return Reply.page(items, req);
            }
        });
        router.on("physicalItem/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject item = Seed.find("physicalItems", "physicalIdNo", req.arg(0));
                if (item == null) {
                    throw new ApiException("项目不存在");
                }
                return Reply.html(Json.str(item, "physicalName"), "<p>" + Json.str(item, "summary") + "</p>");
            }
        });
        registerGroups(router);
        router.on("school/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String county = req.param("county");
                JsonElement hospitalIds = req.object().get("relateHospitalIds");
                List<JsonObject> schools = new ArrayList<>();
                for (JsonObject school : Seed.list("schools")) {
                    if (county != null && !county.isEmpty() && !county.equals(Json.str(school, "county"))) {
                        continue;
                    }
                    if (hospitalIds != null && hospitalIds.isJsonArray() && hospitalIds.getAsJsonArray().size() > 0
                            && !intersects(hospitalIds.getAsJsonArray(), school.getAsJsonArray("relateHospitalIds"))) {
                        continue;
                    }
                    FileApi.absolutePic(req, school, "picPath");
                    schools.add(school);
                }
                return Reply.ok(Reply.array(schools));
            }
        });
        registerOrders(router);
    }

    // ------------------------------------------------------------------ packages

    static List<JsonObject> queryPackages(Request req) {
        JsonObject body = req.object();
        JsonObject location = body.has("location") && body.get("location").isJsonObject() ? body.getAsJsonObject("location") : new JsonObject();
        JsonObject filters = body.has("filterTypeDictValue") && body.get("filterTypeDictValue").isJsonObject()
                ? body.getAsJsonObject("filterTypeDictValue") : new JsonObject();
        String search = req.param("search", "").trim();
        String type = firstOf(req.param("physicalTypeDictValue"), req.param("physicalType"));
        String hospitalIdNo = req.param("hospitalIdNo");
        String schoolIdNo = req.param("schoolIdNo");
        String sex = Json.str(filters, "physical_filter_type_sex");
        String price = Json.str(filters, "physical_filter_type_price");
        String hospitalType = Json.str(filters, "physical_filter_type_hospital_type");
        String hospitalLevel = Json.str(filters, "physical_filter_type_hospital_level");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pkg : Seed.list("physicalPackages")) {
            JsonObject hospital = hospital(Json.integer(pkg, "hospitalIdNo", 0));
            if (hospital == null
                    || !Json.str(pkg, "packageName").contains(search)
                    || !matches(type, Json.str(pkg, "physicalType"))
                    || !matches(hospitalIdNo, Json.str(pkg, "hospitalIdNo"))
                    || !matches(Json.str(location, "provinceCode"), Json.str(hospital, "provinceCode"))
                    || !matches(Json.str(location, "cityCode"), Json.str(hospital, "cityCode"))
                    || !matches(hospitalType, Json.str(hospital, "hospitalType"))
                    || !matches(hospitalLevel, Json.str(hospital, "hospitalLevel"))
                    || !(isEmpty(sex) || "0".equals(Json.str(pkg, "sex")) || sex.equals(Json.str(pkg, "sex")))
                    || !inPriceRange(price, pkg.get("pricePromote").getAsDouble())) {
                continue;
            }
            if (!isEmpty(schoolIdNo) && !contains(pkg.getAsJsonArray("schoolIdNos"), schoolIdNo)) {
                continue;
            }
            rows.add(decorate(req, pkg));
        }
        final String order = req.param("orderbyTypeDictValue", "");
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                double pa = a.get("pricePromote").getAsDouble();
                double pb = b.get("pricePromote").getAsDouble();
                if ("priceAsc".equals(order)) {
                    return Double.compare(pa, pb);
                } else if ("priceDesc".equals(order)) {
                    return Double.compare(pb, pa);
                } else if ("sales".equals(order)) {
                    return Integer.compare(sales(b), sales(a));
                }
                return Integer.compare(Json.integer(a, "serviceIdNo", 0), Json.integer(b, "serviceIdNo", 0));
            }
        });
        return rows;
    }

    /**
     * A package as the app reads it: labels of its type and crowd, its hospital, absolute pictures.
     */
    static JsonObject decorate(Request req, JsonObject pkg) {
        pkg.addProperty("physicalTypeLabel", dictLabel("physical_package_type", Json.str(pkg, "physicalType")));
        pkg.addProperty("appropriateCrowdLabel", dictLabel("appropriate_crowd", Json.str(pkg, "appropriateCrowd")));
        pkg.addProperty("sales", sales(pkg));
        JsonObject hospital = hospital(Json.integer(pkg, "hospitalIdNo", 0));
        if (hospital != null) {
            FileApi.absolutePic(req, hospital, "picPath");
            pkg.add("hospitalBasicInfo", hospital);
        }
        FileApi.absolutePic(req, pkg, "packagePic");
        return pkg;
    }

    static JsonObject hospital(int hospitalIdNo) {
        JsonObject hospital = Seed.find("hospitals", "hospitalIdNo", hospitalIdNo);
        if (hospital != null) {
            hospital.addProperty("hospitalLevelLabel", dictLabel("hospital_level", Json.str(hospital, "hospitalLevel")));
            hospital.addProperty("hospitalTypeLabel", dictLabel("hospital_type", Json.str(hospital, "hospitalType")));
        }
        return hospital;
    }

    /**
     * The catalogue's sales plus the orders stored for the package.
     */
    static int sales(JsonObject pkg) {
        int count = Json.integer(Seed.find("physicalPackages", "serviceIdNo", Json.str(pkg, "serviceIdNo")), "sales", 0);
        for (JsonObject order : Store.all(ORDERS)) {
            if (Json.str(pkg, "serviceIdNo").equals(Json.str(order.getAsJsonObject("physicalInfo"), "serviceIdNo"))) {
                count++;
            }
        }
        return count;
    }

    static String dictLabel(String dict, String value) {
        JsonElement entries = Seed.object("sysDict").get(dict);
        if (entries != null && entries.isJsonArray()) {
            for (JsonElement e : entries.getAsJsonArray()) {
                if (Json.str(e.getAsJsonObject(), "value").equals(value)) {
                    return Json.str(e.getAsJsonObject(), "label");
                }
            }
        }
        return "";
    }

    /**
     * "min-max", "min-" or "-max"; an empty range takes every price.
     */
    static boolean inPriceRange(String range, double price) {
        if (isEmpty(range) || !range.contains("-")) {
            return true;
        }
        String[] bounds = range.split("-", -1);
        return (bounds[0].isEmpty() || price >= Double.parseDouble(bounds[0]))
                && (bounds[1].isEmpty() || price < Double.parseDouble(bounds[1]));
    }

    // ------------------------------------------------------------------ company (group) exams

    private void registerGroups(Router router) {
        router.on("physicalgroup/queryPersonInfo", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(groupPerson(req.user(), groupsOf(req.user())));
            }
        });
        router.on("physicalgroup/queryHistory", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> groups = groupsOf(req.user());
                for (JsonObject group : groups) {
                    FileApi.absolutePic(req, group, "picUrl");
                    group.remove("members");
                    group.remove("hospitals");
                }
                return Reply.ok(Reply.array(groups));
            }
        });
        router.on("physicalgroup/queryPersonalData/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject group = groupOf(req.user(), req.argInt(0));
                JsonArray physicalInfo = new JsonArray();
                for (JsonElement e : group.getAsJsonArray("hospitals")) {
                    JsonObject entry = e.getAsJsonObject();
                    JsonArray detailList = new JsonArray();
                    for (JsonElement id : entry.getAsJsonArray("serviceIdNos")) {
                        JsonObject pkg = Seed.find("physicalPackages", "serviceIdNo", id.getAsInt());
                        JsonObject detail = new JsonObject();
                        detail.add("packageMaster", pkg == null ? null : decorate(req, pkg));
                        detailList.add(detail);
                    }
                    JsonObject hospital = hospital(Json.integer(entry, "hospitalIdNo", 0));
                    FileApi.absolutePic(req, hospital, "picPath");
                    JsonObject info = new JsonObject();
                    info.add("hospitalBasicInfo", hospital);
                    info.add("detailList", detailList);
                    physicalInfo.add(info);
                }
                JsonObject data = new JsonObject();
                data.add("personInfo", groupPerson(req.user(), Collections.singletonList(group)));
                data.add("physicalInfo", physicalInfo);
                return Reply.ok(data);
            }
        });
        router.on("physicalgroupbooking/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                req.user();
                return Reply.ok(Reply.array(bookingDays(req.intParam("hospitalIdNo", 0), req.intParam("physicalGroupIdNo", 0))));
            }
        });
        router.on("physicalgroup/saveOrder", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject row = req.object();
                for (String field : new String[]{"unitsName", "personName", "mobilephone", "hospitalIdNo"}) {
                    if (isEmpty(Json.str(row, field))) {
                        throw new ApiException("请填写" + field);
                    }
                }
                row.addProperty("personIdNo", req.userId());
                row.addProperty("createTime", System.currentTimeMillis());
                return Reply.ok(Store.insert("physicalGroupCheck", "groupCheckIdNo", row));
            }
        });
    }

    /**
     * The booking days of a group activity at a hospital (group 0: the hospital's own bookings),
     * the seed's day offsets counted from today, each booking period with its limit and the
     * persons booked (the catalogue's count plus the stored orders of the period).
     */
    static List<JsonObject> bookingDays(int hospitalIdNo, int groupIdNo) {
        List<JsonObject> days = new ArrayList<>();
        for (JsonObject plan : Seed.list("physicalGroupBookings")) {
            if (Json.integer(plan, "hospitalIdNo", 0) != hospitalIdNo
                    || Json.integer(plan, "physicalGroupIdNo", 0) != groupIdNo) {
                continue;
            }
            JsonArray periods = plan.getAsJsonArray("periods");
            JsonArray dayList = plan.getAsJsonArray("dayOffsets");
            for (int d = 0; d < dayList.size(); d++) {
                Calendar midnight = Calendar.getInstance();
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                midnight.set(Calendar.MILLISECOND, 0);
                midnight.add(Calendar.DAY_OF_MONTH, dayList.get(d).getAsInt());
                long date = midnight.getTimeInMillis();
                JsonArray bookings = new JsonArray();
                for (int p = 0; p < periods.size(); p++) {
                    JsonArray period = periods.get(p).getAsJsonArray();
                    int bookingIdNo = groupIdNo * 100000 + hospitalIdNo * 1000 + d * 10 + p + 1;
                    JsonObject booking = new JsonObject();
                    booking.addProperty("bookingIdNo", bookingIdNo);
                    booking.addProperty("bookingStartTime", at(date, period.get(0).getAsString()));
                    booking.addProperty("bookingEndTime", at(date, period.get(1).getAsString()));
                    booking.addProperty("limitPersonCount", period.get(2).getAsInt());
                    booking.addProperty("currentPersonCount", period.get(3).getAsInt()
                            + Store.where(ORDERS, "bookingIdNo", bookingIdNo).size());
                    bookings.add(booking);
                }
                JsonObject day = new JsonObject();
                day.addProperty("date", date);
                day.add("bookings", bookings);
                days.add(day);
            }
        }
        return days;
    }

    /**
     * The group activities whose member list holds the user's phone number.
     */
    static List<JsonObject> groupsOf(JsonObject user) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject group : Seed.list("physicalGroups")) {
            if (contains(group.getAsJsonArray("members"), Json.str(user, "mobilephone"))) {
                groups.add(group);
            }
        }
        return groups;
    }

    static JsonObject groupOf(JsonObject user, int groupIdNo) {
        for (JsonObject group : groupsOf(user)) {
            if (Json.integer(group, "physicalGroupIdNo", 0) == groupIdNo) {
                return group;
            }
        }
        throw new ApiException("您不在该团检活动中");
    }

    static JsonObject groupPerson(JsonObject user, List<JsonObject> groups) {
        if (groups.isEmpty()) {
            throw new ApiException("您没有参加团检活动");
        }
        JsonObject person = Accounts.view(user);
        person.addProperty("companyName", Json.str(groups.get(0), "companyName"));
        if (person.has("dateOfBirth")) {
            person.add("birthday", person.get("dateOfBirth"));
        }
        return person;
    }

    // ------------------------------------------------------------------ orders

    private void registerOrders(Router router) {
        router.on("v2/physicalOrder/save", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(saveOrder(req, req.user(), req.object()));
            }
        });
        router.on("v2/physicalOrder/getById/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Store.owned(ORDERS, req.argInt(0), req.userId()));
            }
        });
        router.on("v2/physicalOrder/query", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> orders = Store.where(ORDERS, "personIdNo", req.userId());
                Collections.reverse(orders);
                return Reply.page(orders, req);
            }
        });
        router.on("v2/physicalOrder/orderCancel", new Handler() {
            @Override
            public Object handle(Request req) {
                return cancelWithReason(req);
            }
        });
        router.on("v2/physicalOrder/orderCancel/*", new Handler() {
            @Override
            public Object handle(Request req) {
                if (req.arg(0) == null) {
                    return cancelWithReason(req); // PhysicalExamUrl.cancelOrder(token) ends in "orderCancel/"
                }
                moveState(Store.owned(ORDERS, req.argInt(0), req.userId()), 1, 7);
                return Reply.ok();
            }
        });
        router.on("v2/physicalOrder/orderRefund", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject order = Store.owned(ORDERS, Integer.parseInt(req.required("serviceIdNo")), req.userId());
                moveState(order, 2, 3);
                order.addProperty("refundReason", req.param("refundReason"));
                return Reply.ok();
            }
        });
    }

    /**
     * Stores an exam order of the package the body names: the package and hospital come from the
     * catalogue, the chosen add-on items from the body; the charge is the package's promotion
     * price plus the chosen recommended items, plus the hospital's postage when the report is
     * posted, less the cloud coins used (at most what the user holds); the order is unpaid.
     */
    static JsonObject saveOrder(Request req, JsonObject user, JsonObject body) {
        if (isEmpty(Json.str(body, "personName")) || isEmpty(Json.str(body, "mobilephone")) || isEmpty(Json.str(body, "idNo"))) {
            throw new ApiException("请填写体检人信息");
        }
        JsonObject info = body.has("physicalInfo") && body.get("physicalInfo").isJsonObject() ? body.getAsJsonObject("physicalInfo") : new JsonObject();
        JsonObject pkg = Seed.find("physicalPackages", "serviceIdNo", Json.str(info, "serviceIdNo"));
        if (pkg == null) {
            pkg = Seed.find("physicalPackages", "packageCode", Json.str(body, "packageCode"));
        }
        if (pkg == null) {
            throw new ApiException("套餐不存在");
        }
        if (body.has("bookingIdNo") && !body.get("bookingIdNo").isJsonNull()) {
            int bookingIdNo = body.get("bookingIdNo").getAsInt();
            for (JsonObject day : bookingDays(Json.integer(pkg, "hospitalIdNo", 0), Json.integer(body, "groupIdNo", 0))) {
                for (JsonElement b : day.getAsJsonArray("bookings")) {
                    JsonObject booking = b.getAsJsonObject();
                    if (Json.integer(booking, "bookingIdNo", 0) == bookingIdNo
                            && Json.integer(booking, "currentPersonCount", 0) >= Json.integer(booking, "limitPersonCount", 0)) {
                        throw new ApiException("该时段已约满");
                    }
                }
            }
        }
        JsonObject hospital = hospital(Json.integer(pkg, "hospitalIdNo", 0));
        double charge = pkg.get("pricePromote").getAsDouble();
        JsonArray chosen = new JsonArray();
        JsonArray sent = body.has("physicalOrderDetailList") && body.get("physicalOrderDetailList").isJsonArray()
                ? body.getAsJsonArray("physicalOrderDetailList") : new JsonArray();
        for (JsonElement e : pkg.getAsJsonArray("physicalPackageGroupList")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject mine = byName(sent, Json.str(item, "itemGroupName"));
            boolean recommended = Json.bool(item, "recommendSign");
            if (recommended && (mine == null || !Json.bool(mine, "selected"))) {
                continue;
            }
            if (recommended) {
                item.addProperty("selected", true);
                charge += item.get("pricePromote").getAsDouble();
            }
            chosen.add(item);
        }
        double postage = hospital == null ? 0 : hospital.get("postage") == null ? 0 : hospital.get("postage").getAsDouble();
        boolean post = Json.bool(body, "postReportSign");
        double total = charge + (post ? postage : 0);
        double cloudNum = 0;
        double moneyPerCloud = 0;
        if (Json.bool(body, "useCloud")) {
            moneyPerCloud = body.has("moneyPerCloud") ? body.get("moneyPerCloud").getAsDouble() : 0;
            cloudNum = Math.min(body.has("cloudNum") ? body.get("cloudNum").getAsDouble() : 0, Json.integer(user, "cloudNum", 0));
        }
        double factCharge = Math.max(0, total - cloudNum * moneyPerCloud);

        JsonObject order = body.deepCopy();
        order.addProperty("personIdNo", Json.integer(user, "personIdNo", 0));
        order.add("physicalInfo", decorate(req, pkg));
        order.add("physicalOrderDetailList", chosen);
        order.addProperty("packageName", Json.str(pkg, "packageName"));
        order.addProperty("packageCode", Json.str(pkg, "packageCode"));
        order.addProperty("hospitalIdNo", Json.integer(pkg, "hospitalIdNo", 0));
        order.addProperty("hospitalName", hospital == null ? "" : Json.str(hospital, "hospitalName"));
        order.addProperty("pricePromote", pkg.get("pricePromote").getAsDouble());
        order.addProperty("postage", postage);
        order.addProperty("cloudNum", cloudNum);
        order.addProperty("moneyPerCloud", moneyPerCloud);
        order.addProperty("charge", total);
        order.addProperty("factCharge", factCharge);
        order.addProperty("currentStatus", 1);
        order.addProperty("orderDateTime", System.currentTimeMillis());
        order.remove("orderIdNo");
        Store.insert(ORDERS, "orderId", order);
        String id = String.valueOf(Json.integer(order, "orderId", 0));
        order.addProperty("orderIdNo", id);
        order.addProperty("serviceIdNo", id);
        return order;
    }

    /** The reason screen follows the cancel itself (orderCancel/{id}): the reason is recorded on the closed order. */
    static JsonObject cancelWithReason(Request req) {
        JsonObject order = Store.owned(ORDERS, Integer.parseInt(req.required("orderIdNo")), req.userId());
        if (Json.integer(order, "currentStatus", 0) != 7) {
            moveState(order, 1, 7);
        }
        order.addProperty("cancelReason", req.param("cancelReason"));
        return Reply.ok();
    }

    static void moveState(JsonObject order, int from, int to) {
        if (Json.integer(order, "currentStatus", 0) != from) {
            throw new ApiException("订单当前状态不能进行此操作");
        }
        order.addProperty("currentStatus", to);
    }

    // ------------------------------------------------------------------ helpers

    static long at(long day, String hourMinute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        String[] hm = hourMinute.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static JsonObject byName(JsonArray items, String name) {
        for (JsonElement e : items) {
            if (e.isJsonObject() && name.equals(Json.str(e.getAsJsonObject(), "itemGroupName"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean matches(String wanted, String actual) {
        return isEmpty(wanted) || "00".equals(wanted) || wanted.equals(actual);
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String firstOf(String a, String b) {
        return isEmpty(a) ? b : a;
    }

    static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean intersects(JsonArray a, JsonArray b) {
        for (JsonElement e : a) {
            if (contains(b, e.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
