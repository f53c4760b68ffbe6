/*
 * Shows the medication plan screen; it only inflates its layout, with no listeners, data or state.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.os.Bundle;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

/**
 * 用药方案
 */
public class BPSchemeActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpscheme);


    }
	
	
}
