/*
 * Serializable data holder for one advertisement: id, location, picture path, title, status, type,
 * item id and the product or link target. It also holds int constants for locations, types and
 * AD_APP.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class AdvertisementBean implements Serializable {
	//广告位置
	public final static int LOCATION_HOME=1;//首页--健康圈

	public final static int LOCATION_PRE_SELECT=3;//预选科室广告


	//广告类型
	public final static int TYPE_PRODUCT = 1;//产品广告
	public final static int TYPE_PHYSICAL = 2;//体检广告
	public final static int TYPE_INFORMATION = 3;//资讯广告

	//app端广告
	public final static int AD_APP=7;//app端广告
	/**
	 * Fields from adIdNo to currentStatus are package-private and the rest are private; outside
	 * the package, all of them go through the accessors.
	 */
	String adIdNo;//"广告编号",
	/**
	 * Held as a String while the LOCATION_ constants are ints, so comparing the two needs a
	 * conversion such as Integer.parseInt.
	 */
	String adLocation;//"1"广告位置",
	String adPathPic;//图片路径",
	String adTitle;//：广告标题",
	String productIdNo;//当productIdNo没有值时，点击广告后跳转到link/product页面，当linkSite没有值时productIdNo有值，点击广告后跳转到jsh/product页面 linkSite有值时，点击广告后跳转到url对应的网址
	String linkSite;
	String currentStatus;//"当前状态"
	/**
	 * A boxed Integer, so it is null until set; unboxing it then to compare with a TYPE_ constant
	 * throws NullPointerException.
	 */
	private Integer adType;
	private String itemId;
	private String applyStatus;

	public Integer getAdType() {
		return adType;
	}

	public void setAdType(Integer adType) {
		this.adType = adType;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getAdIdNo() {
		return adIdNo;
	}

	public void setAdIdNo(String adIdNo) {
		this.adIdNo = adIdNo;
	}

	public String getAdLocation() {
		return adLocation;
	}

	public void setAdLocation(String adLocation) {
		this.adLocation = adLocation;
	}

	public String getAdPathPic() {
		return adPathPic;
	}

	public void setAdPathPic(String adPathPic) {
		this.adPathPic = adPathPic;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}

	public String getLinkSite() {
		return linkSite;
	}

	public void setLinkSite(String linkSite) {
		this.linkSite = linkSite;
	}

	public String getProductIdNo() {
		return productIdNo;
	}

	public void setProductIdNo(String productIdNo) {
		this.productIdNo = productIdNo;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}
}
