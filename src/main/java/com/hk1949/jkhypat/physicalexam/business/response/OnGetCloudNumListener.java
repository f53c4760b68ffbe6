/*
 * Delivers a cloud count as a double, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnGetCloudNumListener {
    void onGetCloudSuccess(double cloudNum);

    void onGetCloudFail(Exception e);
}
