/*
 * Builds the server addresses for medication reminders, medication records, the drug search and
 * the adverse-reaction dictionary, as static strings that carry the user's token in the query.
 */
package com.hk1949.jkhypat.home.medicine.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;
import com.hk1949.jkhypat.global.data.net.SysDictUrl;
import com.hk1949.jkhypat.url.URL;

/**
 * 用药记录、用药提醒与药品列表的地址.
 */
public class MedicineURL {

    /**
     * Joins the API host, "/HealthManagerAPI/" and the given name, and ends with a slash so
     * callers append only the action: "medicineRemind" gives host +
     * "/HealthManagerAPI/medicineRemind/".
     */
    private static String api(String apiName) {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + apiName + "/";
    }

    public static String getMedicineRemindURL(String token) {
        return api("medicineRemind") + "queryList?token=" + token;
    }

    public static String getAddRemindURL(String token) {
        return api("medicineRemind") + "add?token=" + token;
    }

    public static String getEditRemindURL(String token) {
        return api("medicineRemind") + "update?token=" + token;
    }

    /**
     * The id is a path segment placed before the token, so id 12 gives
     * ".../medicineRemind/delete/12?token=...".
     */
    public static String getDeleteRemindURL(long adviceIdNo, String token) {
        return api("medicineRemind") + "delete/" + adviceIdNo + "?token=" + token;
    }

    public static String getAddRecordURL(String token) {
        return api("medicineRecord") + "add?token=" + token;
    }

    /**
     * 药品分页查询, 同 URL.searchDrug
     */
    public static String getDrugsURL() {
        return URL.searchDrug();
    }

    /**
     * 不良反应字典, 同 SysDictUrl.query (请求体 ["monitor_adverse_reaction_dict"])
     */
    public static String getUntowardEffectURL() {
        return SysDictUrl.query();
    }
}
