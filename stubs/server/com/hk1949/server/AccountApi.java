package com.hk1949.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts: SMS codes (verifyCode/*), register, password and code login, profile, password change
 * and reset, avatar, invite code, the chat account binding (user/huanxinUserAuth) and the
 * person's signed doctors (person/getDoctors).
 */
class AccountApi implements Area {

    /** Fields of bean.Person a user may change on his own record or a member's. */
    static final String[] PROFILE_FIELDS = {"personName", "sex", "dateOfBirth", "birthday", "height", "address", "picPath",
            "idNo", "maritalState", "maritalStatus", "companyName", "dept"};

    /** Signed doctors of a person; rows {personIdNo, status, doctor...}, filled by the doctor area. */
    static final String SIGNED_DOCTOR = "signedDoctor";

    /** The code login's answer for an account without a password: set one before the login completes. */
    static final String NO_PASSWORD = "EDOC0024";

    @Override
    public void register(Router router) {
        router.on("verifyCode/sendCode", new Handler() {
            @Override
            public Object handle(Request req) {
                return sendCode(req);
            }
        });
        router.on("verifyCode/confirmCode", new Handler() {
            @Override
            public Object handle(Request req) {
                String phone = req.required("mobilephone");
                if (!Accounts.checkSmsCode(phone, code(req))) {
                    return Reply.fail("验证码错误");
                }
                return Reply.ok();
            }
        });
        router.on("person/register", new Handler() {
            @Override
            public Object handle(Request req) {
                String phone = phone(req);
                String password = password(req, "password");
                if (Accounts.registered(phone)) {
                    return Reply.fail("该手机号已注册");
                }
                Accounts.useSmsCode(phone, code(req));
                return Reply.ok(Accounts.view(Accounts.register(phone, password)));
            }
        });
        router.on("person/login", new Handler() {
            @Override
            public Object handle(Request req) {
                String phone = req.required("mobilephone");
                JsonObject person = Accounts.byPhone(phone);
                if (person == null || !Accounts.registered(phone)) {
                    return Reply.fail("该手机号未注册");
                }
                if (!Accounts.checkPassword(phone, req.param("password"))) {
                    return Reply.fail("密码错误");
                }
                return loggedIn(person);
            }
        });
        router.on("person/verifyCodeLogin", new Handler() {
            @Override
            public Object handle(Request req) {
                String phone = phone(req);
                if (Accounts.hasPassword(phone)) {
                    Accounts.useSmsCode(phone, code(req));
                    return loggedIn(Accounts.byPhone(phone));
                }
                // No password yet: EDOC0024 with the person and token, and the code stays for
                // setting the first password (person/updatePassword), after which login completes.
                if (!Accounts.checkSmsCode(phone, code(req))) {
                    throw new ApiException("验证码错误");
                }
                JsonObject person = Accounts.registered(phone) ? Accounts.byPhone(phone) : Accounts.register(phone, null);
                JsonObject reply = loggedIn(person);
                reply.addProperty("errorcode", NO_PASSWORD);
                reply.addProperty("message", "请设置密码");
                return reply;
            }
        });
        Handler update = new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                JsonObject body = req.object();
                int target = Json.integer(body, "personIdNo", user.get("personIdNo").getAsInt());
                JsonObject person = MemberApi.personOfUser(user, target);
                applyProfile(body, person);
                return Reply.ok(Accounts.view(person));
            }
        };
        router.on("person/update", update);
        router.on("person/updatePassword", new Handler() {
            @Override
            public Object handle(Request req) {
                return updatePassword(req);
            }
        });
        router.on("person/uploadHeadPic/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject person = MemberApi.personOrFamilyOfUser(req.user(), req.argInt(0));
                if (req.files.isEmpty()) {
                    return Reply.fail("没有上传图片");
                }
                Request.Part file = req.files.get(0);
                int fileId = Store.saveFile(file.contentType == null ? "image/jpeg" : file.contentType, file.data);
                person.addProperty("headPicFileId", fileId);
                // The version parameter makes a new picture a new address for image caches.
                String picPath = req.baseUrl() + Router.API_PREFIX + "person/getHeadPic/" + person.get("personIdNo").getAsInt()
                        + "?v=" + fileId;
                person.addProperty("picPath", picPath);
                return Reply.ok(picPath);
            }
        });
        router.on("person/getHeadPic/*", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject person = Store.get(Accounts.PERSON, req.argInt(0));
                int fileId = person == null ? 0 : Json.integer(person, "headPicFileId", 0);
                return fileId == 0 ? null : Store.file(fileId);
            }
        });
        router.on("person/commitInviteCode", new Handler() {
            @Override
            public Object handle(Request req) {
                return commitInviteCode(req);
            }
        });
        router.on("person/getDoctors", new Handler() {
            @Override
            public Object handle(Request req) {
                int personIdNo = req.intParam("personIdNo", req.userId());
                MemberApi.personOfUser(req.user(), personIdNo);
                List<String> statuses = new ArrayList<>();
                for (JsonElement status : arrayParam(req, "statusList")) {
                    statuses.add(status.getAsString());
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject row : Store.where(SIGNED_DOCTOR, "personIdNo", personIdNo)) {
                    if (statuses.isEmpty() || statuses.contains(Json.str(row, "status"))) {
                        rows.add(row);
                    }
                }
                return Reply.page(rows, req);
            }
        });
        router.on("user/huanxinUserAuth", new Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject user = req.user();
                user.addProperty("imId", req.required("username"));
                return Reply.ok("");
            }
        });
    }

    /**
     * Copies the profile fields the body holds into the person, numbers as numbers: a date of
     * birth of 0 or an empty height leaves the field unset.
     */
    static void applyProfile(JsonObject body, JsonObject person) {
        for (String field : PROFILE_FIELDS) {
            String value = Json.str(body, field);
            if (value == null) {
                continue;
            }
            if (field.equals("dateOfBirth") || field.equals("birthday") || field.equals("height")) {
                long number = Json.lng(body, field, 0);
                if (number == 0) {
                    continue;
                }
                person.addProperty(field, number);
            } else {
                person.addProperty(field, value);
            }
        }
    }

    private static JsonObject sendCode(Request req) {
        String phone = phone(req);
        String type = req.param("getType", "");
        if ("1".equals(type) && Accounts.registered(phone)) {
            return Reply.fail("该手机号已注册");
        }
        if ("3".equals(type) && !Accounts.registered(phone)) {
            return Reply.fail("该手机号未注册");
        }
        Accounts.sendSmsCode(phone, type);
        return Reply.ok();
    }

    /**
     * Change with the old password (logged in), set a first password (logged in, none yet), or
     * reset with an SMS code of the phone (logged in or not).
     */
    private static JsonObject updatePassword(Request req) {
        String newPassword = req.param("newPwd") != null ? password(req, "newPwd") : password(req, "password");
        String code = code(req);
        JsonObject user = Accounts.byToken(req.token());
        if (user == null && code == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效, 请重新登录");
        }
        String phone = user != null ? Json.str(user, "mobilephone") : req.required("mobilephone");
        if (!Accounts.registered(phone)) {
            return Reply.fail("该手机号未注册");
        }
        if (code != null && Accounts.checkSmsCode(phone, code)) {
            Accounts.useSmsCode(phone, code);
        } else if (user == null) {
            return Reply.fail("验证码错误");
        } else if (Accounts.hasPassword(phone) && !Accounts.checkPassword(phone, req.param("oldPwd"))) {
            return Reply.fail(code != null ? "验证码错误" : "原密码错误");
        }
        Accounts.setPassword(phone, newPassword);
        return Reply.ok();
    }

    private static JsonObject commitInviteCode(Request req) {
        JsonObject user = Accounts.byToken(req.token());
        if (user == null) {
            user = Accounts.byPhone(req.required("invitedphone"));
        }
        if (user == null) {
            throw new ApiException(ApiException.NOT_LOGGED_IN, "登录已失效, 请重新登录");
        }
        String inviteCode = req.required("inviteCode");
        if (user.has("invitedBy")) {
            return Reply.fail("已填写过邀请码");
        }
        List<JsonObject> inviters = Store.where(Accounts.PERSON, "inviteCode", inviteCode);
        if (inviters.isEmpty() || inviters.get(0) == user) {
            return Reply.fail("邀请码无效");
        }
        user.addProperty("invitedBy", inviters.get(0).get("personIdNo").getAsInt());
        return Reply.ok();
    }

    private static JsonObject loggedIn(JsonObject person) {
        JsonObject reply = Reply.ok(Accounts.view(person));
        reply.addProperty("token", Accounts.login(person));
        reply.addProperty("message", "登录成功");
        return reply;
    }

    static String phone(Request req) {
        String phone = req.required("mobilephone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiException("手机号格式不正确");
        }
        return phone;
    }

    /** The SMS code as the screens send it ("code", "verifyCode" or "phoneAuthCode"). */
    static String code(Request req) {
        String code = req.param("code");
        if (code == null || code.isEmpty()) {
            code = req.param("verifyCode");
        }
        if (code == null || code.isEmpty()) {
            code = req.param("phoneAuthCode");
        }
        return code == null || code.isEmpty() ? null : code;
    }

    private static String password(Request req, String name) {
        String password = req.required(name);
        if (password.length() < 6 || password.length() > 20) {
            throw new ApiException("密码长度为6-20位");
        }
        return password;
    }

    static JsonArray arrayParam(Request req, String name) {
        JsonElement value = req.object().get(name);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
