/*
 * Fragment host titled "症状列表" with the left image button wired to finishActivity. getBindFragment
 * creates a new SymptomListFragment on each call and stores it.
 */
package com.hk1949.jkhypat.id.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class SymptomListActivity extends BaseFragmentActivity {

	SymptomListFragment mSymptomListFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImageButtonListener(finishActivity);
		this.setTitle("症状列表");

	}
	@Override
	public Fragment getBindFragment() {
		mSymptomListFragment = new SymptomListFragment();
		return mSymptomListFragment;
	}

}
