package com.hk1949.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "mine" area: shipping addresses (address/*), collections (favorite/*)
 * and points (points, points/record). Addresses and collections belong to the user or one of his
 * members; a collection keeps only the type and id of the collected object, whose fields come from
 * the seed catalogue when the list is read.
 */
public class MineApi implements Area {

    static final String ADDRESS = "address";
    static final String FAVORITE = "favorite";
    static final String POINT_RECORD = "pointRecord";

    /**
     * Per collection type (the app's CollectionHelper values): the seed catalogue, the id field of
     * its rows, the id key the app posts and reads back, and the key the list nests the row under
     * (null when the list reads the fields at the top).
     */
    private static final String[][] TYPES = {
            {"Drug", "drugs", "drugIdNo", "drugIdNo", null},
            {"Disease", "diseases", "diseaseIdNo", "diseaseIdNo", null},
            {"Item", "inspectItems", "itemIdNo", "itemIdNo", null},
            {"ClinicCase", "clinicCases", "caseIdNo", "caseIdNo", null},
            {"ClinicDoc", "clinicDocs", "docIdNo", "docIdNo", null},
            {"Lesson", "lessons", "contentIdNo", "lessonIdNo", "lessonContent"},
            {"Info", "information", "contentIdNo", "infoIdNo", null},
            {"Recipe", "recipes", "recipeIdNo", "recipeIdNo", "recipeInfo"},
            {"Product", "products", "productIdNo", "productIdNo", "productInfo"},
            {"Doctor", "doctors", "doctorIdNo", "doctorIdNo", "doctorInfo"},
    };

    @Override
    public void register(Router router) {
        registerAddresses(router);
        registerFavorites(router);
        router.on("points", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.userId();
                JsonObject point = new JsonObject();
                point.addProperty("personIdNo", personIdNo);
                point.addProperty("pointsValue", total(personIdNo));
                point.addProperty("pointsStatus", "1");
                return Reply.ok(point);
            }
        });
        router.on("points/record", new Handler() {
            @Override
            public Object handle(Request req) {
                List<JsonObject> records = Store.where(POINT_RECORD, "personIdNo", req.userId());
                Collections.reverse(records);
                return Reply.ok(Reply.array(records));
            }
        });
    }

    // ------------------------------------------------------------------ points

    /**
     * Adds a point record and keeps the person's "point" total in step; other areas call this
     * when a user earns points.
     */
    public static JsonObject credit(int personIdNo, int recordType, int value, String description) {
        JsonObject record = new JsonObject();
        record.addProperty("personIdNo", personIdNo);
        record.addProperty("recordType", recordType);
        record.addProperty("recordValue", value);
        record.addProperty("recordDatetime", System.currentTimeMillis());
        record.addProperty("recordTypeDesc", description);
        Store.insert(POINT_RECORD, "recordId", record);
        JsonObject person = Store.get(Accounts.PERSON, personIdNo);
        if (person != null) {
            person.addProperty("point", total(personIdNo));
        }
        return record;
    }

    static int total(int personIdNo) {
        int total = 0;
        for (JsonObject record : Store.where(POINT_RECORD, "personIdNo", personIdNo)) {
            total += Json.integer(record, "recordValue", 0);
        }
        return total;
    }

    // ------------------------------------------------------------------ addresses

    private void registerAddresses(Router router) {
        router.on("address/queryList/*", new Handler() {
            @Override
            public Object handle(Request req) {
                int owner = req.argInt(0);
                MemberApi.personOfUser(req.user(), owner);
                return Reply.ok(Reply.array(Store.where(ADDRESS, "personIdNo", owner)));
            }
        });
        router.on("address/save", new Handler() {
            @Override
            public Object handle(Request req) {
                int owner = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), owner);
                JsonObject address = new JsonObject();
                address.addProperty("personIdNo", owner);
                address.addProperty("zipCode", "");
                fill(req, address);
                Store.insert(ADDRESS, "addressIdNo", address);
                // The first address is the default one.
                boolean first = Store.where(ADDRESS, "personIdNo", owner).size() == 1;
                setDefault(address, first || req.boolParam("defaultSign"));
                return Reply.ok(address);
            }
        });
        router.on("address/update", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject address = ownedAddress(req, req.intParam("addressIdNo", 0));
                fill(req, address);
                if (req.param("defaultSign") != null) {
                    setDefault(address, req.boolParam("defaultSign"));
                }
                return Reply.ok(address);
            }
        });
        router.on("address/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject address = ownedAddress(req, req.argInt(0));
                Store.remove(ADDRESS, address.get("addressIdNo").getAsInt());
                return Reply.ok();
            }
        });
        router.on("address/setDefault/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject address = ownedAddress(req, req.argInt(1));
                setDefault(address, true);
                return Reply.ok(address);
            }
        });
    }

    private static void fill(Request req, JsonObject address) {
        for (String field : new String[]{"consignee", "mobilePhone", "province", "city", "county", "streetAddress"}) {
            String value = req.param(field);
            if (value != null) {
                address.addProperty(field, value.trim());
            }
            if (Json.str(address, field) == null || Json.str(address, field).isEmpty()) {
                throw new ApiException("请填写完整的收货地址");
            }
        }
        if (req.param("zipCode") != null) {
            address.addProperty("zipCode", req.param("zipCode"));
        }
        if (!Json.str(address, "mobilePhone").matches("1\\d{10}")) {
            throw new ApiException("手机号格式不正确");
        }
    }

    /**
     * One default address per person: making one the default clears the flag of the others.
     */
    private static void setDefault(JsonObject address, boolean isDefault) {
        if (isDefault) {
            for (JsonObject other : Store.where(ADDRESS, "personIdNo", Json.str(address, "personIdNo"))) {
                other.addProperty("defaultSign", false);
            }
        }
        address.addProperty("defaultSign", isDefault);
    }

    private static JsonObject ownedAddress(Request req, int addressIdNo) {
        JsonObject address = Store.get(ADDRESS, addressIdNo);
        if (address == null) {
            throw new ApiException(ApiException.NOT_FOUND, "地址不存在");
        }
        MemberApi.personOfUser(req.user(), address.get("personIdNo").getAsInt());
        return address;
    }

    // ------------------------------------------------------------------ collections

    private void registerFavorites(Router router) {
        Handler save = new Handler() {
            @Override
            public Object handle(Request req) {
                String[] type = type(req.arg(0));
                int owner = owner(req);
                int dataId = req.intParam(type[3], 0);
                if (dataId == 0 || Seed.find(type[1], type[2], dataId) == null) {
                    return Reply.fail("收藏的内容不存在");
                }
                JsonObject favorite = find(owner, type[0], dataId);
                if (favorite == null) {
                    favorite = new JsonObject();
                    favorite.addProperty("personIdNo", owner);
                    favorite.addProperty("type", type[0]);
                    favorite.addProperty("dataIdNo", dataId);
                    favorite.addProperty("modifyDateTime", req.longParam("modifyDateTime", System.currentTimeMillis()));
                    Store.insert(FAVORITE, "favoriteIdNo", favorite);
                }
                return Reply.ok(ids(favorite));
            }
        };
        router.on("favorite/save/*", save);
        router.on("favorite/saveFood/*", save);
        router.on("favorite/isCollected/*", new Handler() {
            @Override
            public Object handle(Request req) {
                String[] type = type(req.arg(0));
                return collected(find(owner(req), type[0], req.intParam(type[3], 0)));
            }
        });
        router.on("favorite/isDoctorCollected/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return collected(find(pathOwner(req), "Doctor", req.argInt(1)));
            }
        });
        router.on("favorite/cancel/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject favorite = Store.get(FAVORITE, req.argInt(1));
                if (favorite == null || !type(req.arg(0))[0].equals(Json.str(favorite, "type"))) {
                    throw new ApiException(ApiException.NOT_FOUND, "收藏不存在");
                }
                MemberApi.personOfUser(req.user(), favorite.get("personIdNo").getAsInt());
                Store.remove(FAVORITE, favorite.get("favoriteIdNo").getAsInt());
                return Reply.ok();
            }
        });
        router.on("favorite/cancelDoctor/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject favorite = find(pathOwner(req), "Doctor", req.argInt(1));
                if (favorite == null) {
                    throw new ApiException(ApiException.NOT_FOUND, "收藏不存在");
                }
                Store.remove(FAVORITE, favorite.get("favoriteIdNo").getAsInt());
                return Reply.ok();
            }
        });
        router.on("favorite/queryList/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(rows(req, owner(req), type(req.arg(0))), req);
            }
        });
        router.on("favorite/queryDoctors/*", new Handler() {
            @Override
            public Object handle(Request req) {
                return Reply.page(rows(req, pathOwner(req), type("Doctor")), req);
            }
        });
    }

    private static String[] type(String name) {
        for (String[] type : TYPES) {
            if (type[0].equals(name)) {
                return type;
            }
        }
        throw new ApiException("未知的收藏类型: " + name);
    }

    /** The person of the body's "personIdNo" (the user by default), checked against the token. */
    private static int owner(Request req) {
        int owner = req.intParam("personIdNo", req.userId());
        MemberApi.personOfUser(req.user(), owner);
        return owner;
    }

    /** The person of the first path segment, checked against the token. */
    private static int pathOwner(Request req) {
        int owner = req.argInt(0);
        MemberApi.personOfUser(req.user(), owner);
        return owner;
    }

    private static JsonObject find(int owner, String type, int dataId) {
        for (JsonObject favorite : Store.where(FAVORITE, "personIdNo", owner)) {
            if (type.equals(Json.str(favorite, "type")) && Json.integer(favorite, "dataIdNo", 0) == dataId) {
                return favorite;
            }
        }
        return null;
    }

    /** Collected: data is the favourite id; not collected: data is empty. */
    private static JsonObject collected(JsonObject favorite) {
        return favorite == null ? Reply.ok() : Reply.ok(favorite.get("favoriteIdNo").getAsInt());
    }

    /** The favourite id under both names the screens read ("favoriteIdNo", "favroriteIdNo"). */
    private static JsonObject ids(JsonObject favorite) {
        JsonObject ids = new JsonObject();
        int id = favorite.get("favoriteIdNo").getAsInt();
        ids.addProperty("favoriteIdNo", id);
        ids.addProperty("favroriteIdNo", id);
        ids.add("modifyDateTime", favorite.get("modifyDateTime"));
        return ids;
    }

    /**
     * The person's collections of one type, newest first, each with the collected object's fields
     * (at the top and under the type's nesting key; a doctor as the doctor area shows him); objects
     * gone from the catalogue are left out.
     */
    private static List<JsonObject> rows(Request req, int owner, String[] type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject favorite : Store.where(FAVORITE, "personIdNo", owner)) {
            if (!type[0].equals(Json.str(favorite, "type"))) {
                continue;
            }
            JsonObject item = Seed.find(type[1], type[2], favorite.get("dataIdNo").getAsInt());
            if (item == null) {
                continue;
            }
            if ("Doctor".equals(type[0])) {
                item = DoctorApi.view(req, item);
            }
            JsonObject row = item.deepCopy();
            if (type[4] != null) {
                row.add(type[4], item);
            }
            row.add(type[3], favorite.get("dataIdNo"));
            for (String key : ids(favorite).keySet()) {
                row.add(key, ids(favorite).get(key));
            }
            rows.add(0, row);
        }
        return rows;
    }
}
