/*
 * Describes one sellable product for a store listing or detail page: ids for stock, product, class
 * and brand, the provider, a status code, names and descriptions, picture paths, sale, original
 * and optional promotional prices, postage and shipping notes. It is a plain serializable
 * container with one accessor pair per field and no checks, so any value, including a null string,
 * is stored as given.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * member makes older serialized instances fail to deserialize with InvalidClassException.
 */
public class ProductBean implements Serializable{
	String stockIdNo;         //库存ID
	String productIdNo;       //产品ID
	String productClass;      //分类ID
	String productCode;       //商品编码
	/**
	 * Counts and weights are kept as strings, so callers must parse them before doing arithmetic.
	 */
	String sellOutSum;        //已卖出件数 
	String brandIdNo;         //品牌ID
	/**
	 * These defaults hold only until a setter or a direct field write replaces them, so a product
	 * built with new ProductBean() reports the self-run provider.
	 */
	String providerIdNo = "-1";    //供应商ID, 平台自营: -1
	String providerName = "自营";      //供应商名称
	String productPic;        // 商品主图
	private int currentStatus;      //商品状态: 1新品, 2热卖, 3自营	
	String promptDesc;        //推荐语
	String productUnit;       //产品单位
	String productName;       //标准商品名称	
	/**
	 * Prices and postage are doubles, so sums carry binary rounding error: 0.1 + 0.2 gives
	 * 0.30000000000000004 unless the result is formatted.
	 */
	private double priceSale;        //销售价
	private double priceOrigin;      //原价
	String productThumbPic;   //商品缩略图
	String productDesc;       //商品描述信息
	String promoteDesc;       //推广主线描述
	String serviceDesc;       //客服优先描述
	private double  postage;         //商品邮费
	String productSpec;       //规格
	String productWeight;     //商品总重量
	/**
	 * The price is boxed so that null can mark "no promotion"; unboxing a null result of
	 * getPricePromote into a double throws NullPointerException, so callers test for null first.
	 */
	private Double pricePromote;     //促销价格, 无: null
	String notSalesArea;          //不售卖区域
	String postageDesc;
	
	/**
	 * The status is a private int; the note above lists codes 1 to 3, but nothing here checks that
	 * a set value is one of them.
	 */
	public int getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	
	
	public String getStockIdNo() {
		return stockIdNo;
	}
	public void setStockIdNo(String stockIdNo) {
		this.stockIdNo = stockIdNo;
	}
	public String getProductIdNo() {
		return productIdNo;
	}
	public void setProductIdNo(String productIdNo) {
		this.productIdNo = productIdNo;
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
	public String getSellOutSum() {
		return sellOutSum;
	}
	public void setSellOutSum(String sellOutSum) {
		this.sellOutSum = sellOutSum;
	}
	public String getBrandIdNo() {
		return brandIdNo;
	}
	public void setBrandIdNo(String brandIdNo) {
		this.brandIdNo = brandIdNo;
	}
	public String getProviderIdNo() {
		return providerIdNo;
	}
	public void setProviderIdNo(String providerIdNo) {
		this.providerIdNo = providerIdNo;
	}
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	
	public String getProductPic() {
		return productPic;
	}
	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}
	public String getPromptDesc() {
		return promptDesc;
	}
	public void setPromptDesc(String promptDesc) {
		this.promptDesc = promptDesc;
	}
	public String getProductUnit() {
		return productUnit;
	}
	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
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
	public String getProductThumbPic() {
		return productThumbPic;
	}
	public void setProductThumbPic(String productThumbPic) {
		this.productThumbPic = productThumbPic;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public String getPromoteDesc() {
		return promoteDesc;
	}
	public void setPromoteDesc(String promoteDesc) {
		this.promoteDesc = promoteDesc;
	}
	public double getPostage() {
		return postage;
	}
	public void setPostage(double postage) {
		this.postage = postage;
	}
	public String getServiceDesc() {
		return serviceDesc;
	}
	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}
	public String getProductSpec() {
		return productSpec;
	}
	public void setProductSpec(String productSpec) {
		this.productSpec = productSpec;
	}
	public Double getPricePromote() {
		return pricePromote;
	}
	public void setPricePromote(Double pricePromote) {
		this.pricePromote = pricePromote;
	}
	public String getProductWeight() {
		return productWeight;
	}
	public void setProductWeight(String productWeight) {
		this.productWeight = productWeight;
	}
	public String getNotSalesArea() {
		return notSalesArea;
	}
	public void setNotSalesArea(String notSalesArea) {
		this.notSalesArea = notSalesArea;
	}
	public String getPostageDesc() {
		return postageDesc;
	}
	public void setPostageDesc(String postageDesc) {
		this.postageDesc = postageDesc;
	}
	
}
