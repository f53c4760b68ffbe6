/*
 * Summarizes a blood-pressure-lowering plan: title, class, overview, required days, plan id,
 * counts of comments, registrations and completions, and the registration details. The public
 * fields can be set directly or through the setters. completeCount and regInfo are private and
 * reachable only through their accessors.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class LowingBPBean implements Serializable {

	private static final long serialVersionUID = 1L;
	// 方案名称
	public String title;

	// 方案分类
	public String planClass;

	// 概要
	public String overview;

	// 需要天数
	public int days;

	// 计划编号
	public int planIdNo;

	// 评论总数
	public int commentCount;

	// 报名总数
	public int registerCount;

	// 完成方案的总数
	private int completeCount;

	// 注册的具体信息
	private MyPlanBean regInfo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlanClass() {
		return planClass;
	}

	public void setPlanClass(String planClass) {
		this.planClass = planClass;
	}

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getPlanIdNo() {
		return planIdNo;
	}

	public void setPlanIdNo(int planIdNo) {
		this.planIdNo = planIdNo;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getRegisterCount() {
		return registerCount;
	}

	public void setRegisterCount(int registerCount) {
		this.registerCount = registerCount;
	}

	/**
	 * completeCount is stored as given. Nothing relates it to registerCount or keeps it within
	 * that count.
	 */
	public int getCompleteCount() {
		return completeCount;
	}

	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}

	/**
	 * regInfo is the only field that is neither a primitive nor a String. Serializing this bean
	 * throws NotSerializableException unless regInfo is null or its runtime class is Serializable.
	 */
	public MyPlanBean getRegInfo() {
		return regInfo;
	}

	public void setRegInfo(MyPlanBean regInfo) {
		this.regInfo = regInfo;
	}

}
