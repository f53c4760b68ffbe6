package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * One row of the shopping cart (productCart/query): the product with its stock, the quantity,
 * whether the row is chosen for checkout and whether it is picked up by the buyer.
 */
public class ShoppingCartBean implements Serializable {
    private int cartIdNo;
    private String stockIdNo;
    private int buyNumber;
    private boolean isChosen;
    private boolean isSelfCarry;
    private String selfGetPosition;
    private ProductBean productInfo;

    public int getCartIdNo() {
        return cartIdNo;
    }

    public String getStockIdNo() {
        return stockIdNo;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public void setChosen(boolean isChosen) {
        this.isChosen = isChosen;
    }

    public boolean isSelfCarry() {
        return isSelfCarry;
    }

    public String getSelfGetPosition() {
        return selfGetPosition;
    }

    public ProductBean getProductInfo() {
        return productInfo;
    }
}
