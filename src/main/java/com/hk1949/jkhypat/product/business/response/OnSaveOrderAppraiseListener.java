/*
 * Callback pair reporting the outcome of saving an order appraisal.
 */
package com.hk1949.jkhypat.product.business.response;

public interface OnSaveOrderAppraiseListener {
    public void onSaveOrderAppraiseSuccess();
    public void onSaveOrderAppraiseFail(Exception e);

}
