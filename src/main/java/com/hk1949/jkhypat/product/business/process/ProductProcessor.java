/*
 * Static helpers for products: a fixed type code and the price actually charged for a chosen
 * product.
 */
package com.hk1949.jkhypat.product.business.process;

import com.hk1949.jkhypat.bean.ProductBean;

public class ProductProcessor {

    public static String getHealthDeviceProductType() {
        return "121";
    }

    /**
     * The promote price wins whenever it is non-null, and a null product gives 0. Example: origin
     * 100 and promote 80 yields 80.
     */
    public static double getDealPrice(ProductBean chooseProduct) {
        double dealPrice = 0d;
        if (chooseProduct != null) {
            if (chooseProduct.getPricePromote() == null) {
                dealPrice = chooseProduct.getPriceOrigin();
            } else {
                dealPrice = chooseProduct.getPricePromote();
            }
        }
        return dealPrice;
    }
}
