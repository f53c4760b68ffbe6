/*
 * Hosts SymptomResultFragment under the title 诊断结果, with the left image button wired to
 * finishActivity. getBindFragment builds a new fragment each time it is called and keeps it in
 * mSymptomResultFragment.
 */
package com.hk1949.jkhypat.id.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

/**
 * 智能问诊 - 结果
 */

public class SymptomResultActivity extends BaseFragmentActivity 
{
	SymptomResultFragment mSymptomResultFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setLeftImageButtonListener(finishActivity);
		setTitle("诊断结果");
	}
	
	@Override
	public Fragment getBindFragment() 
	{
		mSymptomResultFragment = new SymptomResultFragment();
		return mSymptomResultFragment;
	}

}
