/*
 * Holds one person's blood pressure record: systolic and diastolic pressure, pulse rate, an
 * exception flag, text notes and the measurement time in epoch milliseconds. The RANGE_ constants
 * are the day-period codes that getDayRangeByTime derives from that time and that measureDayRange
 * stores. The stored range changes only through its setter, so setMeasureDatetime does not
 * recompute it.
 */
package com.hk1949.jkhypat.device.bloodpressure.data.model;

import com.hk1949.jkhypat.device.data.model.LightDeviceData;

import java.util.Calendar;

/**
 * 血压信息(数据库记录)
 */
public class BloodPressure extends LightDeviceData {
	private static final long serialVersionUID = 1L;
	/** 0	其他 */
	public static final int RANGE_OTHER = 0;
	/** 1	早 */
	public static final int RANGE_MORNING = 1;
	/** 2	中 */
	public static final int RANGE_NOON = 2;
	/** 3	午 */
	public static final int RANGE_AFTERNOON = 3;
	/** 4	晚 */
	public static final int RANGE_NIGHT = 4;
	/** 5	凌晨 */
	public static final int RANGE_BEFORE_DAWN = 5;
	
	/** 血压ID号*/
	private Integer bpIdNo;
	/** 人员ID号*/
	private int personIdNo;
	/** 测量时间*/
	private long measureDatetime;
	
	/** 收缩压*/
	private int sbp;
	/** 舒张压*/
	private int dbp;
	/** 脉率*/
	private int pulseRate;
	/** 异常标志*/
	private boolean exceptionSign;
	/** 测量条件*/
	private String measureCondition = "";
	/** 所用药物*/
	private String medicineUsed = "";
	/** 不适症状*/
	private String symptom = "";
	/** 测量时间范围*/
	private int measureDayRange;
	
	
	/**
	 * Maps the hour of measureDatetime to a RANGE_ code. For example, 13:30 gives hour 13, which
	 * fails the 6–8, 0–6, 18 and 14 tests and passes hour >= 12, so the method returns RANGE_NOON.
	 */
	public int getDayRangeByTime() {
		// Calendar.getInstance uses the default time zone, so the same timestamp can give a
		// different hour, and a different range, on devices set to different zones.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(measureDatetime);
		int dayRange = RANGE_OTHER;
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Hours 6 and 7 are checked first and fall back to RANGE_OTHER. After that, the order of
		// the descending checks leaves 8–11 as morning, 12–13 as noon, 14–17 as afternoon and
		// 18–23 as night.
		if (hour >= 6 && hour < 8) {
			dayRange = RANGE_OTHER;
		} else if (hour >= 0 && hour < 6) {
			dayRange = RANGE_BEFORE_DAWN;
		} else if (hour >= 18) {
			dayRange = RANGE_NIGHT;
		} else if (hour >= 14) {
			dayRange = RANGE_AFTERNOON;
		} else if (hour >= 12) {
			dayRange = RANGE_NOON;
		} else {
			dayRange = RANGE_MORNING;
		}
		return dayRange;
	}
	
	public boolean isExceptionSign() {
		return exceptionSign;
	}
	public void setExceptionSign(boolean exceptionSign) {
		this.exceptionSign = exceptionSign;
	}
	public int getPersonIdNo() {
		return personIdNo;
	}
	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}
	public Integer getBpIdNo() {
		return bpIdNo;
	}
	public void setBpIdNo(Integer bpIdNo) {
		this.bpIdNo = bpIdNo;
	}
	public int getMeasureDayRange() {
		return measureDayRange;
	}
	public void setMeasureDayRange(int measureDayRange) {
		this.measureDayRange = measureDayRange;
	}
	public int getSbp() {
		return sbp;
	}
	public void setSbp(int sbp) {
		this.sbp = sbp;
	}
	public int getDbp() {
		return dbp;
	}
	public void setDbp(int dbp) {
		this.dbp = dbp;
	}
	public int getPulseRate() {
		return pulseRate;
	}
	public void setPulseRate(int pulseRate) {
		this.pulseRate = pulseRate;
	}
	public String getMeasureCondition() {
		return measureCondition;
	}
	public void setMeasureCondition(String measureCondition) {
		this.measureCondition = measureCondition;
	}
	public String getMedicineUsed() {
		return medicineUsed;
	}
	public void setMedicineUsed(String medicineUsed) {
		this.medicineUsed = medicineUsed;
	}
	public String getSymptom() {
		return symptom;
	}
	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}
	public long getMeasureDatetime() {
		return measureDatetime;
	}
	public void setMeasureDatetime(long measureDatetime) {
		this.measureDatetime = measureDatetime;
	}

}
