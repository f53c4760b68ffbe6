package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cart as productCart/query answers it: the rows and the totals of the chosen rows
 * (goods total after promotions, postage, and the amount the promotions took off).
 */
public class ShoppingCartResBean implements Serializable {
    private ArrayList<ShoppingCartBean> productCartList;
    private double finalTotalPrice;
    private double finalPostage;
    private double reducedPrice;

    public ArrayList<ShoppingCartBean> getProductCartList() {
        return productCartList;
    }

    public double getFinalTotalPrice() {
        return finalTotalPrice;
    }

    public double getFinalPostage() {
        return finalPostage;
    }

    public double getReducedPrice() {
        return reducedPrice;
    }
}
