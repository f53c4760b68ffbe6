/*
 * Hosts a four-tab body-fat analysis screen in which each tab text view switches the single
 * container R.id.tabframe to one fragment. It also holds a measurement list, with helpers that
 * sort it or filter it to today or the last eight days. onCreate wires the views, gives the report
 * and badge fragments a reportType of 3, then opens tab 1. Every tab click goes through
 * setTabSelection, which restyles all four tabs, hides every added fragment and then adds or shows
 * the chosen one in one transaction. The share SDK is fed activity results and released on
 * destroy.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.badge.BadgeFragment;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.bmi.ui.fragment.ChartFragment;
import com.hk1949.jkhypat.device.bmi.ui.fragment.LineFragment;
import com.hk1949.jkhypat.device.fragment.BFLogFragment;
import com.hk1949.jkhypat.device.report.ReportFragment;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class BFDataAnalysisActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate before the first setTabSelection call, which needs it to begin
	 * transactions.
	 */
	private FragmentManager fragmentManager;
	private TextView tvChart;
	private TextView tvLine;
	private TextView tvReport;
	private TextView tvBadge;
	/**
	 * Fragment instances are created once with the activity and reused; setTabSelection adds each
	 * on first use and afterwards only hides or shows it, so their views and state survive tab
	 * switches.
	 */
	private ChartFragment chartFragment = new ChartFragment();
	private LineFragment lineFragment = new LineFragment();

	private ReportFragment reportFragment = new ReportFragment();
	private BadgeFragment badgeFragment = new BadgeFragment();
	private BFLogFragment logFragment = new BFLogFragment();
	private JsonRequestProxy rq_bf;

	/**
	 * Shared measurement list read by the getRecent methods, each of which sorts it in place by
	 * BMI's natural ordering.
	 */
	ArrayList<BMI> mDatas = new ArrayList<>();
	/**
	 * Used only to format the window bounds written to the log.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bfdata_analysis);
		initViews();
		setListeners();
		fragmentManager = getSupportFragmentManager();
		Bundle bundle = new Bundle();
		// Each fragment gets its own Bundle with reportType 3, set here before setTabSelection can
		// attach either of them.
		bundle.putInt("reportType", 3);
		reportFragment.setArguments(bundle);

		Bundle b = new Bundle();
		b.putInt("reportType", 3);
		badgeFragment.setArguments(b);
		// Tab 1 is the starting tab; it shows logFragment.
		setTabSelection(1);
	}

	/**
	 * Leaving out the super call means nothing from this activity or its superclasses is written
	 * to the bundle, so the tab fragments are not saved for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}

	private void initViews() {
		setTitle("体脂数据分析");
		setLeftImageButtonListener(finishActivity);
		tvChart = (TextView) findViewById(R.id.tv_chart);
		tvLine = (TextView) findViewById(R.id.tv_line);
		tvReport = (TextView) findViewById(R.id.tv_report);
		tvBadge = (TextView) findViewById(R.id.tv_badge);
	}

	private void setListeners() {
		tvChart.setOnClickListener(this);
		tvLine.setOnClickListener(this);
		tvReport.setOnClickListener(this);
		tvBadge.setOnClickListener(this);
	}

	/**
	 * Index 1 to 4 maps to the log, line, report and badge tabs; any other value restyles every
	 * tab as unselected and hides all fragments but shows none.
	 */
	private void setTabSelection(int index) {

		int onFocusedColor = getResources().getColor(R.color.blue_1);
		int notOnFocusedColor =  Color.WHITE;
		float radius = DensityUtil.fromDpToPx(5);

		// First paints all four tabs unselected (blue text, white fill, 1px blue stroke); only the
		// chart tab rounds its left corners and the badge tab its right ones, and the selected
		// case below keeps the same corners.
		tvReport.setTextColor(onFocusedColor);
		tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
				Color.WHITE,
				0,
				1,
				onFocusedColor));

		tvChart.setTextColor(onFocusedColor);
		tvChart.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
				Color.WHITE,
				radius, 0, 0, radius,
				1,
				onFocusedColor));

		tvLine.setTextColor(onFocusedColor);
		tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
				Color.WHITE,
				0,
				1,
				onFocusedColor));

		tvBadge.setTextColor(onFocusedColor);
		tvBadge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
				Color.WHITE,
				0, radius, radius, 0,
				1,
				onFocusedColor));

		// Hiding every added fragment before adding or showing the chosen one leaves only the
		// chosen one visible after commit.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// The right image is hidden for every tab first; only tabs 3 and 4 then call setRightImg
		// with the share icon and their fragment.
		getRightImageView().setVisibility(View.GONE);
		switch (index) {
			case 1:
				tvChart.setTextColor(notOnFocusedColor);

				tvChart.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
						onFocusedColor,
						radius, 0, 0, radius));


				// A fragment not yet added is added to tabframe; once added it is only shown, so
				// it is never added twice.
				if (logFragment != null && !logFragment.isAdded()) {
					transaction.add(R.id.tabframe, logFragment);
				} else {
					transaction.show(logFragment);
				}
				break;
			case 2:
				tvLine.setTextColor(notOnFocusedColor);
				tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
						onFocusedColor,
						0,
						1,
						notOnFocusedColor));

				if (lineFragment != null && !lineFragment.isAdded()) {
					transaction.add(R.id.tabframe, lineFragment);
				} else {
					transaction.show(lineFragment);
				}
				break;
			case 3:
				tvReport.setTextColor(notOnFocusedColor);

				setRightImg(R.drawable.icon_fenxiang, reportFragment);

				tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
						onFocusedColor,
						0,
						1,
						notOnFocusedColor));
				if (reportFragment != null && !reportFragment.isAdded()) {
					transaction.add(R.id.tabframe, reportFragment);
				} else {
					transaction.show(reportFragment);
				}
				break;
			case 4:
				tvBadge.setTextColor(notOnFocusedColor);

				setRightImg(R.drawable.icon_fenxiang, badgeFragment);

				tvBadge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
						onFocusedColor,
						0, radius, radius, 0,
						1,
						notOnFocusedColor));
				if (badgeFragment != null && !badgeFragment.isAdded()) {
					transaction.add(R.id.tabframe, badgeFragment);
				} else {
					transaction.show(badgeFragment);
				}

				break;

			default:
				break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (logFragment != null && logFragment.isAdded()) {
			transaction.hide(logFragment);
		}
		if (lineFragment != null && lineFragment.isAdded()) {
			transaction.hide(lineFragment);
		}

		if (reportFragment != null && reportFragment.isAdded()) {
			transaction.hide(reportFragment);
		}
		if (badgeFragment != null && badgeFragment.isAdded()) {
			transaction.hide(badgeFragment);
		}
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

			default:
				break;
		}
	}


	/**
	 * Sorts mDatas in place and returns that same list object rather than a copy, with no date
	 * filter applied.
	 */
	public ArrayList<BMI> getRecentMonth() {

		Collections.sort(mDatas);
		return mDatas;
	}
	public ArrayList<BMI> getRecentDay() {
		ArrayList<BMI> beans = new ArrayList<>();
		// Builds today's inclusive window: midnight plus one day minus 1 ms gives 23:59:59.999 as
		// the end, and stepping back one day and forward 1 ms gives 00:00:00.000 today as the
		// start.
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		cal.add(Calendar.DAY_OF_YEAR,1);
		cal.add(Calendar.MILLISECOND, -1);
		long endTime = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_YEAR,-1);
		cal.add(Calendar.MILLISECOND, 1);
		long startTime = cal.getTimeInMillis();

		Logger.e("getRecentWeek 开始时间 "+ sdf.format(startTime));
		Logger.e("getRecentWeek 结束时间 "+ sdf.format(endTime));

		// Keeps only measurements whose measureDatetime lies inside the window, in mDatas' current
		// order; the sort afterwards reorders mDatas for later calls but not the list returned
		// here.
		for (BMI bean :
				mDatas) {
			if (bean.getMeasureDatetime() >= startTime
					&& bean.getMeasureDatetime() <= endTime)
				beans.add(bean);
		}
		Collections.sort(mDatas);
		return beans;
	}

	public ArrayList<BMI> getRecentWeek() {
		ArrayList<BMI> beans = new ArrayList<>();
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		cal.add(Calendar.DAY_OF_YEAR,1);
		cal.add(Calendar.MILLISECOND, -1);
		long endTime = cal.getTimeInMillis();
		// From the 23:59:59.999 end, minus 8 days plus 1 ms gives 00:00:00.000 seven days earlier;
		// if today is the 10th, the window covers the 3rd through the 10th, eight calendar days.
		cal.add(Calendar.DAY_OF_YEAR,-8);
		cal.add(Calendar.MILLISECOND, 1);
		long startTime = cal.getTimeInMillis();

		Logger.e("getRecentWeek 开始时间 "+ sdf.format(startTime));
		Logger.e("getRecentWeek 结束时间 "+ sdf.format(endTime));

		for (BMI bean :
				mDatas) {
			if (bean.getMeasureDatetime() >= startTime
					&& bean.getMeasureDatetime() <= endTime)
				beans.add(bean);
		}
		Collections.sort(mDatas);
		return beans;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to the Umeng share SDK so share flows started from this activity can
		// complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees what the share SDK holds for this activity.
		UMShareAPI.get(this).release();
	}
}
