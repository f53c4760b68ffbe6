package com.hk1949.jkhypat.mine.order.activity;

import android.os.Bundle;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * 评价订单 of the legacy "my orders" and online-doctor lists, whose rows carry no order: the
 * screen shows its title and closes on the left button.
 */
public class EvaluateOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_order);
        setTitle("评价订单");
        setLeftImageButtonListener(finishActivity);
    }
}
