/*
 * Accepts only whole strings of eleven digits starting with 1; a null argument throws.
 */
package com.hk1949.jkhypat.account.business.process;

/**
 * 手机号码处理
 */
public class MobilePhoneProcessor {
    public static boolean isMobilePhone(String mobilePhone) {
        String phoneReg = "[1]\\d{10}";
        return mobilePhone.matches(phoneReg);
    }
}
