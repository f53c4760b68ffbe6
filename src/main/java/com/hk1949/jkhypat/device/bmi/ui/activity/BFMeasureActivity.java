/*
 * Takes a body-fat reading from a Bluetooth scale through YoHealthBtScaleHelper, which receives
 * the user's height, age and sex when it is built. onCreate asks for coarse and fine location on
 * Android 6.0 and later and calls celiang once both are granted; celiang fills the inputs from the
 * user profile, builds the helper and initializes it. onStart and the permission callback start
 * the helper, and onStop and onDestroy stop it. Changing height, age or sex through a popup picker
 * calls celiang again, which stops the old helper and builds a new one from the edited text views.
 * A stable reading opens AddBFDataActivity with every value as a string extra and closes this
 * screen.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.HeightNumberPickerPopWindow;
import com.hk1949.jkhypat.widget.SexPickerPopWindow;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;

import java.util.ArrayList;
import java.util.List;

public class BFMeasureActivity extends BaseActivity implements View.OnClickListener {

	View layout_height;
	View layout_date;
	View layout_sex;

	private TextView tv_height;
	private ImageView tv_left;
	private TextView tv_buy;
	private TextView tv_sex;
	private TextView tv_date;
	private ImageView ivIcon;
	private TextView tv_weight;
	private LinearLayout lay_right_text;
	/**
	 * Null until the first celiang; each later celiang stops it and replaces it, so the lifecycle
	 * methods act on the newest instance.
	 */
	private YoHealthBtScaleHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bfmeasure);
		initView();
		// Created before celiang so realtimeData can post to it as soon as the helper reports.
		mHandler = new Handler(getMainLooper());
		setListeners();
		// Below API 23 permissions are granted at install, so celiang runs directly. When a
		// request is made instead, helper is still null at onStart and the grant callback starts
		// it.
		if (Build.VERSION.SDK_INT >= 23) {
			List<String> permissions = new ArrayList<>();
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (permissions.isEmpty()) {
				celiang();
			} else {
				requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
			}
		}else{
			celiang();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 5 matches the request made in onCreate; any other code goes to the superclass.
		switch (requestCode){
			case 5:
				// The flag turns false only on a denial, so an empty result, as Android delivers
				// for a cancelled request, still proceeds.
				boolean getAllPermission = true;
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						//这里表示用户同意了权限
						System.out.println("Permissions --> Permission Granted: " +permissions[i]);
					}else if(grantResults[i] == PackageManager.PERMISSION_DENIED){
						getAllPermission = false;
						//这里表示用户拒绝了权限
						System.out.println("Permissions --> Permission Denied: " + permissions[i]);
					}
				}
				// celiang only builds and initializes the helper, so start is called here
				// explicitly; onStart already ran while helper was still null.
				if (getAllPermission) {
					celiang();
					helper.start();
				} else {
					// The screen closes rather than run without the requested permissions.
					ToastFactory.showToast(getActivity(),"您未获取与蓝牙设备通讯的权限，请退出后重试");
					finish();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private void initView() {
		setTitle("体脂测量");
		setLeftImageButtonListener(finishActivity);
		layout_height = findViewById(R.id.layout_height);
		layout_date = findViewById(R.id.layout_date);
		layout_sex = findViewById(R.id.layout_sex);
		layout_height.setOnClickListener(this);
		layout_date.setOnClickListener(this);
		layout_sex.setOnClickListener(this);

		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_left = (ImageView) findViewById(R.id.iv_top_left);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_date = (TextView) findViewById(R.id.tv_date);
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		Logger.e("initView" ," getSex value " + mUserManager.getSex());

		// A null sex shows the male icon; any non-null value other than 男 shows the female one.
		if (mUserManager.getSex() != null && !mUserManager.getSex()
				 .equals("男"))
			ivIcon.setBackgroundResource(R.drawable.female);
		else
			ivIcon.setBackgroundResource(R.drawable.male);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Tells the shared picker callback which text view to update: 1 writes tv_height and 2 writes
	 * tv_date. ageSelected is the picker's starting value for either input.
	 */
	private int chooseType = 1; // 1 身高 2 年龄
	private int ageSelected = 0;

	/**
	 * Builds a fresh scale helper from what the text views show; it initializes but does not start
	 * it, so every caller starts it afterwards or relies on onStart.
	 */
	private void celiang() {

		int sexInt = 1;

		// Only the first call seeds the views from the profile; later calls keep what the user
		// picked and just stop the previous helper.
		if (helper == null) {
			int height = mUserManager.getHeight();
			// A missing or zero profile height falls back to 175 cm.
			if(height<1)
				height = 175;
			tv_height.setText(String.valueOf(height));
			String sex = "男";
			if(!isNull(mUserManager.getSex()))
				sex = mUserManager.getSex();

			tv_sex.setText(sex);
			int age=0;
			// Without a current or cached main user the age shows 18; with one but no birth date
			// it stays 0; otherwise AgeUtil converts the birth time in milliseconds.
			if (null == mUserManager.getCurrentUser() || null==mUserManager.getMainUserCached()) {
				tv_date.setText("18");
			}else {
				String dayStr = mUserManager.getDateOfBirth();
				if (!isNull(dayStr)) {
					age = AgeUtil.getAge(Long.parseLong(dayStr));
				}
				tv_date.setText(String.valueOf(age));
			}
		}
		else{
			helper.stop();
		}

		// The helper takes sex as 0 for 男 and 1 for anything else, unlike the picker's 1/2 codes.
		if ("男".equals(tv_sex.getText().toString())) {
			sexInt = 0;
		} else {
			sexInt = 1;
		}

		// Values are parsed back from the text views so edited inputs, not profile values, reach
		// the helper; the fields keep the last values used.
		height = Integer.parseInt(tv_height.getText().toString());
		this.sexInt = sexInt;
		age = Integer.parseInt(tv_date.getText().toString());

		helper = new YoHealthBtScaleHelper(this,height, age ,this.sexInt);

		helper.setOnYoWeightListener(new YoHealthBtScaleHelper.OnYoWeightListener() {
			@Override
			public void stableData(int devicetype, int state, float weight, float bmi, float fatPercentage, float musclePercentage, float waterPercentage, float boneMass, float visceralFatPercentage, int bodyAge, int BMR) {
				// Stops listening at the stable reading before handing the result on.
				helper.stop();
				int bmiHeight = Integer.parseInt(tv_height.getText().toString());
				// The device's bmi is replaced by one computed from the entered height: 70 kg at
				// 175 cm gives 70 / 1.75 / 1.75 ≈ 22.86.
				float heightM = bmiHeight*1.0f /100;
				bmi = weight / heightM / heightM;
				Logger.e("weight "+weight + " bmi "+bmi+ " fatPer "+fatPercentage + " musPer "+musclePercentage + " waterPer "+waterPercentage + " boneMass "+boneMass + " visceralFatPercentage "+visceralFatPercentage + "bodyAge " +bodyAge + " BMR " + BMR );
				// All values travel as strings; finish removes this screen, so going back from the
				// add screen does not return here.
				Intent in = new Intent(BFMeasureActivity.this,AddBFDataActivity.class);
				in.putExtra("gender",tv_sex.getText().toString());
				in.putExtra("weight",String.valueOf(weight));
				in.putExtra("height",tv_height.getText().toString());
				in.putExtra("bmi",String.valueOf(bmi));
				in.putExtra("fatPercentage",String.valueOf(fatPercentage));
				in.putExtra("musclePercentage",String.valueOf(musclePercentage));
				in.putExtra("waterPercentage",String.valueOf(waterPercentage));
				in.putExtra("boneMass",String.valueOf(boneMass));
				in.putExtra("visceralFatPercentage",String.valueOf(visceralFatPercentage));
				in.putExtra("bodyAge",String.valueOf(bodyAge));
				in.putExtra("BMR",String.valueOf(BMR));
				startActivity(in);
				finish();
			}

			@Override
			public void realtimeData(int devicetype, float weight) {
				Log.e("realtimeData",devicetype+"        "+weight);
				tv_weight.setVisibility(View.VISIBLE);
				tv_weight.setText(weight+"kg");
				// Each reading restarts the 1 s timer, so the weight label hides one second after
				// the last live reading.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable,1000);
			}

			@Override
			public void error(String msg) {
				Log.e("error",msg);
			}

			@Override
			public void getFactory(String msg) {
				Log.e("error",msg);
			}
		});
		helper.init();
	}

	/**
	 * Posted by realtimeData; hides the live weight once readings stop arriving.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			tv_weight.setVisibility(View.GONE);
		}
	};
	private Handler mHandler;

	private void setListeners() {
		tv_left.setOnClickListener(this);
		tv_buy.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here and starting in onStart keeps the helper running only while the screen is
		// visible, while the same instance is kept for reuse.
		if (helper != null)
			helper.stop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (helper != null)
			helper.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null)
			helper.stop();
	}

	/**
	 * Last height, age and sex code handed to the helper, written by celiang.
	 */
	int sexInt;
	int age;
	int height;
	long birthTime;
	String sex;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_sex:
				chooseSex();
				break;
			case R.id.layout_date:
				// chooseType is set before the picker opens because its callback reads it to know
				// which value changed.
				chooseType = 2;
				chooseHeightOrAge(MIN_AGE, MAX_AGE);
				break;
			case R.id.layout_height:
				chooseType = 1;
				chooseHeightOrAge(MIN_HEIGHT, MAX_HEIGHT);
				break;
			case R.id.tv_buy:
				// Opens MainActivity with key_launch_page 4 while this screen stays on the back
				// stack.
				Intent intent = new Intent(getActivity(),
						MainActivity.class);
				intent.putExtra("key_launch_page",
						4);
				startActivity(intent);
				break;
			case R.id.iv_top_left:
				this.onBackPressed();
				break;

			default:
				break;
		}
	}

	private void chooseHeightOrAge(int minValue,int maxValue) {

		// The picker opens at the value currently shown for the chosen input.
		if(chooseType==1)
		ageSelected = Integer.parseInt(tv_height.getText().toString());
		else if(chooseType==2)
		ageSelected = Integer.parseInt(tv_date.getText().toString());

		final HeightNumberPickerPopWindow mPopWindow;
		mPopWindow = new HeightNumberPickerPopWindow(getActivity(),ageSelected,minValue,maxValue);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed to half opacity while the popup is up; dismiss, yes and cancel each
		// restore full opacity.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		mPopWindow.showAtLocation(findViewById(R.id.lay_root), Gravity.BOTTOM,
				0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.setCallBack(new HeightNumberPickerPopWindow.Callback() {

			@Override
			public void yes() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();

				HeightNumberPickerPopWindow.NumberPickBean bean = mPopWindow.getNumber();
				if(chooseType==1) {
					// If the picker returns no number, height falls back to 170 and age to 24.
					tv_height.setText(String.valueOf(null == bean ? 170 : bean.number));
				} else if(chooseType==2){
					tv_date.setText(String.valueOf(null == bean ? 24 : bean.number));
				}
				// The helper is rebuilt because height, age and sex are passed only to its
				// constructor; start must follow since celiang only initializes it.
				celiang();
				helper.start();
			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
			}
		});
	}

	/**
	 * Picker bounds: height 50 to 250 cm, age 0 to 120.
	 */
	public static final int MIN_HEIGHT = 50;
	public static final int MAX_HEIGHT = 250;
	public static final int MIN_AGE = 0;
	public static final int MAX_AGE = 120;


	private void chooseSex() {
		final SexPickerPopWindow mPopWindow;
		mPopWindow = new SexPickerPopWindow(getActivity());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		mPopWindow.showAtLocation(findViewById(R.id.lay_root), Gravity.BOTTOM,
				0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {

			@Override
			public void chooseSex(int sex) {
				// Codes other than 1 or 2 leave the text and icon unchanged but still rebuild and
				// restart the helper.
				if (1 == sex) {
					tv_sex.setText("男");
					ivIcon.setBackgroundResource(R.drawable.male);
				} else if (2 == sex) {
					tv_sex.setText("女");
					ivIcon.setBackgroundResource(R.drawable.female);

				}
				celiang();
				helper.start();
			}
		});

	}
}
