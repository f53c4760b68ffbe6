/*
 * Serializable holder for one item: numeric id, index, code, name and a pinyin string, reachable
 * only through its getters and setters.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class BookBean implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable after compatible class changes; changing it
     * makes older streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int itemIdNo;
    private int itemIndex;
    private String itemCode;
    private String itemName;
    private String pinyin;

    public int getItemIdNo() {
        return itemIdNo;
    }

    public void setItemIdNo(int itemIdNo) {
        this.itemIdNo = itemIdNo;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
