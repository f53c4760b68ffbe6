package com.hk1949.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Family members (family/*, member/*) and contacts (linkman/*). A member is a person record of its
 * own (Accounts), joined to the user by a "family" row {familyIdNo, personIdNo = the user,
 * memberIdNo = the member, relation}; a member with a phone is bound with the SMS code of that
 * phone.
 */
class MemberApi implements Area {

    static final String FAMILY = "family";
    static final String LINKMAN = "linkman";

    @Override
    public void register(Router router) {
        Handler members = new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                int owner = req.arg(0) == null ? req.intParam("personIdNo", req.userId()) : req.argInt(0);
                if (owner != user.get("personIdNo").getAsInt()) {
                    throw new ApiException(ApiException.NOT_FOUND, "无权查看该用户的家庭成员");
                }
                return Reply.ok(Reply.array(membersOf(owner)));
            }
        };
        router.on("family/queryMembers/*", members);
        router.on("member/queryFamilyMember/*", members);
        Handler save = new Handler() {
            @Override
            public Object handle(Request req) {
                return save(req);
            }
        };
        router.on("family/addMember", save);
        router.on("family/updateMember", save);
        router.on("family/delete/*", new Handler() {
            @Override
            public Object handle(Request req) {
                Store.owned(FAMILY, req.argInt(0), req.userId());
                Store.remove(FAMILY, req.argInt(0));
                return Reply.ok();
            }
        });
        router.on("linkman/queryList/*", new Handler() {
            @Override
            public Object handle(Request req) {
                int owner = req.arg(0) == null ? req.userId() : req.argInt(0);
                personOfUser(req.user(), owner);
                return Reply.ok(Reply.array(Store.where(LINKMAN, "personIdNo", owner)));
            }
        });
        router.on("linkman/save", new Handler() {
            @Override
            public Object handle(Request req) {
                int owner = req.intParam("personIdNo", req.userId());
                personOfUser(req.user(), owner);
                JsonObject row = new JsonObject();
                row.addProperty("personIdNo", owner);
                row.addProperty("personName", req.required("personName"));
                row.addProperty("mobilePhone", req.required("mobilePhone"));
                Json.copy(req.object(), row, "idNo", "address");
                // friendIdNo: the account of the contact's phone, 0 while he has none (unregistered).
                JsonObject friend = Accounts.registered(Json.str(row, "mobilePhone")) ? Accounts.byPhone(Json.str(row, "mobilePhone")) : null;
                row.addProperty("friendIdNo", friend == null ? 0 : friend.get("personIdNo").getAsInt());
                return Reply.ok(Store.insert(LINKMAN, "linkmanIdNo", row));
            }
        });
    }

    /**
     * The person the user may act for: himself or one of his members; NOT_FOUND otherwise.
     */
    static JsonObject personOfUser(JsonObject user, int personIdNo) {
        int userId = user.get("personIdNo").getAsInt();
        if (personIdNo == userId) {
            return user;
        }
        for (JsonObject family : Store.where(FAMILY, "personIdNo", userId)) {
            if (Json.integer(family, "memberIdNo", 0) == personIdNo) {
                return Store.get(Accounts.PERSON, personIdNo);
            }
        }
        throw new ApiException(ApiException.NOT_FOUND, "不是您的家庭成员");
    }

    /**
     * The person named by an id in a path: the user, one of his members by person id, or one of
     * his members by family id.
     */
    static JsonObject personOrFamilyOfUser(JsonObject user, int id) {
        JsonObject family = Store.get(FAMILY, id);
        if (family != null && Json.integer(family, "personIdNo", -1) == user.get("personIdNo").getAsInt()) {
            return Store.get(Accounts.PERSON, family.get("memberIdNo").getAsInt());
        }
        return personOfUser(user, id);
    }

    static List<JsonObject> membersOf(int owner) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject family : Store.where(FAMILY, "personIdNo", owner)) {
            rows.add(view(family));
        }
        return rows;
    }

    /** A member as bean.Person: the member's record with memberIdNo, familyIdNo and relation. */
    static JsonObject view(JsonObject family) {
        int memberId = family.get("memberIdNo").getAsInt();
        JsonObject view = Accounts.view(Store.get(Accounts.PERSON, memberId));
        view.addProperty("memberIdNo", memberId);
        view.addProperty("familyIdNo", family.get("familyIdNo").getAsInt());
        view.add("relation", family.get("relation"));
        return view;
    }

    private static JsonObject save(Request req) {
        JsonObject user = req.user();
        int userId = user.get("personIdNo").getAsInt();
        JsonObject body = req.object();
        int familyIdNo = Json.integer(body, "familyIdNo", 0);
        String phone = req.param("mobilephone", "").trim();
        JsonObject family;
        JsonObject member;
        if (familyIdNo > 0) {
            family = Store.owned(FAMILY, familyIdNo, userId);
            member = Store.get(Accounts.PERSON, family.get("memberIdNo").getAsInt());
            if (!phone.isEmpty() && !phone.equals(Json.str(member, "mobilephone"))) {
                if (bindPhone(req, phone, userId) != null) {
                    return Reply.fail("该手机号已被使用");
                }
                member.addProperty("mobilephone", phone);
            }
        } else {
            if (req.param("personName", "").trim().isEmpty()) {
                return Reply.fail("请填写成员姓名");
            }
            member = phone.isEmpty() ? null : bindPhone(req, phone, userId);
            if (member == null) {
                member = Accounts.newPerson(phone);
            }
            family = new JsonObject();
            // Family ids come from the person counter, so an id in the avatar path
            // (person/uploadHeadPic/{id}) names either a person or a family link, never both.
            family.addProperty("familyIdNo", Store.nextId(Accounts.PERSON));
            family.addProperty("personIdNo", userId);
            family.addProperty("memberIdNo", member.get("personIdNo").getAsInt());
            Store.insert(FAMILY, "familyIdNo", family);
        }
        AccountApi.applyProfile(body, member);
        Json.copy(body, family, "relation");
        return Reply.ok(view(family));
    }

    /**
     * Checks the SMS code of the member's phone; returns the person already holding the phone, if
     * any.
     */
    private static JsonObject bindPhone(Request req, String phone, int userId) {
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException("手机号格式不正确");
        }
        JsonObject holder = Accounts.byPhone(phone);
        if (holder != null && holder.get("personIdNo").getAsInt() == userId) {
            throw new ApiException("不能添加自己为家庭成员");
        }
        if (holder != null) {
            for (JsonObject family : Store.where(FAMILY, "personIdNo", userId)) {
                if (Json.integer(family, "memberIdNo", 0) == holder.get("personIdNo").getAsInt()) {
                    throw new ApiException("该成员已添加");
                }
            }
        }
        Accounts.useSmsCode(phone, AccountApi.code(req));
        return holder;
    }
}
