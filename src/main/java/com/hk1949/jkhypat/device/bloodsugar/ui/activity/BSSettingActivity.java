/*
 * Shows a blood-sugar goal settings screen with its own title bar. initView finds the back icon,
 * the title and the right-hand text, makes the right-hand layout visible and sets the labels.
 * setListeners then routes both taps to onClick. The back icon acts like the system back key, and
 * the right-hand text starts ConnectBSInstruActivity.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;

public class BSSettingActivity extends BaseActivity implements View.OnClickListener {

		private ImageView tv_left;//返回
		private LinearLayout lay_right_text;//标题栏右字显示布局
		private TextView  tv_right,tv_title;
		private Intent intent;


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_bssetting);
			initView();
			setListeners();
		}

		/**
		 * Must run before setListeners, which uses tv_left and tv_right and would throw a
		 * NullPointerException if these lookups had not been made.
		 */
		private void initView() {
			tv_left = (ImageView) findViewById(R.id.iv_top_left);
			tv_right = (TextView) findViewById(R.id.tv_right_text);
			tv_title = (TextView) findViewById(R.id.tx_top_title);
			lay_right_text=(LinearLayout) findViewById(R.id.lay_right_text);
			lay_right_text.setVisibility(View.VISIBLE);
			tv_right.setText("保存");
			tv_title.setText("血糖目标设置");
		}

		private void setListeners() {
			tv_left.setOnClickListener(this);
			tv_right.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back icon goes through onBackPressed, so any back handling in BaseActivity
			// applies to it as well.
			case R.id.iv_top_left:
				onBackPressed();
				break;

				case R.id.tv_right_text:
					intent=new Intent(getActivity(),ConnectBSInstruActivity.class);
					startActivity(intent);
					break;

			default:
				break;
			}
		}

}
