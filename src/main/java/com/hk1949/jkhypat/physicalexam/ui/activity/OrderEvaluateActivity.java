/*
 * Shows the physical-exam order evaluation layout and nothing else. onCreate only inflates the
 * view, and the init hooks it overrides are empty, so no data is loaded or sent.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;

/**
 * 体检订单评价
 */
public class OrderEvaluateActivity extends NewBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
	}
	
	@Override
	protected void initView() {}

	@Override
	protected void initValue() {}

	@Override
	protected void initEvent() {}

	@Override
	protected void initRequest() {}
}
