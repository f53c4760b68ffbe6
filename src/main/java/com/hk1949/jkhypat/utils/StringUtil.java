package com.hk1949.jkhypat.utils;

public class StringUtil {

    /**
     * A value counts as null when it is null, blank, or the text "null" that the server writes for
     * a missing field.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 隐藏手机号中间四位: 13812345678 -> 138****5678 */
    public static String getHidenPhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
