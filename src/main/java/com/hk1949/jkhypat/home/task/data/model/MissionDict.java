/*
 * Describes the mission nested in each DailyTask: its id, type, name, optional web address, point
 * value and active window, together with a TaskRecord of a completion. DailyTaskActivity uses
 * missionType to choose a screen, missionId to claim the reward, and missionName with
 * missionPoints for the reward dialog text. TaskDetailActivity uses missionUrl and missionId to
 * decide which page to load.
 */
package com.hk1949.jkhypat.home.task.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 *
 * Description: 每日任务项明细
 */

public class MissionDict extends DataModel {
    /**
     * Sent as "missionId" when claiming a reward, and put into the generic detail page URL.
     */
    private int missionId;
    /**
     * Compared by exact string equality with DailyTask.TYPE_PRESSURE ("2") and TYPE_MEDICTION
     * ("3"), so any other value, including extra spaces, matches neither.
     */
    private String missionType;
    private String missionName;
    /**
     * TaskDetailActivity loads this address directly only when it is not empty and
     * URLUtil.isNetworkUrl accepts it (http or https). Otherwise it loads the generic detail page.
     */
    private String missionUrl;
    /**
     * Shown in the reward dialog with "积分" appended; for example, 10 becomes "10积分".
     */
    private int missionPoints;
    private String missionDesc;
    /**
     * Stored as long, unlike DailyTask's string date times.
     */
    private long startDate;
    private long stopDate;
    private String missionStatus;
    /**
     * One completion entry for this mission, using the nested TaskRecord type below.
     */
    private TaskRecord record;

    /**
     * One completion entry: its own record id, the person, the completion time as a long, the
     * mission id and the points granted, plus a bonusStatus string. Its missionId and
     * missionPoints are copies of the same names in the enclosing mission, kept as separate
     * fields.
     */
    public static class TaskRecord extends DataModel {
        private int recordId;
        private int personIdNo;
        private long completeDatetime;
        private int missionId;
        private int missionPoints;
        /**
         * Kept as a string, like missionStatus. The shown code compares neither of them with any
         * value.
         */
        private String bonusStatus;

        public int getRecordId() {
            return recordId;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public int getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }

        public long getCompleteDatetime() {
            return completeDatetime;
        }

        public void setCompleteDatetime(long completeDatetime) {
            this.completeDatetime = completeDatetime;
        }

        public int getMissionId() {
            return missionId;
        }

        public void setMissionId(int missionId) {
            this.missionId = missionId;
        }

        public int getMissionPoints() {
            return missionPoints;
        }

        public void setMissionPoints(int missionPoints) {
            this.missionPoints = missionPoints;
        }

        public String getBonusStatus() {
            return bonusStatus;
        }

        public void setBonusStatus(String bonusStatus) {
            this.bonusStatus = bonusStatus;
        }
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public String getMissionType() {
        return missionType;
    }

    public void setMissionType(String missionType) {
        this.missionType = missionType;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public String getMissionUrl() {
        return missionUrl;
    }

    public void setMissionUrl(String missionUrl) {
        this.missionUrl = missionUrl;
    }

    public int getMissionPoints() {
        return missionPoints;
    }

    public void setMissionPoints(int missionPoints) {
        this.missionPoints = missionPoints;
    }

    public String getMissionDesc() {
        return missionDesc;
    }

    public void setMissionDesc(String missionDesc) {
        this.missionDesc = missionDesc;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getStopDate() {
        return stopDate;
    }

    public void setStopDate(long stopDate) {
        this.stopDate = stopDate;
    }

    public String getMissionStatus() {
        return missionStatus;
    }

    public void setMissionStatus(String missionStatus) {
        this.missionStatus = missionStatus;
    }

    public TaskRecord getRecord() {
        return record;
    }

    public void setRecord(TaskRecord record) {
        this.record = record;
    }
}
