/*
 * Callback contract for the activity list query: a success method receiving the parsed list, and a
 * fail method receiving an exception.
 */
package com.hk1949.jkhypat.home.healthactivity.business.response;

import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;

import java.util.List;

public interface OnGetActivityListener {
    public void onGetActivitySuccess(List<HealthActivity> activities);

    public void onGetActivityFail(Exception e);
}
