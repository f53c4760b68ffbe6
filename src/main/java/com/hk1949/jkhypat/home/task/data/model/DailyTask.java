/*
 * Data model for one entry of the task list, built by TaskRequester from the "data" array in the
 * reply. It pairs the person and activity ids with a nested MissionDict that holds the mission's
 * own details. The type constants here are compared with MissionDict.missionType, because this
 * class has no type field of its own. TaskDetailActivity reads an instance back from an Intent as
 * a Serializable extra.
 */
package com.hk1949.jkhypat.home.task.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 *
 * Description: 每日任务列表
 */

public class DailyTask extends DataModel {
    /**
     * DailyTaskActivity compares these with missionType by string equality. "2" opens the blood
     * pressure screen, "3" opens the medicine screen, and any other type does nothing on tap.
     */
    public static final String TYPE_PRESSURE = "2";//任务类型--测压
    public static final String TYPE_MEDICTION = "3";//任务类型--吃药

    private int personIdNo;
    private int activityId;
    /**
     * Both screens read the mission id, type, name, points and URL through this nested object.
     */
    private MissionDict missionDict;
    private int sysMissionId;
    private String sysMissionName;
    /**
     * The start and end are plain strings here, whereas MissionDict keeps its own startDate and
     * stopDate as long values.
     */
    private String missionStartDatetime;
    private String missionEndDatetime;
    private String modifyDatetime;

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public MissionDict getMissionDict() {
        return missionDict;
    }

    public void setMissionDict(MissionDict missionDict) {
        this.missionDict = missionDict;
    }

    public int getSysMissionId() {
        return sysMissionId;
    }

    public void setSysMissionId(int sysMissionId) {
        this.sysMissionId = sysMissionId;
    }

    public String getSysMissionName() {
        return sysMissionName;
    }

    public void setSysMissionName(String sysMissionName) {
        this.sysMissionName = sysMissionName;
    }

    public String getMissionStartDatetime() {
        return missionStartDatetime;
    }

    public void setMissionStartDatetime(String missionStartDatetime) {
        this.missionStartDatetime = missionStartDatetime;
    }

    public String getMissionEndDatetime() {
        return missionEndDatetime;
    }

    public void setMissionEndDatetime(String missionEndDatetime) {
        this.missionEndDatetime = missionEndDatetime;
    }

    public String getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(String modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }
}
