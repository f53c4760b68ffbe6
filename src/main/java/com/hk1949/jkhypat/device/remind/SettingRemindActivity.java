/*
 * Lets the user pick a daily reminder time and an on/off switch for the plan passed in the "plan"
 * extra, then save it. On Done, the handler re-reads the stored reminder for the plan. If there is
 * none, or the screen was not opened with KEY_IS_SETTING_REMIND, it posts an add request, and only
 * on a successful response inserts the reminder locally and schedules or cancels the alarm.
 * Otherwise it updates the stored record and the alarm at once. Both paths return RESULT_OK with
 * flag, completeStatus and planIdNo extras, finish and post RefreshHealthRecord. The "HH:mm" text
 * in tvTime is the shared state: the picker writes it and Done parses it by fixed positions.
 */
package com.hk1949.jkhypat.device.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.LowingBPBean;
import com.hk1949.jkhypat.bean.PlanRemindBean;
import com.hk1949.jkhypat.db.HealthPlanDBManager;
import com.hk1949.jkhypat.device.alarm.MyAlarmManager;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.SingleTimePickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRemindActivity extends BaseActivity {

	/**
	 * Boolean intent extra; when true and a stored reminder exists, Done edits that record locally
	 * instead of posting a new plan.
	 */
	public static final String KEY_IS_SETTING_REMIND = "key_is_setting_remind";
	private UserManager mUserManager;

	/**
	 * Mirrors the toggle and is read only when saving, giving remindState 1 for on and 0 for off.
	 */
	private boolean isRemind = true;// 是否开启提醒

	private JsonRequestProxy rq_add;
	private RelativeLayout layoutTime;
	private TextView tvTime;
	private ToggleButton ibMode;
	/**
	 * Set only by updateTime after the picker is confirmed, so a time loaded from the database
	 * does not seed the picker, which then opens at 08:00.
	 */
	private String showTime;
	/**
	 * Holds the bean handed to rqAdd until the add response arrives, when it is completed and
	 * inserted.
	 */
	private PlanRemindBean remindBean;

	private LowingBPBean lowingBean;

	private boolean isSettingRemind;
	private HealthPlanDBManager
			mHealthPlanDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Dereferenced without a null check in initView, so the caller must supply this extra.
		lowingBean = (LowingBPBean) intent.getSerializableExtra("plan");
		isSettingRemind = intent.getBooleanExtra(KEY_IS_SETTING_REMIND, false);
		setContentView(R.layout.activity_setting_remind);
		mHealthPlanDBManager=HealthPlanDBManager.getInstance(getActivity());
		mUserManager=UserManager.getInstance(getActivity());
		initView();
		initRQs();

	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("设置提醒");
		setRightText("完成", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Queried again at click time, because the add-or-update choice depends on the
				// record's current state.
				PlanRemindBean temp=mHealthPlanDBManager.queryPlanId(lowingBean.planIdNo);
				if(temp==null||!isSettingRemind){
					Logger.e("initView", " lowingBean.title " + lowingBean.title);
					PlanRemindBean bean = new PlanRemindBean();
					String time = tvTime.getText().toString();
					if (StringUtil.isEmpty(time)) {
						ToastFactory.showToast(getActivity(), "请选择提醒时间");
						return;
					}
					Logger.e("rose", "--time--" + time);
					Calendar currentDate = Calendar.getInstance();
					currentDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					// Expects "HH:mm": characters 0-1 are the hour and 3-4 the minutes, so "07:30"
					// gives 7 and 30.
					currentDate.set(Calendar.HOUR_OF_DAY,
							Integer.parseInt(time.substring(0, 2)));
					currentDate.set(Calendar.MINUTE,
							Integer.parseInt(time.substring(3, 5)));
					if (currentDate.getTimeInMillis() < System
							.currentTimeMillis() + 1000) {// 如果设置的时间少于1秒时，就加一天，设置一个未来的时间。
						currentDate.add(Calendar.DAY_OF_YEAR, 1);
					}
					bean.planIdNo = lowingBean.planIdNo;
					bean.hour = Integer.parseInt(time.substring(0, 2));
					bean.minus = Integer.parseInt(time.substring(3, 5));
					bean.remindText = "该执行" + lowingBean.title + "了";
					Logger.e(" save ", " save isRemind " + isRemind);
					if (isRemind) {
						bean.remindState = 1;
					} else {
						bean.remindState = 0;
					}
					// Nothing is stored or scheduled yet; that waits for the server response in
					// addResponse.
					rqAdd(bean);
				}else {
					String time = tvTime.getText().toString();
					int hour=Integer.parseInt(time.substring(0, 2));
					int minus=Integer.parseInt(time.substring(3, 5));
					temp.setHour(hour);
					temp.setMinus(minus);
					Calendar currentDate = Calendar.getInstance();
					currentDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					currentDate.set(Calendar.HOUR_OF_DAY,
							temp.getHour());
					currentDate.set(Calendar.MINUTE,
							temp.getMinus());
					// Zeroing seconds makes the alarm fire at the start of the chosen minute.
					currentDate.set(Calendar.SECOND,0);

					// A time not at least one second ahead rolls to tomorrow: at 14:20:10,
					// choosing 14:20 gives 14:20:00 today, which is past, so the alarm is set for
					// 14:20:00 the next day.
					if (currentDate.getTimeInMillis() < System
							.currentTimeMillis() + 1000) {// 如果设置的时间少于1秒时，就加一天，设置一个未来的时间。
						currentDate.add(Calendar.DAY_OF_YEAR, 1);
					}
					if (isRemind){
						temp.remindState=1;
						// Any alarm held for this planIdNo is cancelled before the new time is
						// saved, and turning the switch off only cancels it.
						MyAlarmManager.cancelRemind(getActivity(),lowingBean.planIdNo);
						MyAlarmManager.saveRemind(getActivity(),lowingBean.planIdNo,currentDate.getTimeInMillis());
					}else {
						temp.remindState=0;
						MyAlarmManager.cancelRemind(getActivity(),lowingBean.planIdNo);
					}
					mHealthPlanDBManager.update(temp);
					ToastFactory.showToast(getActivity(),"修改提醒时间成功！");

					// The caller reads these extras from the result; both save paths send the same
					// set.
					Intent intent=new Intent();
					intent.putExtra("flag",1);
					intent.putExtra("completeStatus",true);
					intent.putExtra("planIdNo",lowingBean.planIdNo);
					SettingRemindActivity.this.setResult(RESULT_OK,intent);
					finish();
					EventBus.getDefault().post(new RefreshHealthRecord());
				}

			}

		});
		tvTime = (TextView) findViewById(R.id.tv_time);
		layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
		ibMode = (ToggleButton) findViewById(R.id.ib_messagenotice);
		// Checked before the listener is attached, so no callback fires; isRemind already starts
		// true to match.
		ibMode.setChecked(true);
		ibMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					isRemind = true;
				} else {
					isRemind = false;
				}
			}
		});
		layoutTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseTime();
			}
		});

		// Loads the stored reminder; this setChecked runs after the listener is set, so isRemind
		// follows the stored remindState. An hour or minute of -1 means no time is set; otherwise
		// both parts are zero-padded, so 9 and 5 show as "09:05".
		PlanRemindBean temp=mHealthPlanDBManager.queryPlanId(lowingBean.planIdNo);
		if(temp!=null){
			ibMode.setChecked(temp.remindState == 1);
			if(temp.getHour()==-1||temp.getMinus()==-1){
				tvTime.setText("");
			}else {
				tvTime.setText((temp.getHour() < 10 ? ("0" + temp
						.getHour()) : temp.getHour())
						+ ":"
						+ (temp.getMinus() < 10 ? ("0" + temp
						.getMinus()) : temp.getMinus()));
			}
		}

	}

	private void initRQs() {
		// The token is read once here, so the URL is fixed for the activity's lifetime.
		rq_add = new JsonRequestProxy(URL.addHealthPlan(mUserManager
				.getToken()));
		rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				// All responses are routed through onResult; the success and local callbacks do
				// nothing.
				addResponse(response);
			}

			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(),
						erroMessage);
			}

			private void addResponse(String response) {
				// A non-null object is treated as success; null hides the dialog and reports
				// failure.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					hideProgressDialog();
					ToastFactory.showToast(getActivity(),
							"添加计划成功");
					try {
						JSONObject object = jo.getJSONObject("data");
						boolean completeStatus = object
								.getBoolean("completeStatus");
						// A missing "data", "completeStatus" or "registerIdNo" throws
						// JSONException. It is caught below, so the success toast has already
						// shown but nothing is stored and the screen stays open.
						int registerIdNo = object.getInt("registerIdNo");
						Logger.e("rose", "- 完成状态--" + completeStatus
								+ "--添加计划编号--" + registerIdNo);

						Logger.e("rose","-add lowingBean.planIdNo value "+lowingBean.planIdNo);

						String time = tvTime.getText().toString();
						Logger.e("rose", "--time--" + time);
						Calendar currentDate = Calendar.getInstance();
						currentDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						// Uses the hour and minute captured in remindBean when Done was pressed,
						// not the current tvTime text.
						currentDate.set(Calendar.HOUR_OF_DAY,
								remindBean.getHour());
						currentDate.set(Calendar.MINUTE,
								remindBean.getMinus());
						currentDate.set(Calendar.SECOND,0);

						if (currentDate.getTimeInMillis() < System
								.currentTimeMillis() + 1000) {// 如果设置的时间少于1秒时，就加一天，设置一个未来的时间。
							currentDate.add(Calendar.DAY_OF_YEAR, 1);
						}
						// planIdNo and personId are filled in here, just before the local insert.
						remindBean.planIdNo=lowingBean.planIdNo;
						remindBean.personId=mUserManager.getPersonId();
						mHealthPlanDBManager.insert(remindBean);
						if (isRemind) {
							remindBean.remindState=1;
							MyAlarmManager.cancelRemind(getActivity(),remindBean.planIdNo);
							MyAlarmManager.saveRemind(getActivity(),remindBean.planIdNo, currentDate.getTimeInMillis());
						}else{
							remindBean.remindState=0;
							MyAlarmManager.cancelRemind(getActivity(),remindBean.planIdNo);
						}


						Intent intent=new Intent();
						intent.putExtra("flag",1);
						intent.putExtra("completeStatus",true);
						intent.putExtra("planIdNo",lowingBean.planIdNo);
						SettingRemindActivity.this.setResult(RESULT_OK,intent);
						finish();
						EventBus.getDefault().post(new RefreshHealthRecord());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					hideProgressDialog();
					ToastFactory.showToast(getActivity(),
							"添加计划失败");
				}
			}
		});
	}

	private void rqAdd(PlanRemindBean bean) {
		showProgressDialog();
		// Drops any add still in flight, so a repeated tap yields a single response.
		rq_add.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		// Timestamps are epoch milliseconds as strings; only plan and person ids go to the server,
		// and the reminder time stays local.
		maps.put("createDateTime", "" + new Date().getTime());
		maps.put("modifyLastTime", "" + new Date().getTime());
		maps.put("personIdNo", "" + mUserManager.getPersonId());
		maps.put("planIdNo", "" + bean.planIdNo);
		// Stored before posting so the response handler can read it.
		remindBean=bean;
		rq_add.post(maps);
	}

	/**
	 * Hour and minutes picked in the dialog, with -1 meaning unset.
	 */
	public class TimeBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public int hour = -1;
		public int mins = -1;

		public int getHour() {
			return hour;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		public int getMins() {
			return mins;
		}

		public void setMins(int mins) {
			this.mins = mins;
		}

	}

	private void chooseTime() {
		// A new TimeBean always starts at -1, so the picker defaults to 08:00 unless showTime
		// holds an earlier choice.
		final TimeBean time = new TimeBean();
		if (time.getHour() == -1 || time.getMins() == -1) {
			time.setHour(8);
			time.setMins(0);
		}
		if (!StringUtil.isEmpty(showTime)) {
			String hourTime = showTime.substring(0, 2);
			Logger.e("rose1", "--hourTime--" + hourTime);
			time.setHour(Integer.parseInt(hourTime));
			time.setMins(Integer.parseInt(showTime.substring(3, 5)));
			Logger.e("chooseTime", "--chooseTime updateTime --"
					+ time.getHour() + "==" + time.getMins());
		}
		// Both values are set by this point, so the -1 fallbacks never apply here.
		final SingleTimePickerPopWindow popWindow = new SingleTimePickerPopWindow(
				getActivity(), time.getHour() != -1 ? time.getHour() : 8,
				time.getMins() != -1 ? time.getMins() : 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the screen while the picker is open; the dismiss listener and both callbacks
		// restore full opacity.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popWindow
				.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popWindow.setCallBack(new SingleTimePickerPopWindow.Callback() {

			@Override
			public void yes() {
				SingleTimePickerPopWindow.TimePickBean bean = popWindow.getCurrentTime();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popWindow.dismiss();
				// The picker's startHour and startMin become the chosen time.
				time.setHour(bean.startHour);
				time.setMins(bean.startMin);
				updateTime(time);

			}

			@Override
			public void cancel() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popWindow.dismiss();
			}
		});
	}

	private void updateTime(TimeBean time) {
		if (time.getHour() == -1 || time.getMins() == -1) {
			tvTime.setText("");
		} else {
			tvTime.setText((time.getHour() < 10 ? ("0" + time.getHour()) : time
					.getHour())
					+ ":"
					+ (time.getMins() < 10 ? ("0" + time.getMins()) : time
					.getMins()));
		}
		// Saves the formatted text so the next picker opens at the chosen time.
		showTime = tvTime.getText().toString();
	}

}
