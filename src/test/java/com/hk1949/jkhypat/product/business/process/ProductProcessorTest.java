package com.hk1949.jkhypat.product.business.process;

import com.hk1949.jkhypat.bean.ProductBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The deal price: the promotion price when there is one (even 0), else the original price (not
 * the sale price); no product costs 0.
 */
public class ProductProcessorTest {

    @Test
    public void promotionElseOriginalPrice() {
        ProductBean product = new ProductBean();
        product.setPriceOrigin(399);
        product.setPriceSale(359);
        assertEquals(399, ProductProcessor.getDealPrice(product), 0);
        product.setPricePromote(299.0);
        assertEquals(299, ProductProcessor.getDealPrice(product), 0);
        product.setPricePromote(0.0);
        assertEquals(0, ProductProcessor.getDealPrice(product), 0);
        assertEquals(0, ProductProcessor.getDealPrice(null), 0);
    }
}
