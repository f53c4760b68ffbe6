/*
 * Shows temperature analysis as pages in a ViewPager, one TemperatureAnalysisSinglePageFragment
 * per group of seven records. initViews first installs a one-page adapter. Then, outside guide
 * mode, a query is sent only to learn totalRecord, and its reply replaces that adapter with one
 * sized to the real page count. The pager then jumps to its last position, which the adapter maps
 * to page 1.
 */
package com.hk1949.jkhypat.device.temperature;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BTDataAnalysisActivity extends BaseActivity implements View.OnClickListener {
	private static final int EACH_PAGE_ITEM_NUM = 7;
	private LinearLayout lay_right_text;
	ViewPager mViewPager;
	private ImageView iv_topLeft;

	
	JsonRequestProxy rq_temperature;
	
	private void rqTemperature() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("personIdNo", mUserManager.getPersonId());
		params.put("pageNo", 1);
		// Only one record is requested, because the reply handler reads nothing but totalRecord.
		params.put("pageCount", 1);
		sendRQ(rq_temperature, params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_btdata_analysis);

		initViews();
		initRQs();
		try {
			// In guide mode no query is sent, so the one-page adapter from initViews remains.
			if(!AppConfig.isGuideMode()){
				rqTemperature();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private void initRQs() {
		rq_temperature = new JsonRequestProxy(URL.queryTemperature(mUserManager.getToken()));
		rq_temperature.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
			@Override
			public void onResponseSuccess(String response) {
				JSONObject res =getSussessJSON(response);
				try {
					if(res!=null){
						JSONObject data = res.getJSONObject("data");
						int totalRecord = data.getInt("totalRecord");
						int totalPageCount;
						// Rounds the page count up, e.g. 15 records give 15/7 = 2 with remainder
						// 1, so 3 pages, while 14 records give exactly 2.
						if(totalRecord % EACH_PAGE_ITEM_NUM==0){
							totalPageCount = totalRecord/EACH_PAGE_ITEM_NUM;
						}else{
							totalPageCount = totalRecord/EACH_PAGE_ITEM_NUM +1;
						}
						// With zero records the adapter is left as initViews set it, one page.
						if(totalRecord>0){
							MyViewPagerAdapter mMyViewPagerAdapter = new MyViewPagerAdapter(
									getSupportFragmentManager(), totalPageCount);
							mViewPager.setAdapter(mMyViewPagerAdapter);
							// The last position holds page 1 under the reversed mapping in
							// getItem.
							mViewPager.setCurrentItem(totalPageCount-1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onResponseLocal(String response) {
				
			}
		});
	}
	private void initViews() {
		setTitle("体温数据分析");
		setLeftImageButtonListener(finishActivity);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		MyViewPagerAdapter mMyViewPagerAdapter = new MyViewPagerAdapter(
				getSupportFragmentManager(), 1);
		mViewPager.setAdapter(mMyViewPagerAdapter);

	}

	private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		int totalPageNum;

		public MyViewPagerAdapter(FragmentManager fm, int totalPageNum) {
			super(fm);
			this.totalPageNum = totalPageNum;
			Logger.e("总页数 " + getCount());
		}

		@Override
		public Fragment getItem(int pos) {
			// Positions run backward: with 3 pages, position 0 requests page 3 and position 2
			// requests page 1.
			int pageCount = getCount() - pos;//当前页
			Logger.e("getItem " + pos + " pageCount " + pageCount);
			Fragment fragment = TemperatureAnalysisSinglePageFragment.newInstance(pageCount,EACH_PAGE_ITEM_NUM);

			return fragment;
		}

		@Override
		public int getCount() {
			return totalPageNum;
		}

	}

	@Override
	public void onClick(View v) {
		// Only iv_top_left is handled, by going back; any other id is ignored.
		switch (v.getId()) {
		case R.id.iv_top_left:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Formats Y-axis labels with at most one decimal place, e.g. 37.0 shows as "37" and 36.5 as
	 * "36.5".
	 */
	public static class MyYAxisValueFormatter implements YAxisValueFormatter {
		private DecimalFormat mFormat ;

		public MyYAxisValueFormatter() {
			super();
			mFormat = new DecimalFormat("#.#");
		}

		@Override
		public String getFormattedValue(float value, YAxis yAxis) {
			return mFormat.format(value);
		}
		
	}
}
