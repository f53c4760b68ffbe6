/*
 * Delivers the package crowds as a string-to-string map, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import java.util.Map;

public interface OnGetPackageCrowdListener {
    void onGetPackageCrowdSuccess(Map<String, String> crowds);

    void onGetPackageCrowdFail(Exception e);
}
