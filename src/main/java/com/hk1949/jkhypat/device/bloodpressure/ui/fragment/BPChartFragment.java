/*
 * Shows blood-pressure statistics for three windows: today, about the last week, and the last
 * month. onActivityCreated calls rqAll, which sends a one-month time range through the request
 * proxy built in initRQs. The response listener parses the returned records into mDatas, sorts
 * them and calls update. update filters mDatas into day, week and month lists and reduces each
 * with getChartData into a ChartBean of extremes, period averages and low/normal/high counts. Each
 * bean then goes to a setter that fills one panel's two bar charts, pie chart, percentage rows and
 * summary text.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DecimalUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPChartFragment extends BaseFragment {
	/**
	 * Views come in three parallel sets: the plain names and the suffix 1 belong to today, Wee,
	 * Bar2 and suffix 2 to the week, Mon, Bar3 and suffix 3 to the month. Each period setter
	 * writes only its own set, so a new view must be wired into the matching setter.
	 */
	private PieChart pieChart;
	private BarChart barChart1, barChart2;
	private BarChart barChartWee1, barChartWee2;
	private PieChart pieChartBar2;
	private BarChart barChartMon1, barChartMon2;
	private PieChart pieChartBar3;
	private View panel1;
	private View panel2;
	private View panel3;
	private TextView tv_total1;
	private TextView tv_total2;
	private TextView tv_total3;
	private TextView tv_total_aver1;
	private TextView tv_total_aver2;
	private TextView tv_total_aver3;
	private TextView tv_des1;
	private TextView tv_des2;
	private TextView tv_des3;

	/**
	 * The request is started here, after initRQs has built rq_bp, so rqAll can hand that proxy to
	 * sendRQ. A JSONException while building the parameters is only printed, and then no request
	 * is sent and the charts stay empty.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			rqAll();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds every record parsed from responses, sorted by PressureComparator after each batch. The
	 * day and week lists are filtered copies, but getRecentMonth returns this list itself. Nothing
	 * clears it, so a second response appends its records to those already held.
	 */
	ArrayList<BloodPressure> mDatas = new ArrayList<BloodPressure>();
	
	/**
	 * Used only to render timestamps in log output; all filtering compares raw millisecond values.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	// 获取最近的一周
	public ArrayList<BloodPressure> getRecentWeek() {
		// Builds an end bound at about the close of today and a start bound at midnight on the day
		// one week before it. A record is kept when start <= time < end, so the start is inclusive
		// and the end exclusive. Records keep the order they have in mDatas, and an empty mDatas
		// yields an empty list.
		ArrayList<BloodPressure> beanLists = new ArrayList<BloodPressure>();
		Calendar cal = Calendar.getInstance();
		// 结束时间为今天结束前一毫秒
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// 日后加一天
		cal.add(Calendar.DAY_OF_YEAR, 1);
		// 时间减一毫秒
		cal.add(Calendar.MILLISECOND, -1);
		long endTime = cal.getTimeInMillis();
		Logger.e("rose", "-getRecentWeek- endTime -" + sdf.format(cal.getTime()));
		// 周之前的日
		cal.add(Calendar.WEEK_OF_MONTH, -1);
		// 周之前的日0点0分0秒
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long startTime = cal.getTimeInMillis();
		Logger.e("rose", "-getRecentWeek-startTime --" + sdf.format(cal.getTime()));
		// 筛选最近一周数据
		for (BloodPressure bean : mDatas) {
			if (bean.getMeasureDatetime() >= startTime && bean.getMeasureDatetime() < endTime) {
				beanLists.add(bean);
			}
		}
		return beanLists;
	}

	// 获取最近的一个月
	public ArrayList<BloodPressure> getRecentMonth() {
		// Returns mDatas itself rather than a filtered copy. It counts as the month only because
		// rqAll asks for a one-month range, and changing the returned list changes mDatas.
		return mDatas;
	}

	// 获取最近的一天
	public ArrayList<BloodPressure> getRecentDay() {
		// Keeps records measured from today's 00:00:00.000 through 23:59:59.999, with both ends
		// inclusive, in mDatas order. With no reading today the list is empty and getChartData
		// produces a bean of zeros for the day panel.
		ArrayList<BloodPressure> beanLists = new ArrayList<BloodPressure>();
		Calendar cal = Calendar.getInstance();
		// 设置现在时间为当天开始时间
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long startTime = cal.getTimeInMillis();
		// 时间加一天
		cal.add(Calendar.DAY_OF_YEAR, 1);
		// 时间减一毫秒
		cal.add(Calendar.MILLISECOND, -1);
		long endTime = cal.getTimeInMillis();
		Logger.e("rose",
				"-getRecentDay- endTime -" + sdf.format(endTime) + " startTime " + sdf.format(startTime));
		// 循环查找当天血压
		for (BloodPressure bean : mDatas) {
			Logger.e("rose", "记录时间  " + sdf.format(bean.getMeasureDatetime()));
			if (bean.getMeasureDatetime() >= startTime && bean.getMeasureDatetime() <= endTime) {
				beanLists.add(bean);
			}
		}
		return beanLists;
	}

	/**
	 * setRootView runs first so that rootView can be passed to initViews(View) for the view
	 * lookups.
	 */
	@Override
	public void initViews() {
		setRootView(R.layout.fragment_bp_chart);
		initViews(rootView);
	}
	
	/**
	 * Builds the only request this screen sends, with a URL carrying the user's token, and
	 * attaches the listener that turns a response into charts. Only onResult and onResponseError
	 * do any work; the success and local callbacks are empty.
	 */
	@Override
	public void initRQs() {
		rq_bp = new JsonRequestProxy(
				URL.queryBP(mUserManager.getToken()));
		rq_bp.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				hideProgressDialog();
				onResponse(response);
			}

			// When JsonUtil.getSuccess returns null, nothing is added or redrawn. Otherwise each
			// element of data.objectList is converted by Gson into a BloodPressure and appended to
			// mDatas, then the list is sorted and update redraws all three panels. A
			// JSONException, for example from a missing data or objectList key, is printed and
			// update is skipped, but records already appended before the failure stay in mDatas.
			private void onResponse(String response){
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if(jo != null){
					try {
						JSONArray objectList = jo
								.getJSONObject("data")
								.getJSONArray("objectList");
						Gson gson = new Gson();
						for(int i = 0; i < objectList.length(); i++){
							JSONObject bp = objectList.getJSONObject(i);
							BloodPressure bean = gson.fromJson(bp.toString(), BloodPressure.class);
							mDatas.add(bean);
						}
						Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
						update();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseSuccess(String response) {
				
			}

			@Override
			public void onResponseLocal(String response) {

			}

			// Hides the progress dialog and shows the error text as a toast. mDatas and the charts
			// are left as they were.
			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(),
						erroMessage);
			}
		});
	}
	
	/**
	 * Set in initRQs and passed to sendRQ by rqAll.
	 */
	private JsonRequestProxy rq_bp;
	
	
	/**
	 * Caches every view the setters write to. The three panel views are kept whole because
	 * setPanel looks up their tv_normal, tv_high and tv_low rows on each call.
	 */
	private void initViews(View v) {
		this.panel1 = v.findViewById(R.id.panel1);
		this.panel2 = v.findViewById(R.id.panel2);
		this.panel3 = v.findViewById(R.id.panel3);

		this.tv_total1 = ((TextView) v.findViewById(R.id.tv_total1));
		this.tv_total2 = ((TextView) v.findViewById(R.id.tv_total2));
		this.tv_total3 = ((TextView) v.findViewById(R.id.tv_total3));

		this.tv_total_aver1 = ((TextView) v.findViewById(R.id.tv_total_aver1));
		this.tv_total_aver2 = ((TextView) v.findViewById(R.id.tv_total_aver2));
		this.tv_total_aver3 = ((TextView) v.findViewById(R.id.tv_total_aver3));

		this.tv_des1 = (TextView) v.findViewById(R.id.tv_des1);
		this.tv_des2 = (TextView) v.findViewById(R.id.tv_des2);
		this.tv_des3 = (TextView) v.findViewById(R.id.tv_des3);

		barChart1 = (BarChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart1);
		barChart2 = (BarChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart2);
		pieChart = (PieChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart3);
		barChartWee1 = (BarChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart_week1);
		barChartWee2 = (BarChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart_week2);
		pieChartBar2 = (PieChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart_bar2);
		barChartMon1 = (BarChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart_mon1);
		barChartMon2 = (BarChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart_mon2);
		pieChartBar3 = (PieChart) v.findViewById(R.id.bloodPressureAnalysisDiagramChart_bar3);

	}
	

	/**
	 * The end bound is today at 23:59:59.999. The start is midnight on the same day of the
	 * previous month: if today is day 15, the start is day 15 of last month at 00:00. Calendar
	 * clamps day 31 to the last day of a shorter month. Both bounds are sent as epoch milliseconds
	 * together with the person id.
	 */
	private void rqAll() throws JSONException {
		JSONObject params = new JSONObject();
		Calendar cal = Calendar.getInstance();
		// 设置现在时间为当天开始时间
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// 时间加一天
		cal.add(Calendar.DAY_OF_YEAR, 1);
		// 时间减一毫秒
		cal.add(Calendar.MILLISECOND, -1);
		long endTime = cal.getTimeInMillis();
		Logger.e("结束时间 " + sdf.format(cal.getTime()));
		
		cal.add(Calendar.MONTH, - 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long startTime = cal.getTimeInMillis();
		Logger.e("开始时间 " + sdf.format(cal.getTime()));
		
		params.put("personIdNo", mUserManager.getPersonId());

		params.put("startTime", startTime);
		params.put("endTime", endTime);
		sendRQ(rq_bp, params);
	}

	/**
	 * Recomputes all three periods from the whole of mDatas on each call, so it can run again
	 * after more records arrive. All three beans are built before any view is touched.
	 */
	public void update() {
		ArrayList<BloodPressure> dayLists = getRecentDay();
		ArrayList<BloodPressure> weekLists = getRecentWeek();
		ArrayList<BloodPressure> monthLists = getRecentMonth();
		Logger.e("最近一天");
		ChartBean recentDayBean = getChartData(dayLists);
		Logger.e("最近一周");
		ChartBean recentWeekBean = getChartData(weekLists);
		Logger.e("最近一月");
		ChartBean recentMonthbean = getChartData(monthLists);
		// 设置当天数据
		setDayChartDatas(recentDayBean);
		// 设置一周内数据
		setWeekChartDatas(recentWeekBean);
		// 设置一月内的数据
		setMonthChartDatas(recentMonthbean);
	}

	/**
	 * Fills the month views. The first bar chart gets a row of maxima and a row of minima, with
	 * columns systolic, diastolic and pulse. The second gets rows of morning, night and other
	 * averages in the same column order. The pie chart and panel get the low, normal and high
	 * counts.
	 */
	private void setMonthChartDatas(ChartBean recentMonthbean) {
		// 设置血压最大值图表
		double[][] chart1Values = { { recentMonthbean.getSbpMaxValue(), recentMonthbean.getDbpMaxValue(), recentMonthbean.getPluseRateMaxValue() },
				{ recentMonthbean.getSbpMinValue(), recentMonthbean.getDbpMinValue(), recentMonthbean.getPluseRateMinValue() } };
		setChart1(barChartMon1, chart1Values);
		
		// 设置早中晚血压图表
		double[][] chart2Values = { { recentMonthbean.getSdpMoningAver(), recentMonthbean.getBdpMoningAver(), recentMonthbean.getHrMoningAver() },
				{ recentMonthbean.getSdpNightAver(), recentMonthbean.getBdpNightAver(), recentMonthbean.getHrNightAver() },
				{ recentMonthbean.getSdpOtherAver(), recentMonthbean.getBdpOtherAver(), recentMonthbean.getHrOtherAver() } };
		setchart2(barChartMon2, chart2Values);
		
		// 设置三个值占比图表
		setChart3(pieChartBar3, recentMonthbean.getLowTimes(), recentMonthbean.getNormalTimes(), recentMonthbean.getHighTimes());
		// 设置平均值等数据
		setPanel(panel3, recentMonthbean);

		Logger.e("rose", "--recentMonthbean.getTotalTimes()--" + recentMonthbean.getTotalTimes());
		tv_total3.setText("" + recentMonthbean.getTotalTimes());
		// getFormate rounds each overall average to a whole number, so averages of 120.4, 80.6 and
		// 72.0 appear as 120/81/72.
		tv_total_aver3.setText(getFormate(recentMonthbean.getSdpTotalAver()) + "/" + getFormate(recentMonthbean.getBdpTotalAver()) + "/"
				+ getFormate(recentMonthbean.getHrTotalAver()));
		// 过低
		if (recentMonthbean.getSdpTotalAver() < 90 && recentMonthbean.getBdpTotalAver() < 60) {
			tv_des3.setText("血压控制偏低");
		} else if (recentMonthbean.getSdpTotalAver() < 140 && recentMonthbean.getBdpTotalAver() < 90) {
			tv_des3.setText("血压控制正常");
		} else {
			tv_des3.setText("血压控制偏高");
		}
	}

	/**
	 * Same layout as the month setter, but it writes the week views: barChartWee1, barChartWee2,
	 * pieChartBar2, panel2 and the tv_*2 texts.
	 */
	private void setWeekChartDatas(ChartBean recentWeekBean) {
		// 设置血压最大值图表
		double[][] chart1Values = { { recentWeekBean.getSbpMaxValue(), recentWeekBean.getDbpMaxValue(), recentWeekBean.getPluseRateMaxValue() },
				{ recentWeekBean.getSbpMinValue(), recentWeekBean.getDbpMinValue(), recentWeekBean.getPluseRateMinValue() } };
		setChart1(barChartWee1, chart1Values);
		
		// 设置早中晚血压图表
		double[][] chart2Values = { { recentWeekBean.getSdpMoningAver(), recentWeekBean.getBdpMoningAver(), recentWeekBean.getHrMoningAver() },
				{ recentWeekBean.getSdpNightAver(), recentWeekBean.getBdpNightAver(), recentWeekBean.getHrNightAver() },
				{ recentWeekBean.getSdpOtherAver(), recentWeekBean.getBdpOtherAver(), recentWeekBean.getHrOtherAver() } };
		setchart2(barChartWee2, chart2Values);
		
		// 设置三个值占比图表
		setChart3(pieChartBar2, recentWeekBean.getLowTimes(), recentWeekBean.getNormalTimes(), recentWeekBean.getHighTimes());
		// 设置平均值等数据
		setPanel(panel2, recentWeekBean);
		tv_total2.setText("" + recentWeekBean.getTotalTimes());
		tv_total_aver2.setText(getFormate(recentWeekBean.getSdpTotalAver()) + "/" + getFormate(recentWeekBean.getBdpTotalAver()) + "/"
				+ getFormate(recentWeekBean.getHrTotalAver()));
		// The averages are tested in order. Low needs systolic below 90 and diastolic below 60;
		// otherwise normal needs systolic below 140 and diastolic below 90; anything else is high.
		// So 85/65 fails the first test on diastolic and reads normal, while 120/95 reads high.
		// With no records both averages are 0, so the text reads low. The day and month setters
		// use the same thresholds.
		if (recentWeekBean.getSdpTotalAver() < 90 && recentWeekBean.getBdpTotalAver() < 60) {
			tv_des2.setText("血压控制偏低");
		} else if (recentWeekBean.getSdpTotalAver() < 140 && recentWeekBean.getBdpTotalAver() < 90) {
			tv_des2.setText("血压控制正常");
		} else {
			tv_des2.setText("血压控制偏高");
		}
	}

	/**
	 * Same layout as the other two setters, but it writes today's views: barChart1, barChart2,
	 * pieChart, panel1 and the tv_*1 texts.
	 */
	private void setDayChartDatas(ChartBean recentDayBean) {
		// 设置血压最大值图表
		double[][] chart1Values = {
				{ recentDayBean.getSbpMaxValue(), recentDayBean.getDbpMaxValue(), recentDayBean.getPluseRateMaxValue() },
				{ recentDayBean.getSbpMinValue(), recentDayBean.getDbpMinValue(), recentDayBean.getPluseRateMinValue() } };
		setChart1(barChart1, chart1Values);
		
		// 设置早中晚血压图表
		double[][] chart2Values = { 
				{ recentDayBean.getSdpMoningAver(), recentDayBean.getBdpMoningAver(), recentDayBean.getHrMoningAver() },
				{ recentDayBean.getSdpNightAver(), recentDayBean.getBdpNightAver(), recentDayBean.getHrNightAver() },
				{ recentDayBean.getSdpOtherAver(), recentDayBean.getBdpOtherAver(), recentDayBean.getHrOtherAver() } };
		setchart2(barChart2, chart2Values);
		
		// 设置三个值占比图表
		setChart3(pieChart, recentDayBean.getLowTimes(), recentDayBean.getNormalTimes(), recentDayBean.getHighTimes());
		// 设置平均值等数据
		setPanel(panel1, recentDayBean);

		Logger.e("rose", "--recentDayBean.getTotalTimes()--" + recentDayBean.getTotalTimes());
		tv_total1.setText("" + recentDayBean.getTotalTimes());
		tv_total_aver1.setText(getFormate(recentDayBean.getSdpTotalAver()) + "/" + getFormate(recentDayBean.getBdpTotalAver()) + "/"
				+ getFormate(recentDayBean.getHrTotalAver()));
		// 过低
		if (recentDayBean.getSdpTotalAver() < 90 && recentDayBean.getBdpTotalAver() < 60) {
			tv_des1.setText("血压控制偏低");
		} else if (recentDayBean.getSdpTotalAver() < 140 && recentDayBean.getBdpTotalAver() < 90) {
			tv_des1.setText("血压控制正常");
		} else {
			tv_des1.setText("血压控制偏高");
		}
	}

	/**
	 * Each percentage is rounded on its own, so the three need not add up to 100: one reading in
	 * each class out of three gives 33% three times, a total of 99. A total of zero skips the
	 * division and shows 0% for all three rows. Each row shows the percentage followed by the raw
	 * count.
	 */
	private void setPanel(View panel, ChartBean recentDayBean) {
		TextView tv_normal = (TextView) panel.findViewById(R.id.tv_normal);
		TextView tv_high = (TextView) panel.findViewById(R.id.tv_high);
		TextView tv_low = (TextView) panel.findViewById(R.id.tv_low);
		int normalPercentage = 0;
		int highPercentage = 0;
		int lowPercentage = 0;
		if (recentDayBean.getTotalTimes() != 0) {
			normalPercentage = Math.round(recentDayBean.getNormalTimes() * 100.0F / recentDayBean.getTotalTimes());
		}
		if (recentDayBean.getTotalTimes() != 0) {
			highPercentage = Math.round(recentDayBean.getHighTimes() * 100.0F / recentDayBean.getTotalTimes());
		}
		if (recentDayBean.getTotalTimes() != 0) {
			lowPercentage = Math.round(recentDayBean.getLowTimes() * 100.0F / recentDayBean.getTotalTimes());
		}
		tv_normal.setText(normalPercentage + "%  " + recentDayBean.getNormalTimes() + "次");
		tv_high.setText(highPercentage + "%  " + recentDayBean.getHighTimes() + "次");
		tv_low.setText(lowPercentage + "%  " + recentDayBean.getLowTimes() + "次");
	}

	/**
	 * Plain holder filled by getChartData. Every field starts at 0, so a value the reduction never
	 * sets reads as 0 on the charts. That covers extremes for an empty list and averages for a
	 * period with no readings.
	 */
	private class ChartBean {
		public float sbpMaxValue = 0;
		public float sbpMinValue = 0;
		public float dbpMaxValue = 0;
		public float dbpMinValue = 0;
		public float pluseRateMaxValue = 0;


		public float pluseRateMinValue = 0;
		public float nightAver;
		public float moningAver;
		public float otherAver;
		public float totalAver;
		public float sdpNightAver;
		public float sdpMoningAver;
		public float sdpOtherAver;
		public float sdpTotalAver;
		
		public float bdpNightAver;
		public float bdpMoningAver;
		public float bdpOtherAver;
		public float bdpTotalAver;
		
		public float hrNightAver;
		public float hrMoningAver;
		public float hrOtherAver;
		public float hrTotalAver;

		public int totalTimes;
		public int normalTimes;
		public int lowTimes;
		public int highTimes;

		public int getTotalTimes() {
			return totalTimes;
		}

		public void setTotalTimes(int totalTimes) {
			this.totalTimes = totalTimes;
		}

		public int getNormalTimes() {
			return normalTimes;
		}

		public void setNormalTimes(int normalTimes) {
			this.normalTimes = normalTimes;
		}

		public int getLowTimes() {
			return lowTimes;
		}

		public void setLowTimes(int lowTimes) {
			this.lowTimes = lowTimes;
		}

		public int getHighTimes() {
			return highTimes;
		}

		public void setHighTimes(int highTimes) {
			this.highTimes = highTimes;
		}

		public float getSbpMaxValue() {
			return sbpMaxValue;
		}

		public void setSbpMaxValue(float sbpMaxValue) {
			this.sbpMaxValue = sbpMaxValue;
		}

		public float getSbpMinValue() {
			return sbpMinValue;
		}

		public void setSbpMinValue(float sbpMinValue) {
			this.sbpMinValue = sbpMinValue;
		}

		public float getDbpMaxValue() {
			return dbpMaxValue;
		}

		public void setDbpMaxValue(float dbpMaxValue) {
			this.dbpMaxValue = dbpMaxValue;
		}

		public float getDbpMinValue() {
			return dbpMinValue;
		}

		public void setDbpMinValue(float dbpMinValue) {
			this.dbpMinValue = dbpMinValue;
		}

		public float getPluseRateMaxValue() {
			return pluseRateMaxValue;
		}

		public void setPluseRateMaxValue(float pluseRateMaxValue) {
			this.pluseRateMaxValue = pluseRateMaxValue;
		}

		public float getPluseRateMinValue() {
			return pluseRateMinValue;
		}

		public void setPluseRateMinValue(float pluseRateMinValue) {
			this.pluseRateMinValue = pluseRateMinValue;
		}

		public float getNightAver() {
			return nightAver;
		}

		public void setNightAver(float nightAver) {
			this.nightAver = nightAver;
		}

		public float getMoningAver() {
			return moningAver;
		}

		public void setMoningAver(float moningAver) {
			this.moningAver = moningAver;
		}

		public float getOtherAver() {
			return otherAver;
		}

		public void setOtherAver(float otherAver) {
			this.otherAver = otherAver;
		}

		public float getTotalAver() {
			return totalAver;
		}

		public void setTotalAver(float totalAver) {
			this.totalAver = totalAver;
		}

		public float getSdpNightAver() {
			return sdpNightAver;
		}

		public void setSdpNightAver(float sdpNightAver) {
			this.sdpNightAver = sdpNightAver;
		}

		public float getSdpMoningAver() {
			return sdpMoningAver;
		}

		public void setSdpMoningAver(float sdpMoningAver) {
			this.sdpMoningAver = sdpMoningAver;
		}

		public float getSdpOtherAver() {
			return sdpOtherAver;
		}

		public void setSdpOtherAver(float sdpOtherAver) {
			this.sdpOtherAver = sdpOtherAver;
		}

		public float getSdpTotalAver() {
			return sdpTotalAver;
		}

		public void setSdpTotalAver(float sdpTotalAver) {
			this.sdpTotalAver = sdpTotalAver;
		}

		public float getBdpNightAver() {
			return bdpNightAver;
		}

		public void setBdpNightAver(float bdpNightAver) {
			this.bdpNightAver = bdpNightAver;
		}

		public float getBdpMoningAver() {
			return bdpMoningAver;
		}

		public void setBdpMoningAver(float bdpMoningAver) {
			this.bdpMoningAver = bdpMoningAver;
		}

		public float getBdpOtherAver() {
			return bdpOtherAver;
		}

		public void setBdpOtherAver(float bdpOtherAver) {
			this.bdpOtherAver = bdpOtherAver;
		}

		public float getBdpTotalAver() {
			return bdpTotalAver;
		}

		public void setBdpTotalAver(float bdpTotalAver) {
			this.bdpTotalAver = bdpTotalAver;
		}

		public float getHrNightAver() {
			return hrNightAver;
		}

		public void setHrNightAver(float hrNightAver) {
			this.hrNightAver = hrNightAver;
		}

		public float getHrMoningAver() {
			return hrMoningAver;
		}

		public void setHrMoningAver(float hrMoningAver) {
			this.hrMoningAver = hrMoningAver;
		}

		public float getHrOtherAver() {
			return hrOtherAver;
		}

		public void setHrOtherAver(float hrOtherAver) {
			this.hrOtherAver = hrOtherAver;
		}

		public float getHrTotalAver() {
			return hrTotalAver;
		}

		public void setHrTotalAver(float hrTotalAver) {
			this.hrTotalAver = hrTotalAver;
		}

	}

	/**
	 * Reduces a list of readings in one pass to per-metric maxima and minima, summed totals per
	 * period and overall, and a low/normal/high classification per reading. Averages are then
	 * computed only where a count is non-zero, via DecimalUtil.divide. An empty list returns a
	 * bean whose values and counts are all 0.
	 */
	private ChartBean getChartData(ArrayList<BloodPressure> dayLists) {
		ChartBean bean = new ChartBean();
		int sbpMonringCount = 0;
		int sbpNightCount = 0;
		int sbpOtherCount = 0;
		int dbpMonringCount = 0;
		int dbpNightCount = 0;
		int dbpOtherCount = 0;
		int hrMonringCount = 0;
		int hrNightCount = 0;
		int hrOtherCount = 0;
		float sbpMonringTotal = 0;
		float sbpNightTotal = 0;
		float sbpOtherTotal = 0;
		float dbpMonringTotal = 0;
		float dbpNightTotal = 0;
		float dbpOtherTotal = 0;
		float hrMonringTotal = 0;
		float hrNightTotal = 0;
		float hrOtherTotal = 0;
		float sbpAllTotal = 0;
		float dbpAllTotal = 0;
		float hrAllTotal = 0;
		int normalCount = 0;
		int highCount = 0;
		int lowCount = 0;
		for (int i = 0; i < dayLists.size(); i++) {
			BloodPressure blood = dayLists.get(i);
			// The first reading seeds both the maximum and the minimum. Without this seed, every
			// minimum would stay at the initial 0 because real readings are never below it.
			if (i == 0) {
				bean.setDbpMaxValue(blood.getDbp());
				bean.setSbpMaxValue(blood.getSbp());
				bean.setPluseRateMaxValue(blood.getPulseRate());
				bean.setDbpMinValue(blood.getDbp());
				bean.setSbpMinValue(blood.getSbp());
				bean.setPluseRateMinValue(blood.getPulseRate());
			}
			if (blood.getDbp() > bean.getDbpMaxValue()) {
				bean.setDbpMaxValue(blood.getDbp());
			}
			if (blood.getDbp() < bean.getDbpMinValue()) {
				bean.setDbpMinValue(blood.getDbp());
			}
			if (blood.getSbp() > bean.getSbpMaxValue()) {
				bean.setSbpMaxValue(blood.getSbp());
			}
			if (blood.getSbp() < bean.getSbpMinValue()) {
				bean.setSbpMinValue(blood.getSbp());
			}
			if (blood.getPulseRate() > bean.getPluseRateMaxValue()) {
				bean.setPluseRateMaxValue(blood.getPulseRate());
			}
			if (blood.getPulseRate() < bean.getPluseRateMinValue()) {
				bean.setPluseRateMinValue(blood.getPulseRate());
			}
			// The overall sums include every reading, even one whose period code is none of 1 to
			// 4. Such a reading counts toward the total average but toward none of the three
			// period averages.
			sbpAllTotal += blood.getSbp();
			dbpAllTotal += blood.getDbp();
			hrAllTotal += blood.getPulseRate();
			// 时段: 1 早上, 3 晚上, 2 和 4 其他
			if (blood.getDayRangeByTime() == 1) {
				sbpMonringCount++;
				dbpMonringCount++;
				hrMonringCount++;
				sbpMonringTotal += blood.getSbp();
				dbpMonringTotal += blood.getDbp();
				hrMonringTotal += blood.getPulseRate();
			} else if (blood.getDayRangeByTime() == 2 || blood.getDayRangeByTime() == 4) {
				sbpOtherCount++;
				dbpOtherCount++;
				hrOtherCount++;
				sbpOtherTotal += blood.getSbp();
				dbpOtherTotal += blood.getDbp();
				hrOtherTotal += blood.getPulseRate();
			} else if (blood.getDayRangeByTime() == 3) {
				sbpNightCount++;
				dbpNightCount++;
				hrNightCount++;
				sbpNightTotal += blood.getSbp();
				dbpNightTotal += blood.getDbp();
				hrNightTotal += blood.getPulseRate();
			}
			// 循环时算出低压 不足 高血压的次数
			if (blood.getSbp() < 90 && blood.getDbp() < 60) {
				lowCount++;
			} else if (blood.getSbp() < 140 && blood.getDbp() < 90) {
				normalCount++;
			} else {
				highCount++;
			}

		}
		// Within a period, the systolic, diastolic and pulse counters always rise together, so the
		// triple check is the same as testing one of them. A period with no readings keeps
		// averages of 0.
		Logger.e("rose", "--sbpMonringTotal--" + sbpMonringTotal + "--sbpMonringCount--" + sbpMonringCount);
		if (sbpMonringCount != 0 && dbpMonringCount != 0 && hrMonringCount != 0) {
			bean.setSdpMoningAver(DecimalUtil.divide(sbpMonringTotal, sbpMonringCount));
			bean.setBdpMoningAver(DecimalUtil.divide(dbpMonringTotal, dbpMonringCount));
			bean.setHrMoningAver(DecimalUtil.divide(hrMonringTotal, hrMonringCount));
		}

		if (sbpNightCount != 0 && dbpNightCount != 0 && hrNightCount != 0) {
			bean.setSdpNightAver(DecimalUtil.divide(sbpNightTotal, sbpNightCount));
			bean.setBdpNightAver(DecimalUtil.divide(dbpNightTotal, dbpNightCount));
			bean.setHrNightAver(DecimalUtil.divide(hrNightTotal, hrNightCount));
		}
		if (sbpOtherCount != 0 && dbpOtherCount != 0 && hrOtherCount != 0) {
			bean.setSdpOtherAver(DecimalUtil.divide(sbpOtherTotal, sbpOtherCount));
			bean.setBdpOtherAver(DecimalUtil.divide(dbpOtherTotal, dbpOtherCount));
			bean.setHrOtherAver(DecimalUtil.divide(hrOtherTotal, hrOtherCount));
		}

		// Overall averages divide by the whole list size. For example, systolic readings 130 and
		// 150 give 280 / 2 = 140.
		if (dayLists.size() != 0) {
			bean.setSdpTotalAver(DecimalUtil.divide(sbpAllTotal, dayLists.size()));
			bean.setBdpTotalAver(DecimalUtil.divide(dbpAllTotal, dayLists.size()));
			bean.setHrTotalAver(DecimalUtil.divide(hrAllTotal, dayLists.size()));
		}

		// Each reading falls into exactly one class, so low + normal + high always equals the
		// total set here.
		bean.setTotalTimes(dayLists.size());
		bean.setHighTimes(highCount);
		bean.setLowTimes(lowCount);
		bean.setNormalTimes(normalCount);
		return bean;
	}

	/**
	 * Pattern "0" prints no decimals, and DecimalFormat rounds half-even by default: 72.5 becomes
	 * "72" and 73.5 becomes "74". A new formatter is created on every call.
	 */
	private String getFormate(float value) {
		DecimalFormat decimalFormat = new DecimalFormat("0");
		return decimalFormat.format(value);
	}

	/**
	 * 设置三个值的占比
	 */
	private void setChart3(PieChart pieChart, int lowCount, int normalCount, int highCount) {
		// A zero total clears the chart and returns before any data is built. Otherwise the slices
		// are added as low, normal, high and take the three colors in that order, each value being
		// a share of the total: one low, three normal and no high give 0.25, 0.75 and 0. The three
		// empty labels supply x indices 0 to 2 for the entries.
		int[] colors = { Color.argb(255, 255, 36, 35), Color.argb(255, 254, 140, 0), Color.argb(255, 15, 221, 74) };
		String[] dataLabels = { "", "", "" };
		int totalCount = lowCount + normalCount + highCount;
		if (totalCount == 0) {
			pieChart.clear();
			return;
		}
		ArrayList<Entry> dataEntries = new ArrayList<Entry>();
		dataEntries.add(new Entry((float) lowCount / totalCount, 1));
		dataEntries.add(new Entry((float) normalCount / totalCount, 0));
		dataEntries.add(new Entry((float) highCount / totalCount, 2));

		PieDataSet pieDataSet = new PieDataSet(dataEntries, "");
		pieDataSet.setColors(colors);
		pieDataSet.setDrawValues(false);
		PieData pieData = new PieData(dataLabels, pieDataSet);
		pieChart.setHoleRadius(80f);
		pieChart.setDescription("");
		pieChart.setDrawSliceText(false);
		pieChart.getLegend().setEnabled(false);
		pieChart.setData(pieData);
		pieChart.animateY(2000, Easing.EasingOption.EaseInOutQuad);
		pieChart.setTouchEnabled(false);
		pieChart.notifyDataSetChanged();
	}

	/**
	 * 设置早中晚血压平均值
	 * 
	 * @param barChart2
	 * @param values
	 */
	private void setchart2(BarChart barChart2, double[][] values) {
		// Transposes the rows into data sets: values[i][j] becomes the bar at x index i in data
		// set j. Each column (systolic, diastolic, pulse) therefore becomes one colored series,
		// and each row becomes one group under the labels morning, night and other, in that order.
		// values needs at least one row, no more than three columns to match colors, and exactly
		// three rows to match the labels.
		int[] colors = { Color.argb(255, 73, 190, 203), Color.argb(255, 255, 136, 3), Color.argb(255, 154, 108, 176) };
		String[] dataLabels = { "早上", "晚上", "其他" };
		ArrayList<ArrayList<BarEntry>> dataEntries = new ArrayList<ArrayList<BarEntry>>();
		for (int i = 0; i < values[0].length; i++) {
			dataEntries.add(new ArrayList<BarEntry>());
		}

		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values[i].length; j++) {
				dataEntries.get(j).add(new BarEntry((float) values[i][j], i));
			}
		}

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		for (int i = 0; i < dataEntries.size(); i++) {
			dataSets.add(new BarDataSet(dataEntries.get(i), ""));
			dataSets.get(i).setValueFormatter(new MyValueFormatter());
			((BarDataSet) dataSets.get(i)).setBarSpacePercent(40f);
			((BarDataSet) dataSets.get(i)).setColor(colors[i]);
			dataSets.get(i).setDrawValues(true);
			dataSets.get(i).setValueTextSize(12);
		}
		BarData barData = new BarData(dataLabels, dataSets);
		barData.setGroupSpace(150f);
		barChart2.setData(barData);
		// 设置x轴
		XAxis xAxis = barChart2.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineWidth(1f);
		xAxis.setAxisLineColor(Color.BLACK);
		xAxis.setTextSize(17f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setLabelsToSkip(0);

		barChart2.getAxisLeft().setEnabled(false);
		barChart2.getAxisRight().setEnabled(false);
		barChart2.setGridBackgroundColor(Color.WHITE);
		barChart2.setBackgroundColor(Color.WHITE);
		barChart2.getLegend().setEnabled(false);
		barChart2.setDescription("");
		barChart2.setTouchEnabled(false);

		barChart2.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
		barChart2.invalidate();
	}

	/**
	 * 设置血压最高值和最低值 数据类型为二维数组 [收缩压 舒张压 心律]
	 * 
	 * @param barChart1
	 * @param values
	 */
	private void setChart1(BarChart barChart1, double[][] values) {
		// Same transposition as setchart2 with two rows, grouped under the highest-value and
		// lowest-value labels. A maximum row of 150, 95, 88 puts 150 at group 0 of the first
		// series, 95 in the second series and 88 in the third.
		int[] colors = { Color.argb(255, 73, 190, 203), Color.argb(255, 255, 136, 3), Color.argb(255, 154, 108, 176) };
		String[] dataLabels = { "最高值", "最低值" };
		ArrayList<ArrayList<BarEntry>> dataEntries = new ArrayList<ArrayList<BarEntry>>();
		for (int i = 0; i < values[0].length; i++) {
			dataEntries.add(new ArrayList<BarEntry>());
		}

		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values[i].length; j++) {
				dataEntries.get(j).add(new BarEntry((float) values[i][j], i));
			}
		}

		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		for (int i = 0; i < dataEntries.size(); i++) {
			dataSets.add(new BarDataSet(dataEntries.get(i), ""));
			dataSets.get(i).setValueFormatter(new MyValueFormatter());
			((BarDataSet) dataSets.get(i)).setBarSpacePercent(40f);
			((BarDataSet) dataSets.get(i)).setColor(colors[i]);
			dataSets.get(i).setDrawValues(true);
			dataSets.get(i).setValueTextSize(12);
		}
		BarData barData = new BarData(dataLabels, dataSets);
		barData.setGroupSpace(200f);
		barChart1.setData(barData);
		// 设置x轴
		XAxis xAxis = barChart1.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineWidth(1f);
		xAxis.setAxisLineColor(Color.BLACK);
		xAxis.setTextSize(17f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setLabelsToSkip(0);

		barChart1.getAxisLeft().setEnabled(false);
		barChart1.getAxisRight().setEnabled(false);
		barChart1.setGridBackgroundColor(Color.WHITE);
		barChart1.setBackgroundColor(Color.WHITE);
		barChart1.getLegend().setEnabled(false);
		barChart1.setDescription("");
		barChart1.setTouchEnabled(false);

		barChart1.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
		barChart1.invalidate();
	}

	/**
	 * Bar value labels are printed through the pattern "#", which shows whole numbers without
	 * decimals. Each data set gets its own instance.
	 */
	public class MyValueFormatter implements ValueFormatter {

		private DecimalFormat mFormat;

		public MyValueFormatter() {
			mFormat = new DecimalFormat("#");
		}

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			return mFormat.format(value);
		}
	}
}
