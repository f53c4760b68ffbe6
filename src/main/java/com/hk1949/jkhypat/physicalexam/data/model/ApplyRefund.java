/*
 * Mutable bean with one getter and one setter per field and no checks; it extends DataModel.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * Body of a refund application: who applies, for which order, and why.
 */
public class ApplyRefund extends DataModel {
    /**
     * The person id is an int, so it starts as 0 until set, while the service id and the reason
     * start as null.
     */
    private int personIdNo;
    private String serviceIdNo;
    private String refundReason;

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(String serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }
}
