/*
 * Callback pair reporting the outcome of saving a product appraisal.
 */
package com.hk1949.jkhypat.product.business.response;

public interface OnSaveProductAppraiseListener {
    public void onSaveProductAppraiseSuccess();
    public void onSaveProductAppraiseFail(Exception e);
}
