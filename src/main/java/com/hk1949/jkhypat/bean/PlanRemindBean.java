/*
 * Carries one reminder entry as public fields mirrored by plain accessors: the owner person id,
 * the plan id, a time given as hour and minus, the text, and a state code.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class    PlanRemindBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public int personId;
	/**
	 * A new instance starts at hour 8, minus 0 and plan id -1, so a plan id other than -1 shows
	 * that a value was assigned after construction.
	 */
	public int hour = 8;
	public int minus = 0;
	public int planIdNo = -1;
	public String remindText;
	public int remindState;
	public int getHour()
	{
		return hour;
	}
	public void setHour(int hour)
	{
		this.hour = hour;
	}
	public int getMinus()
	{
		return minus;
	}
	public void setMinus(int minus)
	{
		this.minus = minus;
	}
	public int getPlanIdNo()
	{
		return planIdNo;
	}
	public void setPlanIdNo(int planIdNo)
	{
		this.planIdNo = planIdNo;
	}
	public String getRemindText()
	{
		return remindText;
	}
	public void setRemindText(String remindText)
	{
		this.remindText = remindText;
	}
	public int getRemindState()
	{
		return remindState;
	}
	public void setRemindState(int remindState)
	{
		this.remindState = remindState;
	}
	public int getPersonId()
	{
		return personId;
	}
	public void setPersonId(int personId)
	{
		this.personId = personId;
	}
}
