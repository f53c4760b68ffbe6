/*
 * Fragment host with the title "自我诊断" whose left image button is wired to finishActivity.
 * getBindFragment creates a new SelfDiagnosisFragment on each call and keeps it in the field.
 */
package com.hk1949.jkhypat.id.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

/**
 * 自我诊断
 */
public class SelfDiagnosisActivity extends BaseFragmentActivity {

	SelfDiagnosisFragment mSelfDiagnosisFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImageButtonListener(finishActivity);
		this.setTitle("自我诊断");

	}

	@Override
	public Fragment getBindFragment() {
		mSelfDiagnosisFragment = new SelfDiagnosisFragment();
		return mSelfDiagnosisFragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
