/*
 * Order details screen titled "订单详情" that hosts a new ProductOrderInfoFragment from
 * getBindFragment and closes on the left button.
 */
package com.hk1949.jkhypat.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class ProductOrderInfoActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setTitle("订单详情");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        return new ProductOrderInfoFragment();
    }
}
