/*
 * Keeps the text before the first "?": "a/b?x=1" gives "a/b". Input with no "?" throws.
 */
package com.hk1949.jkhypat.scancode.business.valuegetter;

public class RechargeCardValueGetter {

    public static String getShortUrl(String scanResult) {
        return scanResult.substring(0, scanResult.indexOf("?"));
    }

}
