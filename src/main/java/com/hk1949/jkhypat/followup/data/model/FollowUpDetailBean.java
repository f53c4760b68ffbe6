/*
 * A serializable plan model: an id, a name and a list of visits, each with a start, an interval
 * value, an interval unit and content, all held as strings.
 */
package com.hk1949.jkhypat.followup.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 随访方案: 方案编号, 名称和各次随访的内容
 */
public class FollowUpDetailBean implements Serializable {

    private String followupId;
    private String planName;
    private List<DetailsBean> details;

    public String getFollowupId() {
        return followupId;
    }

    public void setFollowupId(String followupId) {
        this.followupId = followupId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    /**
     * Returns the list as it was filled in, or null when the data had no details;
     * NewFollowPlanActivity checks for null before copying it.
     */
    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * 一次随访: 第几次, 距上一次的间隔(数值和单位), 随访内容
     */
    public static class DetailsBean implements Serializable {

        /**
         * Every field is a String with no setter, so these values only arrive through
         * deserialization.
         */
        private String followupStart;
        private String timeInterval;
        private String intervalUnits;
        private String content;

        public String getFollowupStart() {
            return followupStart;
        }

        public String getTimeInterval() {
            return timeInterval;
        }

        public String getIntervalUnits() {
            return intervalUnits;
        }

        public String getContent() {
            return content;
        }
    }
}
