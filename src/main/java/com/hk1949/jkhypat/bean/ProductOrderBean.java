/*
 * Models one shop order: its id, order time, status, consignee details, invoice text, money
 * amounts, trade type, detail lines and transport info. Identity is the order id alone, so equals
 * and hashCode let lists and sets match orders regardless of any other field.
 */
package com.hk1949.jkhypat.bean;

import com.hk1949.jkhypat.product.data.mode.ProductOrderTransport;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductOrderBean    implements Serializable{
	/**
	 * 已完成
	 */
	public static final int CURRENT_STATUS_FINISH = 6;
	String orderIdNo;
	long orderDateTime;             //下单日期时间
	int currentStatus;
	String consignee;
	String consigneeAddress; 
	String consigneePhone;
	
	String invoiceInfo;
	private double accountPayment;
	private double   productsMoney;         //商品总金额
	private double   charge;                    //总金额
	private double	 freightCost;           //运费
	private double	 bonus;
	
	
	
	/**
	 * Starts at -1 until setTradeType or a direct field write gives it a value.
	 */
	int tradeType=-1;
	ArrayList<ProductOrderDetailBean> productOrderDetailList;
	/**
	 * Serializing an order also writes this object and each detail line, so ProductOrderTransport
	 * must implement Serializable for that write to succeed.
	 */
	private ProductOrderTransport productOrderTransport;
	
	
	public double getBonus() {
		return bonus;
	}
	public double getAccountPayment()
	{
		return accountPayment;
	}
	public void setAccountPayment(double accountPayment)
	{
		this.accountPayment = accountPayment;
	}
	public String getInvoiceInfo()
	{
		return invoiceInfo;
	}
	public void setInvoiceInfo(String invoiceInfo)
	{
		this.invoiceInfo = invoiceInfo;
	}
	public String getOrderIdNo() {
		return orderIdNo;
	}
	public void setOrderIdNo(String orderIdNo) {
		this.orderIdNo = orderIdNo;
	}
	public int getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	public long getOrderDateTime()
	{
		return orderDateTime;
	}
	public void setOrderDateTime(long orderDateTime)
	{
		this.orderDateTime = orderDateTime;
	}
	public String getConsignee()
	{
		return consignee;
	}
	public void setConsignee(String consignee)
	{
		this.consignee = consignee;
	}
	/**
	 * The accessor pair is named consigneeAddr while the field is consigneeAddress, so bean tools
	 * that take property names from accessors see consigneeAddr.
	 */
	public String getConsigneeAddr()
	{
		return consigneeAddress;
	}
	public void setConsigneeAddr(String consigneeAddr)
	{
		this.consigneeAddress = consigneeAddr;
	}
	public String getConsigneePhone()
	{
		return consigneePhone;
	}
	public void setConsigneePhone(String consigneePhone)
	{
		this.consigneePhone = consigneePhone;
	}
	public double getProductsMoney()
	{
		return productsMoney;
	}
	public void setProductsMoney(double productsMoney)
	{
		this.productsMoney = productsMoney;
	}
	public double getFreightCost()
	{
		return freightCost;
	}
	public void setFreightCost(double freightCost)
	{
		this.freightCost = freightCost;
	}
	public double getCharge()
	{
		return charge;
	}
	public void setCharge(double charge)
	{
		this.charge = charge;
	}
	public ArrayList<ProductOrderDetailBean> getProductOrderDetailList() {
		return productOrderDetailList;
	}
	public void setProductOrderDetailList(
			ArrayList<ProductOrderDetailBean> productOrderDetailList
			) {
		this.productOrderDetailList = productOrderDetailList;
	}
	public int getTradeType()
	{
		return tradeType;
	}
	public void setTradeType(int tradeType)
	{
		this.tradeType = tradeType;
	}
	public ProductOrderTransport getProductOrderTransport() {
		return productOrderTransport;
	}
	public void setProductOrderTransport(ProductOrderTransport productOrderTransport) {
		this.productOrderTransport = productOrderTransport;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProductOrderBean) {
			ProductOrderBean p = (ProductOrderBean) o;
			// Only the order id is compared: an order with status 1 and one with status 6 that
			// share id "A1" are equal, so a HashSet keeps just the first one added.
			return p.orderIdNo.equals(orderIdNo);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, and equal ids give equal hashes because String.hashCode depends
		// only on the characters.
		return orderIdNo == null ? 0 : orderIdNo.hashCode();
	}
}
