/*
 * Serializable holder for three int values, alarmId, alarmMedicId and enable. The fields are
 * public and also have getters and setters, so both routes read and write the same state.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class AlarmBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public int alarmId;
	public int alarmMedicId;
	public int enable;
	
	public int getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}
	public int getAlarmMedicId() {
		return alarmMedicId;
	}
	public void setAlarmMedicId(int alarmMedicId) {
		this.alarmMedicId = alarmMedicId;
	}
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	
}
