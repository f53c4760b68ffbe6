/*
 * Holds one person's points balance, parsed from the "data" field of the queryPoint reply.
 */
package com.hk1949.jkhypat.mine.integral.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * 积分实体类
 *
 */
public class Point extends DataModel {

    /**
     * The person id is an int here, while UpdateIconRequester sends it as a String.
     */
    private int personIdNo;
    private int pointsValue;
    /**
     * pointsStatus is kept as a raw string, and nothing here interprets it.
     */
    private String pointsStatus;

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getPointsValue() {
        return pointsValue;
    }

    public void setPointsValue(int pointsValue) {
        this.pointsValue = pointsValue;
    }

    public String getPointsStatus() {
        return pointsStatus;
    }

    public void setPointsStatus(String pointsStatus) {
        this.pointsStatus = pointsStatus;
    }
}
