/*
 * Hosts four blood sugar analysis tabs (log, curve, report and badge) in one frame, swapping
 * fragments and restyling the tab strip on each click. It exposes a list of readings through
 * getRecentMonth, getRecentDay and getRecentWeek; the last two filter that list by local calendar
 * windows. No state is saved, and a restore finishes the activity. The UMeng share API receives
 * activity results and is released on destroy.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.badge.BadgeFragment;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.ui.fragment.BSCurveFragment2;
import com.hk1949.jkhypat.device.bloodsugar.ui.fragment.BSLogFragment;
import com.hk1949.jkhypat.device.report.ReportFragment;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

/**
 * 血糖数据分析界面
 */
public class BSDataChartsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvChart;
	private TextView tvLine;
	private TextView tvReport;
	private TextView tvBadge;
	private FragmentManager fragmentManager;
	/**
	 * The four fragments are created once per activity instance and reused on every tab switch.
	 */
	private BSLogFragment logFragment = new BSLogFragment();
	private BSCurveFragment2 curveFragment = new BSCurveFragment2();
	private ReportFragment reportFragment = new ReportFragment();
	private BadgeFragment badgeFragment = new BadgeFragment();

    /**
     * getRecentMonth returns this list itself, not a copy, so a caller's changes also affect later
     * day and week filtering.
     */
    ArrayList<BloodSugar> mDatas = new ArrayList<>();
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A restore, for example after process death, ends the screen at once instead of
		// rebuilding its fragments.
		finish();
	}

	public ArrayList<BloodSugar> getRecentMonth(){
		return mDatas;
	}
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static class SugarComparator implements Comparator<BloodSugar> {

		@Override
		public int compare(BloodSugar lhs, BloodSugar rhs) {
			// Sorts newest first: a larger measureDatetime comes earlier, so 200 sorts before 100,
			// and equal times compare as 0.
			return lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? -1
					: (lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? 1 : 0);
		}

	}

	public ArrayList<BloodSugar> getRecentDay(){
		ArrayList<BloodSugar> beans = new ArrayList<>();
		// Builds today's window. Midnight today plus one day minus 1 ms gives endTime 23:59:59.999
		// today. Going back one day and forward 1 ms gives startTime 00:00:00.000 today. Both
		// bounds are inclusive.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, 1);
		cal.add(Calendar.MILLISECOND, -1);

		long endTime = cal.getTimeInMillis();
		cal.add(Calendar.DATE, -1);
		cal.add(Calendar.MILLISECOND, 1);
		long startTime = cal.getTimeInMillis();
		// cal now holds startTime, so this logs the window start.
		Logger.e("getDay 开始时间 " + sdf.format(cal.getTime()));
		Logger.e("getDay 结束时间 " + sdf.format(endTime));
		// Matching readings keep the order they have in mDatas.
		for (BloodSugar bean : mDatas) {
			if(bean.getMeasureDatetime() >= startTime && bean.getMeasureDatetime() <= endTime){
				beans.add(bean);
			}
		}
		return beans;
	}

	public ArrayList<BloodSugar> getRecentWeek(){
		ArrayList<BloodSugar> beans = new ArrayList<>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, 1);
		cal.add(Calendar.MILLISECOND, -1);

		long endTime = cal.getTimeInMillis();
		// Going back 8 days from endTime and then forward 1 ms puts startTime at midnight seven
		// days ago. On the 10th, the window runs from the 3rd 00:00 to the 10th 23:59:59.999,
		// eight calendar days including today.
		cal.add(Calendar.DATE, -8);
		cal.add(Calendar.MILLISECOND, 1);
		long startTime = cal.getTimeInMillis();
		Logger.e("getRecentWeek 开始时间 " + sdf.format(cal.getTime()));
		Logger.e("getRecentWeek 结束时间 " + sdf.format(endTime));
		//截取最近一周的数据
		for (BloodSugar bean : mDatas) {
			if(bean.getMeasureDatetime() >= startTime && bean.getMeasureDatetime() <= endTime){
				beans.add(bean);
			}
		}
		return beans;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsdata_charts);

		initView();
		setListeners();
		// Must be set before setTabSelection, which begins its transaction on this manager.
		fragmentManager = getSupportFragmentManager();

		// Report and badge both get reportType 2 before either is first added, since arguments are
		// set before the fragment is attached.
		Bundle args = new Bundle();
		args.putInt("reportType", 2);
		reportFragment.setArguments(args);

		Bundle args2 = new Bundle();
		args2.putInt("reportType", 2);
		badgeFragment.setArguments(args2);
		// The screen opens on the log tab.
		setTabSelection(1);
	}

	/**
	 * Does not call super, so no view or fragment state is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		tvChart = (TextView) findViewById(R.id.tv_chart);
		tvLine = (TextView) findViewById(R.id.tv_line);
		tvReport = (TextView) findViewById(R.id.tv_report);
		tvBadge = (TextView) findViewById(R.id.tv_badge);
		setTitle("血糖数据分析");
	}

	/**
	 * First resets all four tabs to the unfocused look: blue_1 text and a white fill with a 1 px
	 * blue_1 stroke. The chart and badge drawables also take the 5 dp radius. Then it restyles
	 * only the selected tab.
	 */
	private void setTabSelection(int index) {
		final int notOnFocusedColor = getResources().getColor(R.color.blue_1);// 未点中
		final int onFocusedColor = Color.WHITE;
		float radius = DensityUtil.fromDpToPx(5);
		tvReport.setTextColor(notOnFocusedColor);
		tvReport.setBackgroundDrawable(DrawableFactory
				.makeStrokeGradientDrawable(onFocusedColor,
						Color.TRANSPARENT, 1, notOnFocusedColor));
		tvChart.setTextColor(notOnFocusedColor);
		tvChart.setBackgroundDrawable(DrawableFactory
				.makeStrokeGradientDrawable(onFocusedColor, radius,
						Color.TRANSPARENT, Color.TRANSPARENT, radius, 1,
						notOnFocusedColor));
		tvLine.setTextColor(notOnFocusedColor);
		tvLine.setBackgroundDrawable(DrawableFactory
				.makeStrokeGradientDrawable(onFocusedColor,
						Color.TRANSPARENT, 1, notOnFocusedColor));
		tvBadge.setTextColor(notOnFocusedColor);
		tvBadge.setBackgroundDrawable(DrawableFactory
				.makeStrokeGradientDrawable(onFocusedColor,
						Color.TRANSPARENT, radius, radius,
						Color.TRANSPARENT, 1, notOnFocusedColor));
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// The right icon is hidden on every switch; only the report and badge cases set a share
		// icon again.
		getRightImageView().setVisibility(View.GONE);
		switch (index) {
		case 1:
			tvChart.setTextColor(onFocusedColor);
			tvChart.setBackgroundDrawable(DrawableFactory
					.makeNoStrokeGradientDrawable(notOnFocusedColor, radius,
							Color.TRANSPARENT, Color.TRANSPARENT, radius));
			// replace swaps out whatever fragment tabframe holds. An index outside 1–4 only
			// restyles the tabs and commits the hide operations.
			transaction.replace(R.id.tabframe, logFragment);
			break;
		case 2:
			tvLine.setTextColor(onFocusedColor);
			tvLine.setBackgroundDrawable(DrawableFactory
					.makeStrokeGradientDrawable(notOnFocusedColor,
							Color.TRANSPARENT, 1, onFocusedColor));
			transaction.replace(R.id.tabframe, curveFragment);
			break;
		case 3:
			tvReport.setTextColor(onFocusedColor);
			setRightImg(R.drawable.icon_fenxiang, reportFragment);
			tvReport.setBackgroundDrawable(DrawableFactory
					.makeStrokeGradientDrawable(notOnFocusedColor,
							Color.TRANSPARENT, 1, onFocusedColor));
			transaction.replace(R.id.tabframe, reportFragment);
			break;
		case 4:
			tvBadge.setTextColor(onFocusedColor);
			setRightImg(R.drawable.icon_fenxiang, badgeFragment);
			Drawable bgDrawable = DrawableFactory.makeStrokeGradientDrawable(
					notOnFocusedColor, Color.TRANSPARENT, radius, radius,
					Color.TRANSPARENT, 1, onFocusedColor);
			tvBadge.setBackgroundDrawable(bgDrawable);
			transaction.replace(R.id.tabframe, badgeFragment);
			break;
		}
		// Allowing state loss lets a switch commit even after state has been saved, where a plain
		// commit throws IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chart:
			setTabSelection(1);
			break;
		case R.id.tv_line:
			setTabSelection(2);
			break;
		case R.id.tv_report:
			setTabSelection(3);
			break;
		case R.id.tv_badge:
			setTabSelection(4);
			break;
		}
	}

	/**
	 * Hides only the fragments that are currently added.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (logFragment != null && logFragment.isAdded()) {
			transaction.hide(logFragment);
		}
		if (curveFragment != null && curveFragment.isAdded()) {
			transaction.hide(curveFragment);
		}
		if (reportFragment != null && reportFragment.isAdded()) {
			transaction.hide(reportFragment);
		}
		if (badgeFragment != null && badgeFragment.isAdded()) {
			transaction.hide(badgeFragment);
		}
	}

	private void setListeners() {
		tvChart.setOnClickListener(this);
		tvLine.setOnClickListener(this);
		tvReport.setOnClickListener(this);
		tvBadge.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so a share flow started from this screen receives its
		// callback.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share API's resources for this activity.
		UMShareAPI.get(this).release();
	}
}
