/*
 * Stores one measurement alarm: its id, the id of the measurement it belongs to, a type code, a
 * time string and an enabled flag. All of these are public fields with matching accessors.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class MeasureAlarmBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 闹钟编号
	 */
	public int alarmId;
	/**
	 * 关联测量实体编号
	 */
	public int alarmMeasureId;

	/**
	 * 闹钟类型
	 */
	public int type;

	/**
	 * 闹钟时间
	 */
	public String alarmTimeStr;
	/**
	 * 是否启用
	 */
	public int alarmEnable;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The alarm time stays a string. It is not parsed or format-checked here.
	 */
	public String getAlarmTimeStr() {
		return alarmTimeStr;
	}

	public void setAlarmTimeStr(String alarmTimeStr) {
		this.alarmTimeStr = alarmTimeStr;
	}

	/**
	 * alarmEnable is an int, not a boolean, so its meaning depends on the codes callers write.
	 * Nothing here restricts its value.
	 */
	public int getAlarmEnable() {
		return alarmEnable;
	}

	public void setAlarmEnable(int alarmEnable) {
		this.alarmEnable = alarmEnable;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public int getAlarmMeasureId() {
		return alarmMeasureId;
	}

	public void setAlarmMeasureId(int alarmMeasureId) {
		this.alarmMeasureId = alarmMeasureId;
	}

}
