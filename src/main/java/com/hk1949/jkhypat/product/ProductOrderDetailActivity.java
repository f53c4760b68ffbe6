/*
 * Order-filling screen titled "填写订单" (fill in order) that hosts a ProductOrderDetailFragment
 * supplied by getBindFragment and closes on the left button.
 */
package com.hk1949.jkhypat.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

/**
 * Name: ProductOrderDetailActivity
 * Des: 产品订单详情
 */

public class ProductOrderDetailActivity extends BaseFragmentActivity {

    ProductOrderDetailFragment mProductOrderDetailFragment;

    @Override
    public Fragment getBindFragment() {
        mProductOrderDetailFragment = new ProductOrderDetailFragment();
        return mProductOrderDetailFragment;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        setTranslucent = false;
        super.onCreate(arg0);

        setTitle("填写订单");
        setLeftImageButtonListener(finishActivity);
    }
}
