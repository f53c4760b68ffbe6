/*
 * Builds a product category tree: each node has its own code, level and parent code, a name and
 * pictures, an end flag, an attached ProductBean and a list of child nodes of the same type.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductClassBean implements Serializable{
	int classCode;
	int codeLevel;
	int parentCode;
	String className;
	String picPath;
	boolean endSign;
	/**
	 * This starts as an empty ProductBean, so getProductInfo returns non-null unless
	 * setProductInfo(null) is called.
	 */
	ProductBean productInfo = new ProductBean();
	/**
	 * The child list stays null until set, so callers walking the tree must handle a null list as
	 * well as an empty one.
	 */
	ArrayList<ProductClassBean> childList;
	
	String appHomepagePic;
	
	public String getAppHomepagePic() {
		return appHomepagePic;
	}
	public void setAppHomepagePic(String appHomepagePic) {
		this.appHomepagePic = appHomepagePic;
	}
	public ProductBean getProductInfo() {
		return productInfo;
	}
	public void setProductInfo(ProductBean productInfo) {
		this.productInfo = productInfo;
	}
	public int getClassCode() {
		return classCode;
	}
	public void setClassCode(int classCode) {
		this.classCode = classCode;
	}
	public int getCodeLevel() {
		return codeLevel;
	}
	public void setCodeLevel(int codeLevel) {
		this.codeLevel = codeLevel;
	}
	public int getParentCode() {
		return parentCode;
	}
	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public boolean isEndSign() {
		return endSign;
	}
	public void setEndSign(boolean endSign) {
		this.endSign = endSign;
	}
	public ArrayList<ProductClassBean> getChildList() {
		return childList;
	}
	public void setChildList(ArrayList<ProductClassBean> childList) {
		this.childList = childList;
	}
	
}
