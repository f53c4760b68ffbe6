/*
 * Carries one friend or contact entry (two integer ids, name, phone, an ID string, area and
 * detailed contact address) as a Serializable bean. Every field is public and also has a getter
 * and setter, so callers can read or write it either way with the same effect.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class UserFriendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int getLinkmanIdNo() {
		return linkmanIdNo;
	}
	public void setLinkmanIdNo(int linkmanIdNo) {
		this.linkmanIdNo = linkmanIdNo;
	}
	public int getFriIdNo() {
		return friIdNo;
	}
	public void setFriIdNo(int friIdNo) {
		this.friIdNo = friIdNo;
	}
	public String getFriName() {
		return friName;
	}
	public void setFriName(String friName) {
		this.friName = friName;
	}
	public String getFriPhone() {
		return friPhone;
	}
	public void setFriPhone(String friPhone) {
		this.friPhone = friPhone;
	}
	public String getFriID() {
		return friID;
	}
	public void setFriID(String friID) {
		this.friID = friID;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	/**
	 * Both ids start at -1, not 0, so a bean whose ids were never set reports -1.
	 */
	public int linkmanIdNo = -1;
	public int friIdNo = -1;
	public String friName;
	public String friPhone;
	public String friID;
	public String zone;//所在区域
	public String detailAddress;//详细联系地址
	
}
