package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Medication, drugs, food and nutrition: medication records (medicRecord/*,
 * medicineRecord/add) and reminders (medicRemind/*, medicineRemind/*), the drug catalogue
 * (drug/*, seed keys "drugs", "drugClasses"), food columns and recipes (foodColumn/*, recipe/*,
 * seed keys "foodColumns", "foodAds", "recipes", "recipeTypes") and the nutrition assessment of a
 * day's meals (nutrition/assess).
 */
class MedicApi implements Area {

    static final String MEDIC_RECORD = "medicRecord";
    static final String MEDIC_REMIND = "medicRemind";
    static final String MEDICINE_REMIND = "medicineRemind";
    static final String RECIPE_VIEW = "recipeView";
    static final String[] MEALS = {"breakfast", "lunch", "dinner"};

    @Override
    public void register(Router router) {
        registerRecords(router);
        registerReminders(router);
        registerDrugs(router);
        registerFood(router);
    }

    // ------------------------------------------------------------------ medication records

    private void registerRecords(Router router) {
        router.on("medicRecord/save", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonElement list = req.object().get("objList");
                if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                    return Reply.fail("请添加药品");
                }
                JsonObject user = req.user();
                for (JsonElement element : list.getAsJsonArray()) {
                    JsonObject drug = element.getAsJsonObject();
                    int personIdNo = Json.integer(drug, "personIdNo", user.get("personIdNo").getAsInt());
                    MemberApi.personOfUser(user, personIdNo);
                    saveRecord(personIdNo, Json.str(drug, "drugName"), Json.str(drug, "drugUseAmount"),
                            Json.str(drug, "drugUseUnit"), Json.lng(drug, "eatTime", System.currentTimeMillis()), null);
                }
                return Reply.ok();
            }
        });
        router.on("medicineRecord/add", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                int personIdNo = Json.integer(body, "personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                JsonArray drugs = drugsOf(body);
                long time = Json.lng(body, "factExcuteTime", 0);
                if (time <= 0) {
                    return Reply.fail("请选择服药时间");
                }
                for (JsonElement element : drugs) {
                    JsonObject drug = element.getAsJsonObject();
                    saveRecord(personIdNo, Json.str(drug, "drugName"), Json.str(drug, "drugUseAmount"),
                            Json.str(drug, "drugUseUnit"), time, Json.str(body, "adverseReaction"));
                }
                return Reply.ok();
            }
        });
        router.on("medicRecord/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                List<JsonObject> rows = Store.where(MEDIC_RECORD, "personIdNo", personIdNo);
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(Json.lng(b, "eatTime", 0), Json.lng(a, "eatTime", 0));
                    }
                });
                return Reply.page(rows, req);
            }
        });
        router.on("medicRecord/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject row = Store.get(MEDIC_RECORD, req.argInt(0));
                if (row == null) {
                    return Reply.fail("记录不存在");
                }
                MemberApi.personOfUser(req.user(), row.get("personIdNo").getAsInt());
                Store.remove(MEDIC_RECORD, req.argInt(0));
                return Reply.ok();
            }
        });
        // URL.updateMedicInfo: changes the remind times of a reminder ({useIdNo, remindTime}).
        router.on("medicRecord/update", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject remind = ownedRemind(req, MEDIC_REMIND, req.intParam("useIdNo", 0));
                remind.addProperty("remindTime", checkedTimes(req.required("remindTime"), ","));
                remind.addProperty("modifyDatetime", System.currentTimeMillis());
                return Reply.ok();
            }
        });
    }

    private static void saveRecord(int personIdNo, String drugName, String amount, String unit, long eatTime,
                                   String adverseReaction) {
        if (drugName == null || drugName.trim().isEmpty()) {
            throw new ApiException("药品名称不能为空");
        }
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("drugName", drugName.trim());
        row.addProperty("drugUseAmount", amount == null ? "" : amount);
        row.addProperty("drugUseUnit", unit == null ? "" : unit);
        row.addProperty("eatTime", eatTime);
        row.addProperty("createDatetime", System.currentTimeMillis());
        row.addProperty("modifyDateTime", System.currentTimeMillis());
        if (adverseReaction != null) {
            row.addProperty("adverseReaction", adverseReaction);
        }
        Store.insert(MEDIC_RECORD, "recordIdNo", row);
        HomeApi.completeMission(personIdNo, HomeApi.TYPE_MEDICATION);
    }

    // ------------------------------------------------------------------ reminders

    private void registerReminders(Router router) {
        // Legacy reminders: {remark, personIdNo, remindSign, executeFrequency "1|2|..", remindTime
        // "08:00,12:00", detailList [{drugName, drugUseAmount, drugUseUnit}]} -> data useIdNo.
        router.on("medicRemind/save", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject body = req.object();
                int personIdNo = Json.integer(body, "personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                JsonElement details = body.get("detailList");
                if (details == null || !details.isJsonArray() || details.getAsJsonArray().size() == 0) {
                    return Reply.fail("请添加药品");
                }
                JsonObject row = new JsonObject();
                row.addProperty("personIdNo", personIdNo);
                row.addProperty("remark", Json.str(body, "remark"));
                row.addProperty("remindSign", !body.has("remindSign") || Json.bool(body, "remindSign"));
                row.addProperty("executeFrequency", req.required("executeFrequency"));
                row.addProperty("remindTime", checkedTimes(req.required("remindTime"), ","));
                JsonArray detailList = new JsonArray();
                for (JsonElement element : details.getAsJsonArray()) {
                    JsonObject drug = element.getAsJsonObject();
                    JsonObject detail = new JsonObject();
                    detail.addProperty("drugName", Json.str(drug, "drugName"));
                    detail.addProperty("drugUseAmount", amount(Json.str(drug, "drugUseAmount")));
                    detail.addProperty("drugUseUnit", Json.str(drug, "drugUseUnit"));
                    detailList.add(detail);
                }
                row.add("detailList", detailList);
                row.addProperty("createDatetime", System.currentTimeMillis());
                row.addProperty("modifyDatetime", System.currentTimeMillis());
                Store.insert(MEDIC_REMIND, "useIdNo", row);
                return Reply.ok(row.get("useIdNo").getAsInt());
            }
        });
        router.on("medicRemind/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                return Reply.page(Store.where(MEDIC_REMIND, "personIdNo", personIdNo), req);
            }
        });
        router.on("medicRemind/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                ownedRemind(req, MEDIC_REMIND, req.argInt(0));
                Store.remove(MEDIC_REMIND, req.argInt(0));
                return Reply.ok();
            }
        });
        // Reminders of the medication hub: {monitorDrugUseBeans [...], remindTime "08:00|12:00"}.
        router.on("medicineRemind/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonArray list = new JsonArray();
                for (JsonObject row : Store.where(MEDICINE_REMIND, "personIdNo", req.userId())) {
                    list.add(remindView(row));
                }
                return Reply.ok(list);
            }
        });
        router.on("medicineRemind/add", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject row = new JsonObject();
                row.addProperty("personIdNo", req.userId());
                fillRemind(req, row);
                Store.insert(MEDICINE_REMIND, "adviceIdNo", row);
                return Reply.ok(row.get("adviceIdNo").getAsInt());
            }
        });
        router.on("medicineRemind/update", new Handler() {
            @Override
            public Object handle(Request req) {
                fillRemind(req, ownedRemind(req, MEDICINE_REMIND, req.intParam("adviceIdNo", 0)));
                return Reply.ok();
            }
        });
        router.on("medicineRemind/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                ownedRemind(req, MEDICINE_REMIND, req.argInt(0));
                Store.remove(MEDICINE_REMIND, req.argInt(0));
                return Reply.ok();
            }
        });
    }

    private static void fillRemind(Request req, JsonObject row) {
        JsonObject body = req.object();
        row.add("monitorDrugUseBeans", drugsOf(body));
        row.addProperty("remindTime", checkedTimes(req.required("remindTime"), "|"));
        row.addProperty("modifyDatetime", System.currentTimeMillis());
    }

    /**
     * The reminder as the list reads it: the remind times split into the first, second and third.
     */
    private static JsonObject remindView(JsonObject row) {
        JsonObject view = row.deepCopy();
        String[] times = Json.str(row, "remindTime").split("\\|");
        String[] names = {"morningTime", "afternoonTime", "nightTime"};
        for (int i = 0; i < names.length; i++) {
            view.addProperty(names[i], i < times.length ? times[i] : "");
        }
        return view;
    }

    private static JsonObject ownedRemind(Request req, String table, int id) {
        JsonObject row = Store.get(table, id);
        if (row == null) {
            throw new ApiException(ApiException.NOT_FOUND, "提醒不存在");
        }
        MemberApi.personOfUser(req.user(), row.get("personIdNo").getAsInt());
        return row;
    }

    private static JsonArray drugsOf(JsonObject body) {
        JsonElement drugs = body.get("monitorDrugUseBeans");
        if (drugs == null || !drugs.isJsonArray() || drugs.getAsJsonArray().size() == 0) {
            throw new ApiException("请至少添加一种药品");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : drugs.getAsJsonArray()) {
            JsonObject drug = element.getAsJsonObject();
            JsonObject use = new JsonObject();
            use.addProperty("drugIdNo", Json.integer(drug, "drugIdNo", 0));
            use.addProperty("drugName", Json.str(drug, "drugName"));
            use.addProperty("drugUseAmount", Json.str(drug, "drugUseAmount"));
            use.addProperty("drugUseUnit", Json.str(drug, "drugUseUnit"));
            list.add(use);
        }
        return list;
    }

    /**
     * Remind times "HH:mm" joined by the separator; each must be a time of day.
     */
    private static String checkedTimes(String times, String separator) {
        for (String time : times.split(separator.equals("|") ? "\\|" : separator)) {
            if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                throw new ApiException("提醒时间格式错误: " + time);
            }
        }
        return times;
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            throw new ApiException("药品用量错误");
        }
    }

    // ------------------------------------------------------------------ drugs

    private void registerDrugs(Router router) {
        // {drugName} searches name and pinyin; {drugClass, carduovascularSign} lists a class.
        router.on("drug/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String name = req.param("drugName", "").trim().toLowerCase(Locale.ROOT);
                String drugClass = req.param("drugClass", "");
                boolean cardiovascular = req.boolParam("carduovascularSign");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject drug : drugsByPinyin()) {
                    if (!name.isEmpty() && !Json.str(drug, "drugName").toLowerCase(Locale.ROOT).contains(name)
                            && !Json.str(drug, "pinyin").startsWith(name)) {
                        continue;
                    }
                    if (!drugClass.isEmpty() && !Json.str(drug, "classCode").startsWith(drugClass)) {
                        continue;
                    }
                    if (cardiovascular && !Json.bool(drug, "carduovascularSign")) {
                        continue;
                    }
                    rows.add(drugView(req, drug));
                }
                return Reply.page(rows, req);
            }
        });
        router.on("drug/queryClasses", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Seed.array("drugClasses"));
            }
        });
        router.on("drug/queryByGroup", new Handler() {
            @Override
            public Object handle(Request req) {
                String code = req.required("drugCode");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject drug : drugsByPinyin()) {
                    if (Json.str(drug, "classCode").startsWith(code)) {
                        rows.add(drugView(req, drug));
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("drug/detail", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject drug = Seed.find("drugs", "drugIdNo", req.intParam("id", 0));
                if (drug == null) {
                    return null;
                }
                return Reply.html(Json.str(drug, "drugName"), "<h2>" + Json.str(drug, "drugName") + "</h2><p>规格: "
                        + Json.str(drug, "spec") + "</p><p>适应症: " + Json.str(drug, "indication") + "</p><p>生产企业: "
                        + Json.str(drug, "produceCorporation") + "</p>");
            }
        });
    }

    private static List<JsonObject> drugsByPinyin() {
        List<JsonObject> drugs = Seed.list("drugs");
        Collections.sort(drugs, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Json.str(a, "pinyin").compareTo(Json.str(b, "pinyin"));
            }
        });
        return drugs;
    }

    private static JsonObject drugView(Request req, JsonObject drug) {
        FileApi.absolutePic(req, drug, "drugPic");
        return drug;
    }

    // ------------------------------------------------------------------ food and recipes

    private void registerFood(Router router) {
        // {codeLevel, classCode}: the columns of that level, under classCode when it is given.
        router.on("foodColumn/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                int level = req.intParam("codeLevel", 1);
                String parent = req.param("classCode", "");
                JsonArray list = new JsonArray();
                for (JsonObject column : Seed.list("foodColumns")) {
                    String code = Json.str(column, "classCode");
                    if (Json.integer(column, "codeLevel", 0) == level && code.startsWith(parent) && !code.equals(parent)) {
                        column.remove("adPics");
                        FileApi.absolutePic(req, column, "classImgPath");
                        list.add(column);
                    }
                }
                return Reply.ok(list);
            }
        });
        // "00" = the food therapy home, else the pictures of the column.
        router.on("foodColumn/queryAds/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonArray names = Seed.array("foodAds");
                if (!"00".equals(req.arg(0))) {
                    JsonObject column = Seed.find("foodColumns", "classCode", req.arg(0));
                    names = column == null ? new JsonArray() : column.getAsJsonArray("adPics");
                }
                JsonArray pics = new JsonArray();
                for (JsonElement name : names) {
                    JsonObject pic = new JsonObject();
                    pic.addProperty("path", name.getAsString());
                    FileApi.absolutePic(req, pic, "path");
                    pics.add(pic.get("path"));
                }
                return Reply.ok(pics);
            }
        });
        // {foodClass} is a column or health type code; a recipe belongs to every code that
        // prefixes one of its foodClasses.
        router.on("recipe/queryList", new Handler() {
            @Override
            public Object handle(Request req) {
                String foodClass = req.param("foodClass", "");
                int personIdNo = req.intParam("personIdNo", 0);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject recipe : Seed.list("recipes")) {
                    if (inClass(recipe, foodClass)) {
                        rows.add(recipeView(req, recipe, personIdNo));
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("recipe/queryTypes", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.ok(Seed.array("recipeTypes"));
            }
        });
        router.on("recipe/search", new Handler() {
            @Override
            public Object handle(Request req) {
                String key = req.param("search", "").trim();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject recipe : Seed.list("recipes")) {
                    if (Json.str(recipe, "foodName").contains(key) || Json.str(recipe, "overview").contains(key)) {
                        rows.add(dietItem(req, recipe));
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("recipe/detail/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject recipe = Seed.find("recipes", "recipeIdNo", req.argInt(0));
                if (recipe == null) {
                    return null;
                }
                JsonObject views = Store.get(RECIPE_VIEW, req.argInt(0));
                if (views == null) {
                    views = new JsonObject();
                    views.addProperty("recipeIdNo", req.argInt(0));
                    views.addProperty("viewCount", 0);
                    Store.insert(RECIPE_VIEW, "recipeIdNo", views);
                }
                views.addProperty("viewCount", views.get("viewCount").getAsInt() + 1);
                return Reply.html(Json.str(recipe, "foodName"), "<h2>" + Json.str(recipe, "foodName") + "</h2><p>"
                        + Json.str(recipe, "overview") + "</p><p>功效: " + Json.str(recipe, "nutritionFunc") + "</p>");
            }
        });
        // One day's menu; each call for the same person gives the next group.
        router.on("recipe/recommendOneDay/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject counter = Store.get(RECIPE_VIEW + "Group", req.argInt(0) + 100000);
                if (counter == null) {
                    counter = new JsonObject();
                    counter.addProperty("id", req.argInt(0) + 100000);
                    counter.addProperty("next", 1);
                    Store.insert(RECIPE_VIEW + "Group", "id", counter);
                }
                int group = counter.get("next").getAsInt();
                counter.addProperty("next", group + 1);
                return Reply.ok(dayMenu(req, group));
            }
        });
        router.on("recipe/recommendOneWeek/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonArray week = new JsonArray();
                for (int day = 0; day < 7; day++) {
                    week.add(dayMenu(req, day));
                }
                return Reply.ok(week);
            }
        });
        // {recipeIngredientList [{recipeIdNo, recipeWeight (g)}]} -> nutrients of the day, from the
        // catalogue's values per 100 g.
        router.on("nutrition/assess", new Handler() {
            @Override
            public Object handle(Request req) {
                String[] nutrients = {"protein", "calories", "carbohydrate", "fat"};
                double[] sums = new double[nutrients.length];
                JsonElement list = req.object().get("recipeIngredientList");
                if (list != null && list.isJsonArray()) {
                    for (JsonElement element : list.getAsJsonArray()) {
                        JsonObject item = element.getAsJsonObject();
                        JsonObject recipe = Seed.find("recipes", "recipeIdNo", Json.integer(item, "recipeIdNo", 0));
                        if (recipe == null) {
                            return Reply.fail("食谱不存在");
                        }
                        double weight = item.get("recipeWeight").getAsDouble();
                        for (int i = 0; i < nutrients.length; i++) {
                            sums[i] += recipe.get(nutrients[i]).getAsDouble() * weight / 100;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                for (int i = 0; i < nutrients.length; i++) {
                    data.addProperty(nutrients[i], String.format(Locale.ROOT, "%.1f", sums[i]));
                }
                return Reply.ok(data);
            }
        });
    }

    static boolean inClass(JsonObject recipe, String foodClass) {
        for (JsonElement code : recipe.getAsJsonArray("foodClasses")) {
            if (code.getAsString().startsWith(foodClass)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject recipeView(Request req, JsonObject recipe, int personIdNo) {
        int id = recipe.get("recipeIdNo").getAsInt();
        JsonObject row = new JsonObject();
        Json.copy(recipe, row, "recipeIdNo", "foodName", "foodPicPath", "overview", "nutritionFunc", "careType");
        row.addProperty("foodClass", recipe.getAsJsonArray("foodClasses").get(0).getAsString());
        FileApi.absolutePic(req, row, "foodPicPath");
        int favorites = 0;
        String favoriteIdNo = "";
        for (JsonObject favorite : Store.where(MineApi.FAVORITE, "dataIdNo", id)) {
            if ("Recipe".equals(Json.str(favorite, "type"))) {
                favorites++;
                if (Json.integer(favorite, "personIdNo", -1) == personIdNo) {
                    favoriteIdNo = Json.str(favorite, "favoriteIdNo");
                }
            }
        }
        JsonObject views = Store.get(RECIPE_VIEW, id);
        row.addProperty("favoriteCount", String.valueOf(favorites));
        row.addProperty("favoriteIdNo", favoriteIdNo);
        row.addProperty("viewCount", String.valueOf(views == null ? 0 : views.get("viewCount").getAsInt()));
        return row;
    }

    private static JsonObject dietItem(Request req, JsonObject recipe) {
        JsonObject item = new JsonObject();
        Json.copy(recipe, item, "recipeIdNo", "foodName", "foodPicPath", "overview");
        item.addProperty("foodClass", recipe.getAsJsonArray("foodClasses").get(0).getAsString());
        item.addProperty("weight", "100");
        FileApi.absolutePic(req, item, "foodPicPath");
        return item;
    }

    /**
     * Menu number n: for each meal, the n-th recipe (cyclic) of the catalogue's recipes for it.
     */
    private static JsonObject dayMenu(Request req, int n) {
        JsonObject group = new JsonObject();
        for (String meal : MEALS) {
            List<JsonObject> recipes = Seed.list("recipes");
            List<JsonObject> forMeal = new ArrayList<>();
            for (JsonObject recipe : recipes) {
                if (meal.equals(Json.str(recipe, "meal"))) {
                    forMeal.add(recipe);
                }
            }
            JsonArray list = new JsonArray();
            if (!forMeal.isEmpty()) {
                list.add(dietItem(req, forMeal.get(n % forMeal.size())));
            }
            group.add(meal + "List", list);
        }
        return group;
    }
}
