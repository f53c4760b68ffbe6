/*
 * Builds a medication reminder from medicines returned by a separate picker screen, times chosen
 * in a time-picker popup, a weekday cycle chosen in a checkbox popup, and a remark. The Save
 * button checks the input with doJudge, packs the lists into a MedicRemindBean and posts a JSON
 * request. saveResponse then stores that bean locally under the id the server returns and replaces
 * that id's alarms with one alarm per chosen time. The lists medicAddLists, timeLists and
 * medicLists are shared by the adapters, the popups and the save path. medicine must be built
 * before the request is posted, because the response handler reads it.
 */
package com.hk1949.jkhypat.medic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.AlarmBean;
import com.hk1949.jkhypat.bean.MedicAddBean;
import com.hk1949.jkhypat.bean.MedicRemindBean;
import com.hk1949.jkhypat.bean.MedicRemindTime;
import com.hk1949.jkhypat.bean.MedicRemindWeekBean;
import com.hk1949.jkhypat.db.MedicRemindDBManager;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.medic.alarm.MedicAlarmManager;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.SingleTimePickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicRemindActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvAddMedic, tvChooseTime, tvSettingCycle, tvTime;
	private EditText etRemarks;
	private View layoutTime, layoutAddMedic;
	private ListView listView;
	private ListView timeListView;
	private MyAdapter mMyAdapter;
	private TimeAdapter mTimeAdapter;
	private UserManager mUserManager;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Weekday values of the checked days joined with "|", written only by refreshWeekViews; since
	 * initData checks all seven, it starts as "1|2|3|4|5|6|7".
	 */
	private String selectDay = "";
	/**
	 * Filled on save with the entries of timeLists joined by commas, then sent as remindTime.
	 */
	private String selectTime="";//提醒时间
	/**
	 * Index i maps to weekday value i+1, so 周一 is 1 and 周日 is 7, matching the executeFrequency
	 * format.
	 */
	private String[] weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	/**
	 * One bean per weekday, in the order of weeks; the cycle popup edits it and refreshWeekViews
	 * reads it.
	 */
	private ArrayList<MedicRemindWeekBean> medicLists = new ArrayList<MedicRemindWeekBean>();
	/**
	 * Medicines returned from AddMedicineActivity, in the order they were added; both the save
	 * payload and MyAdapter read this list directly.
	 */
	private ArrayList<MedicAddBean> medicAddLists = new ArrayList<MedicAddBean>();
	/**
	 * Chosen reminder times as "HH:mm" strings; updateTime keeps them unique, and the position of
	 * each entry decides its alarm id.
	 */
	private ArrayList<String> timeLists = new ArrayList<String>();
	/**
	 * Built by the Save click just before rqSave and read later in saveResponse to get the local
	 * DB row and the alarm ids.
	 */
	MedicRemindBean medicine=null;
	private MedicRemindDBManager mMedicRemindDBManager;
	private JsonRequestProxy rq_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTranslucent=false;
		super.onCreate(savedInstanceState);
		// Must be set before initRQs, whose request URL embeds the user's token.
		mUserManager = UserManager.getInstance(getActivity());
		setContentView(R.layout.activity_add_medic_remind);
		mMedicRemindDBManager = MedicRemindDBManager
				.getInstance(getActivity());
		initView();
		initRQs();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("添加用药提醒");
		tvAddMedic = (TextView) findViewById(R.id.tv_addMedic);
		tvChooseTime = (TextView) findViewById(R.id.tv_chooseMedTime);
		tvSettingCycle = (TextView) findViewById(R.id.tv_settingCycle);
		tvTime = (TextView) findViewById(R.id.tv_time);
		etRemarks = (EditText) findViewById(R.id.et_addRemarks);

		layoutTime = findViewById(R.id.layout_time);
		layoutAddMedic = findViewById(R.id.layout_AddMedic);
		listView = (ListView) findViewById(R.id.lv_listView);
		timeListView = (ListView) findViewById(R.id.lv_listTime);
		setRightText("保存", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing below runs unless every doJudge check passes, so the lists here are
				// non-empty and within their limits.
				if (doJudge()) {
					StringBuffer sb=new StringBuffer();
					StringBuffer sb1=new StringBuffer();
					StringBuffer sbUnite=new StringBuffer();
					 medicine=new MedicRemindBean();
					// Each field is joined with commas in list order and the trailing comma is
					// removed, e.g. medicines A (2) and B (1) give names "A,B" and amounts "2,1".
					for(int i=0;i<medicAddLists.size();i++){
						MedicAddBean addBean=medicAddLists.get(i);
						sb.append(addBean.getMedicName()+",");
						sb1.append(addBean.getMedicNum()+",");
						sbUnite.append(addBean.getDrugUseUnit()+",");
					}
					if(sb.toString().endsWith(",")){
						sb.deleteCharAt(sb.length()-1);
					}
					if(sb1.toString().endsWith(",")){
						sb1.deleteCharAt(sb1.length()-1);
					}
					if(sbUnite.toString().endsWith(",")){
						sbUnite.deleteCharAt(sbUnite.length()-1);
					}
					StringBuffer sb2=new StringBuffer();
					for(int i=0;i<timeLists.size();i++){
						String medicTime=timeLists.get(i);
						sb2.append(medicTime+",");
					}
					if(sb2.toString().endsWith(",")){
						sb2.deleteCharAt(sb2.length()-1);
					}
					selectTime=sb2.toString();
					medicine.setMedicName(sb.toString());
					medicine.setMedicNum(sb1.toString());
					medicine.setMedicUnite(sbUnite.toString());
					medicine.setMedicCycle(selectDay);
					medicine.setPersonId(mUserManager.getPersonId());
					// tvTime holds the most recently picked time in "HH:mm" form, e.g. "08:30"
					// gives hour 8 and minute 30; the full list of times goes into remindTime.
					String sTime=tvTime.getText().toString();
					medicine.setHour(Integer.parseInt(sTime.substring(0,2)));
					medicine.setMinus(Integer.parseInt(sTime.substring(3,5)));
					medicine.setRemindText(etRemarks.getText().toString());
					medicine.setRemindTime(sb2.toString());
				rqSave();
				}

			}
		});
		setListeners();
		initData();
		refreshWeekViews();
	}
	private void initRQs() {
		// The URL, and with it the token, is fixed once here when the activity is created.
		rq_save = new JsonRequestProxy(URL.addMedicRemind(mUserManager.getToken()));
		rq_save
				.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

					@Override
					public void onResult(String response) {
						// All response handling, success or not, goes through saveResponse.
						saveResponse(response);
					}

					@Override
					public void onResponseSuccess(String response) {
						// 成功信息
					}

					@Override
					public void onResponseLocal(String response) {
						// 非正确相应信息
					}

					@Override
					public void onResponseError(String erroMessage) {
						// 请求失败的信息
						ToastFactory.showToast(getActivity(), erroMessage);
					}
				});
	}
	private void rqSave() {
		rq_save.cancel();
		try {
			// The payload repeats the values gathered in the Save click: selectDay, selectTime and
			// one detailList object per medicine, in list order.
			JSONObject object = new JSONObject();
			object.put("remark", etRemarks.getText().toString());
			object.put("personIdNo", mUserManager.getPersonId() + "");
			object.put("remindSign", true);// 是否提醒
			object.put("executeFrequency",selectDay);//执行频率，星期几,1|2|3|4|5|6|7( 星期日为7)
			object.put("remindTime", selectTime);
			JSONArray array = new JSONArray();
			for (int i = 0; i < medicAddLists.size(); i++) {
				MedicAddBean addBean = medicAddLists.get(i);
				JSONObject json = new JSONObject();
				json.put("drugName", addBean.getMedicName());
				json.put("drugUseAmount", addBean.getMedicNum());
				json.put("drugUseUnit", addBean.getDrugUseUnit());
				array.put(json);
			}
			object.put("detailList", array);
			rq_save.post(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void saveResponse(String response) {
		// A null result means the call did not succeed, and only a "保存失败" toast is shown.
		JSONObject json = JsonUtil.getSuccess(getActivity(), response);
		if (json != null) {
			try {	
				ToastFactory.showToast(getActivity(), "保存成功");
				// The server's "data" field becomes the reminder id; deleting that id first means
				// a repeated save replaces the local row instead of adding a second one.
				int getData =json.getInt("data");
				medicine.medicIdNo = getData;
				mMedicRemindDBManager.delete(getData);
				mMedicRemindDBManager.insert(medicine);		
				Calendar cal = Calendar.getInstance();
				// Hours and minutes set below are read in GMT+8 whatever the device time zone is.
				cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				Logger.e("取消 medicId " + getData + " 的所有闹钟");
                //将上次闹钟添加情况取消
				MedicAlarmManager.cancelRemind(getActivity(), getData);
				Logger.e("删除 medicId " + getData + " 的闹钟记录");
				// Alarm ids for a reminder use the block id*10 to id*10+9, e.g. id 12 uses 120 to
				// 129; doJudge limits times to 10, so every id made in the next loop falls inside
				// the block cleared here.
				for (int z=medicine.medicIdNo*10;z<medicine.medicIdNo*10+10;z++){
					mMedicRemindDBManager.deleteAlarm(z);
				}
				for(int i=0;i<timeLists.size();i++){
					String time=timeLists.get(i);
					// Each time starts from today's date with the chosen hour and minute, e.g.
					// "21:15" becomes 21:15:00.010 today.
					cal.setTimeInMillis(System.currentTimeMillis());			
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0,2)));
					cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(3,5)));
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 10);
					// If that moment is less than a second away or already past, the alarm moves
					// to the same time tomorrow, e.g. now 09:00 and "08:30" gives 08:30 tomorrow.
					if (cal.getTimeInMillis() < (System.currentTimeMillis() + 1000)) {
						cal.add(Calendar.DAY_OF_MONTH, 1);//加一天
					}
					AlarmBean alarm = new AlarmBean();
					// The list position gives the offset inside the id*10 block, so the first time
					// of reminder 12 gets alarm 120.
					int alarmId=medicine.medicIdNo * 10+i;
					alarm.setAlarmId(alarmId);
					alarm.setAlarmMedicId(medicine.medicIdNo);
					long res = mMedicRemindDBManager.insert(alarm);	
					Logger.e("alarmId " + alarmId + " 已保存至数据库 res " + res);
					MedicAlarmManager.saveRemind(getActivity(), alarmId, cal.getTimeInMillis());
				}
			    Intent intent=new Intent();
				// The caller gets RESULT_OK only after the server save, the local insert and alarm
				// scheduling have all finished.
				setResult(Activity.RESULT_OK,intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastFactory.showToast(getActivity(), "保存失败");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_time:
			// The keyboard is hidden before a popup opens so it does not cover the popup anchored
			// at the bottom.
			KeyBoardUtil.hideKeyBoard(etRemarks);
			chooseMedicTime();
			break;
		case R.id.tv_settingCycle:
			KeyBoardUtil.hideKeyBoard(etRemarks);
			chooseCycle(tvSettingCycle);
			break;
		case R.id.layout_AddMedic:
			Intent intent=new Intent(getActivity(),AddMedicineActivity.class);
			// Request code 1 is the code onActivityResult checks for.
			startActivityForResult(intent,1);
			break;

		default:
			break;
		}
	}
	/**
	 * The checks run in order and only the first failure is shown. A save needs 1 to 8 medicines,
	 * 1 to 10 times, a non-empty cycle and a remark of at most 80 characters.
	 */
	private boolean doJudge() {

		if (medicAddLists.size() == 0) {
			ToastFactory.showToast(getActivity(), "请添加药品");
			return false;
		} else if(medicAddLists.size()>8){
			ToastFactory.showToast(getActivity(), "您添加的用药提醒时间已达上限");
			return false;
		}else if (timeLists.isEmpty()) {
			ToastFactory.showToast(getActivity(), "请选择服用药品的时间");
			return false;
		} else if (timeLists.size() > 10) {
			ToastFactory.showToast(getActivity(), "您添加的用药提醒时间已达上限");
			return false;
		} else if (StringUtil.isNull(tvSettingCycle.getText().toString())) {
			ToastFactory.showToast(getActivity(), "请设置周期");
			return false;
		}else if(etRemarks.getText().toString().length() > 80){
			ToastFactory.showToast(getActivity(), "请您输入小于80字符的服药备注信息");
			return false;
		}

		return true;
	}
	/**
	 * Last time added through updateTime, in "HH:mm" form; the picker reopens at that time.
	 */
	private String showTime;
	private void chooseMedicTime() {
		int hour=8;
		// A fresh object is made on each open; if it reports -1 for either field, the picker
		// starts at 08:00.
		final MedicRemindTime time = new MedicRemindTime();
		if (time.getHour() == -1 || time.getMins() == -1) {
			time.setHour(8);
			time.setMins(0);

		}
		// Once a time has been chosen, its hour and minute from "HH:mm" replace the 08:00 default.
		if(!StringUtil.isEmpty(showTime)){
			String hourTime=showTime.substring(0,2);	
			time.setHour(Integer.parseInt(hourTime));
			time.setMins(Integer.parseInt(showTime.substring(3,5)));		
		}
		final SingleTimePickerPopWindow popWindow = new SingleTimePickerPopWindow(
				getActivity(), time.getHour() != -1 ? time.getHour() : hour,
				time.getMins() == -1 ? 0 : time.getMins());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed while the picker shows, and the dismiss listener restores full
		// opacity however the picker closes.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popWindow.showAtLocation(layoutTime, Gravity.BOTTOM, 0, 0);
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
				time.setHour(bean.startHour);
				time.setMins(bean.startMin);
				updateTime(time);
			}

			@Override
			public void cancel() {
				// If no time has been chosen yet, the placeholder prompt is shown again instead of
				// an empty time view.
				if (StringUtil.isEmpty(tvTime.getText().toString())) {
					tvTime.setVisibility(View.GONE);
					tvChooseTime.setVisibility(View.VISIBLE);
				}
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popWindow.dismiss();
			}
		});
	}
	private void updateTime(MedicRemindTime time) {
		if (time.getHour() == -1 || time.getMins() == -1) {
			tvTime.setText("");
		} else {
			// Hour and minute are zero-padded into "HH:mm", e.g. hour 7 and minute 5 give "07:05",
			// the form that later substring(0,2) and substring(3,5) parse.
			tvTime.setText((time.getHour() < 10 ? "0" + time.getHour() : time
					.getHour())
					+ ":"
					+ (time.getMins() < 10 ? "0" + time.getMins() : time
							.getMins()));
		}
		// A time that is already listed only shows a toast, so timeLists never holds the same
		// string twice.
		if(!timeLists.isEmpty()){
			boolean findSame=false;
			for(String medicTime : timeLists){
				Logger.e("forEach"," tvTime "+tvTime.getText().toString()+" medicTime "+medicTime);
				if(medicTime.equals(tvTime.getText().toString())){
					ToastFactory.showToast(getActivity(), "您已添加了该时间的用药提醒");
					findSame=true;
					break;	
				}
				}
			if(!findSame){
				timeLists.add(tvTime.getText().toString());	
			}
		}else{
			timeLists.add(tvTime.getText().toString());	
			Logger.e("timeLists"," timeLists size value "+timeLists.size());
		}
		// A new adapter is set each time, which redraws the whole time list.
		initTimeList();	
		showTime=tvTime.getText().toString();
	}

	private void chooseCycle(View view) {
		View content = getLayoutInflater().inflate(
				R.layout.pop_medicine_remind, null);
		// initPopupWin creates and shows the window, and initPopWin then fills its rows and wires
		// its buttons.
		initPopWin(initPopupWin(content, view), content);
	}


	private void initData() {
		// Every weekday starts checked, so a new reminder defaults to every day.
		medicLists.clear();
		for (int i = 0; i < weeks.length; i++) {
			MedicRemindWeekBean medic = new MedicRemindWeekBean();
			medic.setWeekValue(i + 1);
			medic.setWeekName(weeks[i]);
			medic.setChecked(true);
			medicLists.add(medic);
		}
	}
	private void initTimeList(){
		Logger.e("coming timeLists"," timeLists size value "+timeLists.size());
		// TimeAdapter reads the activity's timeLists field, so later changes show after
		// notifyDataSetChanged.
		mTimeAdapter=new TimeAdapter(getActivity(),timeLists);
		timeListView.setAdapter(mTimeAdapter);
	}
	private void refreshWeekViews() {
		StringBuffer buffer = new StringBuffer();
		StringBuffer buffer1 = new StringBuffer();
		for (int i = 0; i < medicLists.size(); i++) {
			MedicRemindWeekBean bean = medicLists.get(i);
			if (bean.isChecked()) {
				// Checked days are joined in weekday order, e.g. Monday and Wednesday give "周一、周三"
				// and "1|3"; if none are checked both are empty, and the cycle check in doJudge
				// tests that empty text.
				buffer.append(bean.getWeekName() + "、");
				buffer1.append(bean.getWeekValue() + "|");
			}
		}
		if (buffer.toString().endsWith("、")) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		if (buffer1.toString().endsWith("|")) {
			buffer1.deleteCharAt(buffer1.length() - 1);
		}
		tvSettingCycle.setText(buffer.toString());
		selectDay = buffer1.toString();
		Logger.e("refreshWeekViews"," selectDay value "+selectDay);
	}

	/**
	 * Row i is bound to medicLists entry i. Toggling a checkbox writes to a local copy, and
	 * confirm copies it to the beans and recomputes the cycle text from them.
	 */
	private void initPopWin(final PopupWindow mPopupWindow, View v) {
		// Rows are rebuilt from medicLists on every open, so the popup always starts from the last
		// confirmed state.
		viewWeek = new View[weeks.length];
		// Pending checkbox states; Cancel leaves medicLists untouched.
		final boolean[] checked = new boolean[weeks.length];
		LinearLayout layoutView = (LinearLayout) v
				.findViewById(R.id.layout_view);
		Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
		Button btnConfirm = (Button) v.findViewById(R.id.btn_yes);
		for (int i = 0; i < viewWeek.length; i++) {
			View viewItem = getActivity().getLayoutInflater().inflate(
					R.layout.pop_medicine_remind_item, null);
			viewWeek[i] = viewItem;
			CheckBox cb = (CheckBox) viewWeek[i].findViewById(R.id.cb);
			TextView tvName = (TextView) viewWeek[i].findViewById(R.id.tv);
			final MedicRemindWeekBean medic = medicLists.get(i);
			final int index = i;
			checked[i] = medic.isChecked();
			cb.setChecked(medic.isChecked());
			tvName.setText(medic.getWeekName());
			layoutView.addView(viewItem);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewItem
					.getLayoutParams();
			// Equal weights give each of the seven rows the same share of the layout's length.
			params.weight = 1f;
			params.gravity = Gravity.CENTER_VERTICAL;
			viewItem.setLayoutParams(params);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					checked[index] = isChecked;
				}
			});
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only Confirm writes the pending states back, and refreshWeekViews then updates
				// the cycle text and selectDay.
				for (int j = 0; j < checked.length; j++) {
					medicLists.get(j).setChecked(checked[j]);
				}
				refreshWeekViews();
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Row views of the most recently built cycle popup, one per weekday.
	 */
	private View[] viewWeek;

	private PopupWindow initPopupWin(View content, View v) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final PopupWindow mPopupWindow = new PopupWindow(content,
				ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels / 4, false);
		mPopupWindow.setContentView(content);
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// The activity dims when the popup opens, and the dismiss listener restores full opacity.
		lp.alpha = 0.5f;
		getActivity().getWindow().setAttributes(lp);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A background drawable is set together with outside-touchable and focusable so a touch
		// outside the popup closes it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		return mPopupWindow;
	}


	private void setListeners() {
		layoutAddMedic.setOnClickListener(this);
		layoutTime.setOnClickListener(this);
		tvSettingCycle.setOnClickListener(this);
	}
	/**
	 * Lists reminder times in the row layout used for medicines, showing the time in the name
	 * field and hiding the amount field.
	 */
	private class TimeAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		private class ViewHolder{
			private TextView tvMedicName;
			private TextView tvMedicNum;
			private TextView tvDelete;
			private void initView(View v){
				tvMedicName=(TextView) v.findViewById(R.id.tv_medic_name);
		        tvMedicNum=(TextView) v.findViewById(R.id.tv_medic_num);
				tvDelete=(TextView) v.findViewById(R.id.tv_delete);	
			}		
		}
		public TimeAdapter(Context context,ArrayList<String> timeLists) {
			mInflater = LayoutInflater.from(context);
			mContext=context;
		}
		@Override
		public int getCount() {
			// Reads the activity's timeLists field, not the constructor argument, so the adapter
			// always matches the shared list.
			return timeLists.size();
		}
		@Override
		public String getItem(int position) {
			return timeLists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.medic_add_exist_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initView(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			String time = getItem(position);
			mViewHolder.tvMedicName.setText(time);
			mViewHolder.tvMedicNum.setVisibility(View.GONE);
			mViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured when the row was bound, then redraws the
					// list.
					timeLists.remove(position);
					mTimeAdapter.notifyDataSetChanged();		
				}
			});
			return convertView;
		}
	}	
	/**
	 * Lists the chosen medicines with name and amount and a delete action per row, reading the
	 * activity's medicAddLists directly.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private class ViewHolder{
			private TextView tvMedicName;
			private TextView tvMedicNum;
			private TextView tvDelete;
			private void initView(View v){
				tvMedicName=(TextView) v.findViewById(R.id.tv_medic_name);
		        tvMedicNum=(TextView) v.findViewById(R.id.tv_medic_num);
				tvDelete=(TextView) v.findViewById(R.id.tv_delete);	
			}		
		}
		public MyAdapter(Context context,ArrayList<MedicAddBean> medicAddLists) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			Logger.e("MyAdapter","  getCount() size "+medicAddLists.size());
			for(MedicAddBean bean : medicAddLists ){
			Logger.e("MyAdapter"," getCount "+bean.getMedicName());	
			}
			return medicAddLists.size();
		}
		@Override
		public MedicAddBean getItem(int position) {
			return medicAddLists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.medic_add_exist_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initView(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final MedicAddBean addBean=getItem(position);
			mViewHolder.tvMedicName.setText(addBean.getMedicName());
			mViewHolder.tvMedicNum.setText(addBean.getMedicNum());
			mViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Removes the exact bean bound to this row, not a position, so the row that
					// was tapped is the one deleted.
					medicAddLists.remove(addBean);
					mMyAdapter.notifyDataSetChanged();					
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed pick from AddMedicineActivity, request code 1, adds a medicine; the
		// result carries it as the Serializable extra "medic".
		if (requestCode == 1 && resultCode ==Activity.RESULT_OK) {
			MedicAddBean medic = (MedicAddBean) data.getSerializableExtra("medic");
			medicAddLists.add(medic);
			Logger.e("onActivityResult"," medicAddLists size value "+medicAddLists.size());
			for(MedicAddBean medicAdd : medicAddLists){
				Logger.e("onActivityResult forEach"," getMedicName "+medicAdd.getMedicName() +" getMedicNum " +
						medicAdd.getMedicNum() +" getDrugUseUnit "+medicAdd.getDrugUseUnit());
			}
			 // A new adapter is set after each addition, which redraws the whole medicine list.
			 mMyAdapter = new MyAdapter(getActivity(),medicAddLists);
			listView.setAdapter(mMyAdapter);
		}

	}

}
