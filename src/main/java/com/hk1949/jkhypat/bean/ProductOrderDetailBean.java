/*
 * Holds one line of a shop order: the order it belongs to, line and person ids, product and stock
 * references, name, prices, charge, postage, picture, quantity and an evaluation status. Two lines
 * count as the same when they share the order id and the product id, and equals and hashCode both
 * use that pair.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class ProductOrderDetailBean implements Serializable {
	/**
	 * 已评价
	 */
	public static final int CURRENT_STATUS_EVALUATED = 1;
	private static final long serialVersionUID = 1L;
	String orderIdNo;
	/**
	 * The line id takes no part in equality, so two lines for the same product in the same order
	 * compare equal even when their line ids differ.
	 */
	int detailIdNo;
	int personIdNo;
	String stockIdNo;
	int productIdNo;
	String productClass;
	String productCode;
	String productName;
	private double priceSale;     //产品出售价格
	private double priceOrigin;    //产品原价
	private double charge;
	private double postage;
	String productPic;
	/**
	 * Quantity is a plain int with no check, so a zero or negative value is stored as given.
	 */
	int buyNum;
	private int currentStatus;
	
	public int getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	public int getDetailIdNo() {
		return detailIdNo;
	}
	public void setDetailIdNo(int detailIdNo) {
		this.detailIdNo = detailIdNo;
	}
	public int getPersonIdNo() {
		return personIdNo;
	}
	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}
	public int getProductIdNo() {
		return productIdNo;
	}
	public void setProductIdNo(int productIdNo) {
		this.productIdNo = productIdNo;
	}
	
	public int getBuyNum()
	{
		return buyNum;
	}
	public void setBuyNum(int buyNum)
	{
		this.buyNum = buyNum;
	}
	public String getOrderIdNo() {
		return orderIdNo;
	}
	public void setOrderIdNo(String orderIdNo) {
		this.orderIdNo = orderIdNo;
	}
	public String getStockIdNo() {
		return stockIdNo;
	}
	public void setStockIdNo(String stockIdNo) {
		this.stockIdNo = stockIdNo;
	}
	
	public String getProductClass() {
		return productClass;
	}
	public void setProductClass(String productClass) {
		this.productClass = productClass;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public double getCharge()
	{
		return charge;
	}
	public void setCharge(double charge)
	{
		this.charge = charge;
	}
	public String getProductPic() {
		return productPic;
	}
	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}
	public double getPostage() {
		return postage;
	}
	public void setPostage(double postage) {
		this.postage = postage;
	}
	public double getPriceSale() {
		return priceSale;
	}
	public void setPriceSale(double priceSale) {
		this.priceSale = priceSale;
	}
	public double getPriceOrigin() {
		return priceOrigin;
	}
	public void setPriceOrigin(double priceOrigin) {
		this.priceOrigin = priceOrigin;
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProductOrderDetailBean) {
			ProductOrderDetailBean p = (ProductOrderDetailBean) o;
			return p.orderIdNo.equals(orderIdNo)&&p.productIdNo==productIdNo;
		} else {
			return false;
		}
	}
	@Override
	public int hashCode() {
		int result = orderIdNo == null ? 0 : orderIdNo.hashCode();
		// Combines the two keys with the multiplier 31: a null order id with product 7 gives 7,
		// and an order id whose hash is h with product 7 gives 31*h + 7, wrapping on int overflow.
		return 31 * result + productIdNo;
	}
	
}
