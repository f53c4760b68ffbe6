/*
 * Runs the checks in a fixed order and stops at the first one that fails, returning its message.
 * Only a number that passes every check yields "".
 */
package com.hk1949.jkhypat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号码校验 (GB 11643): an 18-digit number (the last may be X) or an old 15-digit one; the
 * region (first two digits), the birth date and, for 18 digits, the check digit are verified.
 */
public class IDCardValidateUtil {

    /**
     * The weight for each of the first 17 digits in the check sum.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11; for example, a sum of 35 leaves 2, so the last character
     * must be 'X'.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String[] PROVINCE_CODES = {
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91"};

    /** "" when idCard is a valid number, else the reason it isn't. */
    public static String IDCardValidate(String idCard) {
        // Null counts as empty and so fails the length check. Upper-casing lets a lower-case x
        // pass as X.
        String id = idCard == null ? "" : idCard.trim().toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!body.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9X]"))) {
            return "身份证15位号码都应为数字;18位号码除最后一位外,都应为数字";
        }
        // A 15-digit number holds a two-digit year, read as 19xx: "850315" at positions 6-11
        // becomes "19850315".
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as 19850230 instead of rolling them
        // into March.
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(birth);
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        // Accepted birth dates run from 150 years ago up to now.
        Calendar oldest = Calendar.getInstance();
        oldest.add(Calendar.YEAR, -150);
        if (birthDate.after(new Date()) || birthDate.before(oldest.getTime())) {
            return "身份证生日不在有效范围";
        }
        boolean knownProvince = false;
        for (String code : PROVINCE_CODES) {
            if (code.equals(id.substring(0, 2))) {
                knownProvince = true;
                break;
            }
        }
        if (!knownProvince) {
            return "身份证地区编码错误";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                return "身份证无效,不是合法的身份证号码";
            }
        }
        return "";
    }
}
