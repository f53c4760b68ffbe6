/*
 * Serializable record for one day of a plan: its own id, the day index, the owning plan id, a
 * title, a content path, and creation and modification times as longs. The fields are public and
 * also have accessors.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class DetailPlanBean implements Serializable{
	/**
	 * Fixed at 0; keeping it unchanged lets previously serialized instances still load after
	 * compatible edits.
	 */
	private static final long serialVersionUID = 0;
	/*
	 * 日常计划编号
	 * */
	public int detailIdNo; 
	/*
	 * 日期序号
	 * */
	public int dayIndex; 
	/*
	 * 计划编号
	 * */
	public int planIdNo; 
	/*
	 * 日常计划标题
	 * */
	public String detailTitle;
	/*
	 * 日常计划内容
	 * */
	public String contentPath;
	/*
	 * 首次创建时间
	 **/
	public long createLastTime;
	/*
	 * 最后修改时间
	 **/
	public long modifyLastTime;

	public int getDetailIdNo() {
		return detailIdNo;
	}

	public void setDetailIdNo(int detailIdNo) {
		this.detailIdNo = detailIdNo;
	}

	/**
	 * Only stores the index; no range is checked.
	 */
	public int getDayIndex() {
		return dayIndex;
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public int getPlanIdNo() {
		return planIdNo;
	}

	public void setPlanIdNo(int planIdNo) {
		this.planIdNo = planIdNo;
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public long getCreateLastTime() {
		return createLastTime;
	}

	public void setCreateLastTime(long createLastTime) {
		this.createLastTime = createLastTime;
	}

	public long getModifyLastTime() {
		return modifyLastTime;
	}

	public void setModifyLastTime(long modifyLastTime) {
		this.modifyLastTime = modifyLastTime;
	}
}
