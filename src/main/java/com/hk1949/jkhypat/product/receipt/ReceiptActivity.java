/*
 * Hosts a ReceiptFragment returned from getBindFragment, keeps a reference to it, sets the
 * invoice-information title and makes the left image button run finishActivity.
 */
package com.hk1949.jkhypat.product.receipt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class ReceiptActivity extends BaseFragmentActivity {

	ReceiptFragment mReceiptFragment;

	@Override
	public Fragment getBindFragment() {
		mReceiptFragment = new ReceiptFragment();
		return mReceiptFragment;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setTitle("发票信息");
		this.setLeftImageButtonListener(finishActivity);
	}

}
