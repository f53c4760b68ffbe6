/*
 * Hosts PickUpBySelfFragment under a title bar. The left button closes the screen, and the right
 * button calls the fragment's onFinished, which checks the choice and returns it.
 */
package com.hk1949.jkhypat.product.pickupbyself;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class PickUpLocationActivity extends BaseFragmentActivity {
	PickUpBySelfFragment mPickUpBySelfFragment;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTitle("自提地点");
		setLeftImageButtonListener(finishActivity);
		setRightText("完成", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPickUpBySelfFragment.onFinished();
			}
		});
	}

	@Override
	public Fragment getBindFragment() {
		mPickUpBySelfFragment = new PickUpBySelfFragment();
		return mPickUpBySelfFragment;
	}

}
