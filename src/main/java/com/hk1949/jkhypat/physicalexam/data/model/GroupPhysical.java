/*
 * Plain bean for a group exam activity. It keeps the activity id, a picture address, a start and
 * end time and a status, each with a getter and setter, and does no checks across the fields.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * A company (group) exam activity the user belongs to; status 1 is open, 0 has ended.
 */
public class GroupPhysical extends DataModel {
    private int physicalGroupIdNo;
    private String picUrl;
    /**
     * Both times are primitive longs, so they read 0 when unset. Nothing here makes endTime later
     * than startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Any int is accepted; the setter does not limit it to the open and ended codes.
     */
    private int status;

    public int getPhysicalGroupIdNo() {
        return physicalGroupIdNo;
    }

    public void setPhysicalGroupIdNo(int physicalGroupIdNo) {
        this.physicalGroupIdNo = physicalGroupIdNo;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
