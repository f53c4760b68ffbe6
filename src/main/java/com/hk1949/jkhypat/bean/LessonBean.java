/*
 * Describes one lesson entry with its id, a title and overview, a schedule number and a title
 * picture. It is exposed through plain accessors and can be serialized as a whole.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class LessonBean implements Serializable {

	private static final long serialVersionUID = 1L;
	// 主键编号
	int contentIdNo;
	// 一级标题
	String title;
	// 课程表号
	public int setNumber;
	// 二级标题
	String contentOverview;
	// 文章标题图片
	String titlePic;

	public int getContentIdNo() {
		return contentIdNo;
	}

	public void setContentIdNo(int contentIdNo) {
		this.contentIdNo = contentIdNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This static method returns the constant 1L. It exposes the serialization version, not any
	 * lesson data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * setNumber is also a public field, so it can be changed directly as well as through
	 * setSetNumber.
	 */
	public int getSetNumber() {
		return setNumber;
	}

	public void setSetNumber(int setNumber) {
		this.setNumber = setNumber;
	}

	public String getContentOverview() {
		return contentOverview;
	}

	public void setContentOverview(String contentOverview) {
		this.contentOverview = contentOverview;
	}

	public String getTitlePic() {
		return titlePic;
	}

	public void setTitlePic(String titlePic) {
		this.titlePic = titlePic;
	}

}
