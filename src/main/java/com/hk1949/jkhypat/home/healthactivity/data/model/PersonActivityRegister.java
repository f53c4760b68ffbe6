/*
 * One person's registration for one activity, holding ids, activity name, payment sum,
 * registration time, provider bill number and a numeric current status. Only plain fields with
 * getters and setters; the payment sum and time are kept as strings and are not parsed here.
 */
package com.hk1949.jkhypat.home.healthactivity.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

public class PersonActivityRegister extends DataModel {
    /**
     *  * 0 – 已注册
     *  * 1 – 已支付
     *  * 2 - 已领取
     *  * 3 - 申请退款
     *  * 4 - 退款通过
     *  * 5 - 退款没有通过
     *  * 6 – 退款成功
     *  * 7 – 放弃退款
     */
    public static final Integer STATUS_REGISTERED = 0;
    public static final Integer STATUS_PAYED = 1;
    public static final Integer STATUS_RECEIVED = 2;
    public static final Integer STATUS_APPLY_REFUND = 3;
    public static final Integer STATUS_REFUND_AGREED = 4;
    public static final Integer STATUS_REFUND_REJECTED = 5;
    public static final Integer STATUS_REFUND_SUCCESS = 6;
    public static final Integer STATUS_REFUND_CANCELED = 7;

    /**
     * Codes 8 to 10 extend the same currentStatus range beyond the documented 0 to 7 list.
     */
    public static final Integer STATUS_CASE_UPLOADED = 8;
    public static final Integer STATUS_CASE_PASS = 9;
    public static final Integer STATUS_CASE_REJECTED = 10;

    private int registerIdNo;
    private int activityIdNo;
    private String activityName;
    private int personIdNo;
    private String paymentSum;
    private String registerDatetime;
    /**
     * Holds one of the STATUS_ codes above; nothing here limits it to the range 0 to 10.
     */
    private int currentStatus;
    private String providerBillNo;

    public int getRegisterIdNo() {
        return registerIdNo;
    }

    public void setRegisterIdNo(int registerIdNo) {
        this.registerIdNo = registerIdNo;
    }

    public int getActivityIdNo() {
        return activityIdNo;
    }

    public void setActivityIdNo(int activityIdNo) {
        this.activityIdNo = activityIdNo;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(String registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getPaymentSum() {
        return paymentSum;
    }

    public void setPaymentSum(String paymentSum) {
        this.paymentSum = paymentSum;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getProviderBillNo() {
        return providerBillNo;
    }

    public void setProviderBillNo(String providerBillNo) {
        this.providerBillNo = providerBillNo;
    }
}
