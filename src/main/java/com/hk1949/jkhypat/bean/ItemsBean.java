/*
 * Plain holder for an item's name, code and id, read and written directly through public fields.
 */
package com.hk1949.jkhypat.bean;

public class ItemsBean {
	public String itemName;
	public String itemCode;
	public int itemIdNo;
}
