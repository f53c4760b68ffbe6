/*
 * Builds a reminder screen. onCreate inflates the layout, then initViews sets up the title bar
 * back button and the add-reminder text, and initListView looks up the pull-to-refresh list. The
 * only click handled is the add-reminder text, which opens RemindManageActivity. The list view is
 * looked up, but no adapter is attached to it here.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.remind.RemindManageActivity;

public class BSRemindsActivity extends BaseActivity implements View.OnClickListener {

	View layoutIcon;
	PullToRefreshListView listView;
	TextView tvAddRemind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsreminds);
		initViews();
		initListView();
	}

	private void initViews() {
		setLeftImageButtonListener(finishActivity);
		setTitle("提醒管理");

		layoutIcon=findViewById(R.id.layoutIcon);
		tvAddRemind=(TextView)findViewById(R.id.tvAddRemind);

		setListenerEvent();
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.pv_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tvAddRemind:
				Intent intent = new Intent(getActivity(), RemindManageActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Registers this activity as the listener for the add text. onClick must keep a case for
	 * R.id.tvAddRemind, or that tap does nothing.
	 */
	private void setListenerEvent() {
		tvAddRemind.setOnClickListener(this);
	}
}
