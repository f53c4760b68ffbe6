/*
 * Lets the current user authorize a doctor, named by the launching intent, for a date range and
 * posts that grant to the server. On start the range runs from today to the same day next month.
 * Tapping the start or end row opens a date picker seeded with that side's compact date, and
 * confirming it overwrites only that side. The confirm button in the title bar checks that start
 * comes before end, then posts the range with person, doctor and visit ids. A successful reply
 * sets RESULT_OK and closes the screen. The dashed text in the two TextViews is what gets checked
 * and sent, while sStart and sEnd keep the compact form used to seed pickers.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发起授权
 */
public class GrantAuthoActivity extends BaseActivity implements View.OnClickListener{

	private UserManager mUserManager;
	/**
	 * doctorId falls back to 0 and visitIdNo to -1 when the intent lacks the extra, and both are
	 * posted as they are.
	 */
	private int doctorId, visitIdNo;
	private JsonRequestProxy rq_add;
	private TextView tvStart, tvEnd;
	private View layoutStart, layoutEnd, layoutRoot;
	/**
	 * Holds the last picked or initial date and is shared by every picker, so after a start date
	 * is confirmed it holds that start date.
	 */
	private DatePickerPopWindow2.DatePickBean dateBean;

	/**
	 * Compact pattern used both to slice today's date and to build picker seed strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Compact yyyyMMdd copies of the range, rewritten by the update methods alongside the text
	 * views and handed to the pickers.
	 */
	private String sStart, sEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grant_autho);
		mUserManager = UserManager.getInstance(getActivity());
		// Order matters: initView binds the views that setListeners and updateDate touch, and
		// initRQs needs mUserManager for the token.
		initView();
		setListeners();
		initRQs();
		initDatas();
	}
		
	private void initView(){
		setLeftImageButtonListener(finishActivity);
		setTitle("授权");
		Intent it=getIntent();
		doctorId= it.getIntExtra("doctorIdNo",0);
		visitIdNo = it.getIntExtra("visitIdNo", -1);
		layoutStart = findViewById(R.id.layout_start);
		layoutEnd = findViewById(R.id.layout_end);
		layoutRoot = findViewById(R.id.layout_root);
		tvStart = (TextView) findViewById(R.id.tv_start_time);
		tvEnd = (TextView) findViewById(R.id.tv_end_time);
		setRightText("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(check()){
					rqAdd();
				}
			}
		});
	}

	/**
	 * 检查时间段是否选择正确
     */
	private boolean check() {
		boolean ok = true;
		// Reads the dashed text views, not the fields; zero-padded yyyy-MM-dd sorts as text in
		// date order, so "2024-03-15" against "2024-04-15" passes while an equal pair fails.
		String sStart = tvStart.getText().toString();
		String sEnd = tvEnd.getText().toString();
		if (sStart.compareTo(sEnd)>=0) {
			ToastFactory.showToast(getActivity(), "请选择正确的时间段");
			ok = false;
		}
		return ok;
	}

	private void initDatas(){
		Date date = new Date();
		dateBean = new DatePickerPopWindow2.DatePickBean();
		String timeStr = sdf.format(date);
		Logger.e("dev"," initDatas() time-- " +timeStr);
		// Slices the formatted date, so "20240315" becomes 2024, 3, 15; the month stays 1-based,
		// as updateDate expects.
		int[] timeInt = new int[]{Integer.valueOf(timeStr.substring(0,4)), Integer.valueOf(timeStr.substring(4,6)), Integer.valueOf(timeStr.substring(6,8))};
		dateBean.year = timeInt[0];
		dateBean.month = timeInt[1];
		dateBean.day = timeInt[2];
		Logger.e("dev"," initDatas() time-- " + dateBean.year + "-month-" + dateBean.month + "-day-" + dateBean.day);
		updateDate();
	}

	private void initRQs(){
		// The user's token is built into the request URL once, when the activity is created.
		rq_add = new JsonRequestProxy(URL.ArchiveAuth(mUserManager.getToken()));
		rq_add.setCache(true);
		rq_add.setCacheName("cache_grant_authority");
		// WEEK_IN_MILLIS supplies one week in milliseconds as the cache time for the
		// "cache_grant_authority" cache.
		rq_add.setCacheTime(DateUtils.WEEK_IN_MILLIS);
		rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseSuccess(String json) {
			}

			@Override
			public void onResponseLocal(String json) {
			}

			@Override
			public void onResponseError(String errorMsg) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), errorMsg);
			}

			@Override
			public void onResult(String json) {
			   addResponse(json);
			}

			private void addResponse(String json){
				hideProgressDialog();
				// The dialog is hidden on every result; when getSuccess returns null the screen
				// stays open and the user can submit again.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), json);
				if (jo != null) {
					ToastFactory.showToast(getActivity(), "授权成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
	}

	private void rqAdd(){
		showProgressDialog();
		// Cancels any pending request on the same proxy before a new post goes out.
		rq_add.cancel();
		HashMap<String, String> maps = new HashMap<>();
		maps.put("personIdNo", "" + mUserManager.getPersonId());
		maps.put("doctorIdNo", "" + doctorId);
		// Dates go out in the dashed form shown on screen, not the compact sStart and sEnd.
		maps.put("startDateTime", tvStart.getText().toString());
		maps.put("endDateTime", tvEnd.getText().toString());
		maps.put("visitIdNo", "" + visitIdNo);
		rq_add.post(maps);

	}

	/**
	 * Sets the start to dateBean and the end to one calendar month later, with the day number
	 * limited to the last day of that month. sStart and sEnd get the compact "yyyyMMdd" form and the text views get the
	 * dashed form.
	 */
	private void updateDate() {
		int year = dateBean.year;
		int month = dateBean.month;
		// month_end reaches 13 for December; the branches below wrap it.
		int month_end = month + 1;
		int day = dateBean.day;

		String sYear;
		String sMonth;
		String sDay;

		if (month < 10) {
			sMonth = "0" + month;
			sYear = year + "";
			Logger.e("tag", "--sMonth<10 " + year + "--sYear-value " + sYear);
		} else if (month > 12) {
			year++;
			sYear = year + "";
			sMonth = "0" + (month - 12);
			Logger.e("tag", "--sMonth>12 " + year + "--sYear-value " + sYear);
		} else {
			sMonth = month + "";
			sYear = year + "";
			Logger.e("tag", "--sMonth<12 " + year + "--sYear-value " + sYear);
		}

		String sMonth_end;
		String sYear_end;
		if (month_end < 10) {
			sYear_end = year + "";
			sMonth_end = "0" + month_end;
			Logger.e("tag", "--endMonth<10 " + year + "--sEndYear-value " + sYear_end);
		} else if (month_end > 12) {
			sMonth_end = "0" + (month_end - 12);
			sYear_end = year + 1 + "";
			Logger.e("tag", "--endMonth>12 " + year + "--sEndYear-value " + sYear_end);
		} else {
			sMonth_end = month_end + "";
			sYear_end = year + "";
			Logger.e("tag", "--endMonth<12 " + year + "--sEndYear-value " + sYear_end);
		}
		if (day < 10) {
			sDay = "0" + day;
		} else {
			sDay = day + "";
		}
		Calendar calEnd = Calendar.getInstance();
		// A cleared calendar means only the end year and month set next decide the month length.
		calEnd.clear();
		calEnd.set(Integer.parseInt(sYear_end), Integer.parseInt(sMonth_end) - 1, 1);
		// Clamps the day to the end month's length: 2024-01-31 meets 29 days in February 2024, so
		// the end becomes 2024-02-29.
		int day_end = Math.min(day, calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
		String sDay_end = day_end < 10 ? "0" + day_end : day_end + "";
		sStart = sYear + sMonth + sDay;
		sEnd = sYear_end + sMonth_end + sDay_end;
		Logger.e("dev", " 获取字符串时间-- " + sStart + "--" + sEnd);

		tvStart.setText(sYear + "-" + sMonth + "-" + sDay);
		tvEnd.setText(sYear_end + "-" + sMonth_end + "-" + sDay_end);
	}

	/**
	 * Reformats dateBean into both forms for the start side only; the end is left alone, so an
	 * inverted range is caught only by check() on submit.
	 */
	private void updateStartDate(){
		int year = dateBean.year;
		int month = dateBean.month;
		int day = dateBean.day;

		String sMonth;
		String sDay;

		if(month<10){
			sMonth = "0" + month;
		}else{
			sMonth = month + "";
		}

		if(day<10){
			sDay = "0" + day;
		}else{
			sDay = day + "";
		}

		sStart = year + sMonth + sDay;
		tvStart.setText(year + "-" + sMonth + "-" + sDay);
		Logger.e("dev"," updateStartDate-- "+tvStart.getText().toString());
	}

	/**
	 * Same formatting as updateStartDate, applied to the end side only.
	 */
	private void updateEndDate() {
		int year = dateBean.year;
		int month = dateBean.month;
		int day = dateBean.day;

		String sMonth;
		String sDay;

		if (month < 10) {
			sMonth = "0" + month;
		} else {
			sMonth = month + "";
		}

		if (day < 10) {
			sDay = "0" + day;
		} else {
			sDay = day + "";
		}

		sEnd = year + sMonth + sDay;
		tvEnd.setText(year + "-" + sMonth + "-" + sDay);
		Logger.e("dev", " updateEndDate-- " + tvEnd.getText().toString());
	}

	/**
	 * Opens a picker at dateBean's date; confirming resets both ends through updateDate, start to
	 * the picked day and end a month later.
	 */
	private void chooseDate(){
		Date date = dateBean.getTime();

		final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sdf.format(date));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity while the popup shows; onDismiss, yes and cancel each restore alpha to
		// 1.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		mPopWindow.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {

			@Override
			public void yes() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
				// The picker's selection replaces the shared dateBean before both ends are
				// recomputed.
				dateBean = mPopWindow.getCurrentTime();
				updateDate();
			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
			}
		});
	}

	private void chooseStartDate() {
		dateBean.getTime();
		Logger.e("dev"," 获取的开始时间-- "+tvStart.getText().toString());
		Logger.e("dev"," startDate()--sStart   "+sStart);
		// Seeded with the compact sStart, the same yyyyMMdd form chooseDate builds with sdf.
		final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sStart);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		mPopWindow.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {

			@Override
			public void yes() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
				dateBean = mPopWindow.getCurrentTime();
				Logger.e("dev"," -chooseStartDate()-- "+dateBean.getDate());
				// Only the start side changes here, and the end keeps its earlier value.
				updateStartDate();
			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
			}
		});
	 }

	private void chooseEndDate() {
		dateBean.getTime();
		Logger.e("dev"," 获取的结束时间-- "+sEnd);
		// Seeded with the compact sEnd; confirming rewrites only the end side through
		// updateEndDate.
		final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), sEnd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		mPopWindow.showAtLocation(layoutRoot, Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {

			@Override
			public void yes() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
				dateBean = mPopWindow.getCurrentTime();
				Logger.e("dev"," -chooseEndDate()-- "+dateBean.getDate());
				updateEndDate();
			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// setListeners registers only the two date rows, so other ids fall through to default.
		switch (v.getId()) {
		case R.id.layout_start:
			chooseStartDate();
			break;
		case R.id.layout_end:
			chooseEndDate();
			break;
		default:
			break;
		}
	}

	private void setListeners() {
		layoutStart.setOnClickListener(this);
		layoutEnd.setOnClickListener(this);
	}
}
