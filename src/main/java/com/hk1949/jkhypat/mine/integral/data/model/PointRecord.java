/*
 * One entry of the points history, produced in a list by PointRequester.queryPointRecord from the
 * reply's "data" field.
 */
package com.hk1949.jkhypat.mine.integral.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * 积分记录
 *
 */
public class PointRecord extends DataModel {

    private int recordId;
    /**
     * recordType is numeric and recordTypeDesc is a separate string field, and nothing here links
     * or checks the two.
     */
    private int recordType;
    /**
     * recordValue is stored as received, with no sign or range checks.
     */
    private int recordValue;
    /**
     * The timestamp is the only long field, so it can hold values beyond int range, and this class
     * does not fix its unit.
     */
    private long recordDatetime;
    private int personIdNo;
    private String recordTypeDesc;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getRecordValue() {
        return recordValue;
    }

    public void setRecordValue(int recordValue) {
        this.recordValue = recordValue;
    }

    public long getRecordDatetime() {
        return recordDatetime;
    }

    public void setRecordDatetime(long recordDatetime) {
        this.recordDatetime = recordDatetime;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getRecordTypeDesc() {
        return recordTypeDesc;
    }

    public void setRecordTypeDesc(String recordTypeDesc) {
        this.recordTypeDesc = recordTypeDesc;
    }
}
