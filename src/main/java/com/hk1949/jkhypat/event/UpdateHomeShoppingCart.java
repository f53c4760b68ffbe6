package com.hk1949.jkhypat.event;

/** The shopping cart's item count, for the cart badges. */
public class UpdateHomeShoppingCart {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
