/*
 * One health activity, a DataModel subclass with getters only, so its values cannot be changed
 * through this class.
 */
package com.hk1949.jkhypat.home.healthactivity.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * 健康活动: an activity's id, name, picture, summary, time span ("yyyy-MM-dd HH:mm:ss") and detail page.
 */
public class ActivityInfo extends DataModel {
    private int activityIdNo;
    private String activityName;
    private String activityPic;
    private String summary;
    /**
     * Start and end times are kept as strings in the documented format. Nothing here parses or
     * checks them, so any comparison needs the caller to parse both.
     */
    private String activityStartDateTime;
    private String activityEndDateTime;
    /**
     * Returned exactly as held. No host or prefix is added here.
     */
    private String detailUrl;

    public int getActivityIdNo() {
        return activityIdNo;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityPic() {
        return activityPic;
    }

    public String getSummary() {
        return summary;
    }

    public String getActivityStartDateTime() {
        return activityStartDateTime;
    }

    public String getActivityEndDateTime() {
        return activityEndDateTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
