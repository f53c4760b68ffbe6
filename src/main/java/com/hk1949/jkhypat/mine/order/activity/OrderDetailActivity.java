package com.hk1949.jkhypat.mine.order.activity;

import android.os.Bundle;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * 订单详情 of the legacy "my orders" list, whose rows carry no order: the screen shows its
 * title and closes on the left button.
 */
public class OrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle("订单详情");
        setLeftImageButtonListener(finishActivity);
    }
}
