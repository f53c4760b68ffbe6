package com.hk1949.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts: persons (Store table "person", id "personIdNo"), their passwords, login tokens and the
 * SMS codes sent per phone. An SMS code is generated per phone, written to the server's log (the
 * stand-in for the text message) and checked on register, login, verify, reset and member binding.
 */
public final class Accounts {

    public static final String PERSON = "person";

    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static final Map<String, Integer> TOKENS = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    static void clear() {
        PASSWORDS.clear();
        TOKENS.clear();
        SMS_CODES.clear();
    }

    public static JsonObject byToken(String token) {
        Integer id = token == null ? null : TOKENS.get(token);
        return id == null ? null : Store.get(PERSON, id);
    }

    public static JsonObject byPhone(String mobilephone) {
        List<JsonObject> rows = Store.where(PERSON, "mobilephone", mobilephone);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Whether the phone belongs to an account one can log in to (family members added by phone
     * have a person record but no account until they register).
     */
    public static boolean registered(String mobilephone) {
        return PASSWORDS.containsKey(mobilephone) || (byPhone(mobilephone) != null && Json.bool(byPhone(mobilephone), "registered"));
    }

    /**
     * Creates the account, or turns the person record of the phone into one.
     */
    public static JsonObject register(String mobilephone, String password) {
        JsonObject person = byPhone(mobilephone);
        if (person == null) {
            person = newPerson(mobilephone);
        }
        person.addProperty("registered", true);
        if (password != null) {
            PASSWORDS.put(mobilephone, password);
        }
        ApiServer.log("registered " + mobilephone + " as person " + person.get("personIdNo"));
        return person;
    }

    public static JsonObject newPerson(String mobilephone) {
        JsonObject person = new JsonObject();
        person.addProperty("mobilephone", mobilephone);
        person.addProperty("personName", "");
        person.addProperty("sex", "");
        person.addProperty("picPath", "");
        person.addProperty("point", 0);
        person.addProperty("cloudNum", 0);
        person.addProperty("createTime", System.currentTimeMillis());
        Store.insert(PERSON, "personIdNo", person);
        person.addProperty("inviteCode", String.format("%06d", 100000 + person.get("personIdNo").getAsInt()));
        return person;
    }

    public static boolean hasPassword(String mobilephone) {
        return PASSWORDS.containsKey(mobilephone);
    }

    public static boolean checkPassword(String mobilephone, String password) {
        return password != null && password.equals(PASSWORDS.get(mobilephone));
    }

    public static void setPassword(String mobilephone, String password) {
        PASSWORDS.put(mobilephone, password);
    }

    /**
     * A new token for the person; earlier tokens of the person stay valid.
     */
    public static String login(JsonObject person) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, person.get("personIdNo").getAsInt());
        return token;
    }

    public static void logout(String token) {
        TOKENS.remove(token);
    }

    /**
     * Generates a 6-digit code for the phone and writes it to the log.
     */
    public static String sendSmsCode(String mobilephone, String type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(mobilephone, code);
        System.setProperty(ApiServer.SMS_CODE + mobilephone, code);
        ApiServer.log("SMS code for " + mobilephone + " (type " + type + "): " + code);
        return code;
    }

    public static boolean checkSmsCode(String mobilephone, String code) {
        return code != null && mobilephone != null && code.trim().equals(SMS_CODES.get(mobilephone));
    }

    /**
     * A code can be used once for a change (register, login, reset, binding).
     */
    public static void useSmsCode(String mobilephone, String code) {
        if (!checkSmsCode(mobilephone, code)) {
            throw new ApiException("验证码错误");
        }
        SMS_CODES.remove(mobilephone);
    }

    /**
     * The person as the app reads it (bean.Person fields); the record is sent as it is, with the
     * age worked out from the date of birth.
     */
    public static JsonObject view(JsonObject person) {
        JsonObject view = person.deepCopy();
        view.remove("registered");
        view.remove("headPicFileId");
        long birth = Json.lng(person, "dateOfBirth", 0);
        if (birth != 0) {
            java.util.Calendar now = java.util.Calendar.getInstance();
            java.util.Calendar born = java.util.Calendar.getInstance();
            born.setTimeInMillis(birth);
            int age = now.get(java.util.Calendar.YEAR) - born.get(java.util.Calendar.YEAR);
            if (now.get(java.util.Calendar.DAY_OF_YEAR) < born.get(java.util.Calendar.DAY_OF_YEAR)) {
                age--;
            }
            view.addProperty("age", age);
        }
        return view;
    }
}
