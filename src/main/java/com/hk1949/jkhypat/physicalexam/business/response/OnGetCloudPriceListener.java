/*
 * Delivers the money per cloud as a double, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnGetCloudPriceListener {
    void onGetCloudSuccess(double moneyPerCloud);

    void onGetCloudFail(Exception e);
}
