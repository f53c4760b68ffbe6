/*
 * One health activity as parsed from the list query's "data" field: an ActivityInfo paired with
 * its PersonActivityRegister records. HealthActivityActivity passes the selected one to the detail
 * screen as the "key_activity" extra.
 */
package com.hk1949.jkhypat.home.healthactivity.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

import java.util.List;

public class HealthActivity extends DataModel {
    private ActivityInfo activityInfo;
    private List<PersonActivityRegister> personActivityRegisters;

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public List<PersonActivityRegister> getPersonActivityRegisters() {
        return personActivityRegisters;
    }

    public void setPersonActivityRegisters(List<PersonActivityRegister> personActivityRegisters) {
        this.personActivityRegisters = personActivityRegisters;
    }
}
