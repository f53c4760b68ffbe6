/*
 * Delivers two string-to-string maps, levels then types, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import java.util.Map;

public interface OnGetTypeAndLevelListener {
    void onGetTypeAndLevelSuccess(Map<String, String> levels, Map<String, String> types);

    void onGetTypeAndLevelFail(Exception e);
}
