/*
 * Records a new blood-pressure reading or edits an existing one, then stores it in the local
 * database. onCreate picks the mode: a serialized "bean" extra means editing, and the values come
 * from it; otherwise systolic, diastolic and pulse come from float/int extras. The user's choices
 * of time, condition, drugs and symptoms live in fields and views until save serializes them into
 * a BloodPressure, writes it marked unsynced, posts RefreshBP and starts the sync service when
 * online. In guide mode, save first sends the user to login, and a broadcast receiver repeats the
 * save once login succeeds. initViews must run before initData and getMedicineUsed, because both
 * write into the views it looks up.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.jkhypat.event.RefreshBP;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.widget.ChooseDrugDialog;
import com.hk1949.jkhypat.widget.ChooseSingleDialog;
import com.hk1949.jkhypat.widget.DatePickerPopWindow3;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the time, drug and condition rows, the save button and the
 * title-bar right text, all dispatched in onClick.
 */
public class AddBPDataActivity extends BaseActivity implements View.OnClickListener {
		
	private ImageView iv_des;
	private TextView tv_isquite;
	GridView gridview;
	private TextView tv_shousuoyavalue;
	private TextView tv_shuzhangyavalue;
	private TextView tv_xinlvvalue;
	/**
	 * Systolic and diastolic values. Zero in either means no usable reading: exceptionData warns
	 * about it and saveWithLoginSuccess refuses to store it.
	 */
	private float gaoya, diya;
	private int year;
	/**
	 * Kept 1-based (Calendar.MONTH + 1), so rqUpdate subtracts one before setting it on a
	 * Calendar.
	 */
	private int month;

	private int day;
	private int hour;
	private int minute;
	/**
	 * Only used to format the picked time for logging.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
	private int xinlv;
	
	private TextView tv_time;
	/**
	 * Measurement time in epoch millis. It comes from the measureDatetime extra, the current time
	 * or the date picker, and it is what inflateBloodPressureMeasure stores on new records.
	 */
	private long selectedTime;
	
	private Button btn_save;
	
	JsonRequestProxy rqSave;
	JsonRequestProxy rqUpdate;
	View lay_condition;
	View lay_add_drug;
	View lay_time;
	LinearLayout lay_added_drug;
	
	/**
	 * ChooseSingleDialog returns an index into this array. The chosen label goes into tv_isquite,
	 * and that text is what gets saved as measureCondition.
	 */
	String[] conditions = new String[] { "安静状态", "激烈状态", "饮酒"};
	String[] drugs = new String[]{
			"双氢克尿塞",
			"速尿",
			"引达帕胺",
			"心痛定",
			"尼群地平",
			"洛活喜",
			"波依定",
			"哌啶嗪",
			"高特灵",
			"开博通",
			"雅施达",
			"洛丁新"
	};
		
	/**
	 * ChooseDrugDialog returns one index each into drugs, drug_nums and drug_units; addDrug
	 * combines them into a MyAddedDrug.
	 */
	String[] drug_nums = new String[]{
			"0.5",
			"1",
			"1.5",
			"2",
			"2.5",
			"3",
			"4",
			"4.5",
			"5",
			"5.5",
			"6",
			"6.5",
			"7",
			"7.5",
			"8",
			"8.5",
			"9",
			"9.5",
			"10.0"
	};
	
	/**
	 * Each entry becomes one checkbox. Stored symptoms are matched by exact string equality, so a
	 * stored name missing from this list gets no checkbox and is not written back on save.
	 */
	String[] symptoms = new String[] {
			"无不适","头痛", "抽搐", "头晕", "记忆力衰退",
			"肢体麻木", "夜尿增多", "心悸", "胸闷",
			"呕吐", "乏力", "神志不清", "注意力不集中" };
	
	ArrayList<MyAddedSymptom> symptom_data = new ArrayList<MyAddedSymptom>();
	ArrayList<MyAddedDrug> addedDrugs = new ArrayList<MyAddedDrug>();
	
	/**
	 * Lets onResume scroll to the top only on the first resume, not when returning from the login
	 * screen or a dialog.
	 */
	boolean firstResume = true;
	
	/**
	 * Built by inflateBloodPressureMeasure. The request listeners read it later to attach the
	 * server id and the sync flag.
	 */
	BloodPressure tempSaveBean;

	/**
	 * Stays 0 when the extra is absent, and initData then falls back to the current time.
	 */
	private long measureDatetime;
	BloodPressure mEditBean;

	private boolean isEditMode() {
		return mEditBean != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstResume = true;
		// Both extras are read before initRQs and initViews because isEditMode, which the title
		// and data loading depend on, reads mEditBean.
		measureDatetime = getIntent().getLongExtra("measureDatetime", 0);
		mEditBean = (BloodPressure) getIntent().getSerializableExtra("bean");
		initRQs();
		if (!isEditMode()) {
			// The current field values (0) are the defaults, so a missing extra leaves the value
			// at 0 and triggers the exceptionData warning.
			gaoya = getIntent().getFloatExtra("gaoya", gaoya);
			diya = getIntent().getFloatExtra("diya", diya);
			xinlv = getIntent().getIntExtra("xinlv", xinlv);
		} else {
			mEditBean = (BloodPressure) getIntent().getSerializableExtra("bean");
			gaoya = mEditBean.getSbp();
			diya = mEditBean.getDbp();
			xinlv = mEditBean.getPulseRate();
		}

		// Only shows a toast, so it can run before setContentView.
		exceptionData();

		// The time fields start at the edited record's measure time, or at now for a new record;
		// chooseDate later opens the picker at these values.
		Calendar cal = Calendar.getInstance();
		if (isEditMode()) {
			cal.setTimeInMillis(mEditBean.getMeasureDatetime());
		}
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		
		setContentView(R.layout.activity_add_bpdata);
		
		// initViews must come first: initData and getMedicineUsed both write into the views it
		// finds.
		initViews();
		initData();
		if (!isEditMode()) {
			playVoice();
		}
		if(isEditMode()){
			getMedicineUsed(mEditBean.getMedicineUsed());
		}
	}

	/**
	 * Warns when either pressure is 0 but does not block the screen; the same check in
	 * saveWithLoginSuccess stops saving.
	 */
	private void exceptionData() {
		if (gaoya == 0 || diya == 0) {
			Toast.makeText(getActivity(), "测量数据异常", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Expects entries separated by "|", each "name,num[,unit]", e.g. "速尿,1,片|心痛定,0.5,mg". A
	 * missing third field leaves unit empty; a null input is caught by the outer catch and leaves
	 * the list empty.
	 */
	private void getMedicineUsed(String medicineUsed){
		try {
			Logger.e("mars", "medicineUsed " + medicineUsed);
			String[] drugArray = medicineUsed.split("\\|");
			Logger.e("mars", "drugArray length " + drugArray.length);
			for (String drug : drugArray) {
				Logger.e("mars", "drug " + drug);
				String[] drugKeyValueArray = drug.split(",");
				String drugName = drugKeyValueArray[0];
				// An entry without a comma throws here. The outer catch then ends parsing: entries
				// read before it stay in addedDrugs, but updateAddedDrugLayout is not reached.
				String drugNum = drugKeyValueArray[1];
				MyAddedDrug drugObj = new MyAddedDrug();
				drugObj.drugName = drugName;
				drugObj.num = drugNum;
				try {
					String drugUnit = drugKeyValueArray[2];
					drugObj.unit = drugUnit;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				addedDrugs.add(drugObj);
			}
			updateAddedDrugLayout();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void playVoice() {
		// 血压状况提醒暂未播放
		if (gaoya < 90 && diya < 60 || gaoya < 140 && diya < 90) {
		}
	}

	/**
	 * Builds both request proxies with the token that is current at call time. LoginReceiver calls
	 * it again so the URLs carry the token obtained after login.
	 */
	private void initRQs() {
		// 单个血压数据上传接口
		rqSave = new JsonRequestProxy(URL.saveBP(mUserManager.getToken()));

		rqSave.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				JSONObject res = AddBPDataActivity.this.getSussessJSON(response);
				if (res != null) {
					try {
						// The server's "data" value becomes bpIdNo. The record is marked synced
						// before it is inserted. If the key is missing, the insert is skipped, but
						// the toast, refresh and navigation below still happen.
						int data = res.getInt("data");
						tempSaveBean.setBpIdNo(data);
						tempSaveBean.setSync(BloodPressure.SYNC_FLAG_SYNCED);
						BloodPressureDBManager.getInstance().insert(tempSaveBean, mUserManager.getPersonId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ToastFactory.showToast(AddBPDataActivity.this.getActivity(), "保存成功");
					EventBus.getDefault().post(new RefreshBP());
					startBPMainScreen();
				}
			}

			@Override
			public void onResponseLocal(String response) {
				
			}
		});
		rqUpdate = new JsonRequestProxy(URL.updateBP(mUserManager.getToken()));
		rqUpdate.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {
			@Override
			public void onResponseSuccess(String response) {
				// Any result that getSussessJSON does not accept leaves the screen open and the
				// local record unchanged.
				JSONObject res = AddBPDataActivity.this.getSussessJSON(response);
				if (res != null) {
					ToastFactory.showToast(AddBPDataActivity.this.getActivity(), "保存成功");
					tempSaveBean.setSync(BloodPressure.SYNC_FLAG_SYNCED);
					BloodPressureDBManager.getInstance().updateBean(tempSaveBean);
					EventBus.getDefault().post(new RefreshBP());
					// Reports RESULT_OK to the caller instead of navigating, matching the local
					// edit path in saveWithLoginSuccess.
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}

			@Override
			public void onResponseLocal(String response) {
			}
		});
	}
	ScrollView scrollView;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(firstResume){
			firstResume = false;
			//首次显示时将ScrollView滚动到顶部
			mHandler.postDelayed(new Runnable() {
				
				@Override 
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			}, 0);
		}
	}

	private void initData() {
		// The value labels and indicator image are always filled; a non-zero measureDatetime
		// extra only changes how the time label is set.
		tv_shousuoyavalue.setText(((int) gaoya) + "");
		tv_shuzhangyavalue.setText(((int) diya) + "");
		tv_xinlvvalue.setText(xinlv + "");
		JudgeConditionProcessor.setBPImageView((int) gaoya, (int) diya, iv_des);
		if (measureDatetime != 0) {
			selectedTime = measureDatetime;
			// When measureDatetime is given, only selectedTime changes; year..minute keep the
			// values set in onCreate, so the date picker still opens at those.
			tv_time.setText(DateUtil.getFormatDate(selectedTime, "yyyy-MM-dd HH:mm"));
		} else {
			selectedTime = System.currentTimeMillis();
			setTime();
		}
		
		String[] symptomArray = null;
		if (isEditMode()) {
			String symptomDetail = mEditBean.getSymptom();
			// For example, a stored "头痛|心悸" ticks exactly those two checkboxes in the loop below.
			symptomArray = symptomDetail.split("\\|");
		}
		for (int i = 0; i < symptoms.length; i++) {
			MyAddedSymptom symptom = new MyAddedSymptom();
			symptom.added = false;
			symptom.name = symptoms[i];
			if (null != symptomArray && symptomArray.length > 0) {
				for (String str : symptomArray) {
					if (str.equals(symptom.name)) {
						symptom.added = true;
						break;
					}
				}
			}
			symptom_data.add(symptom);
		}

		// The adapter is set only after symptom_data is filled, because getCount reads its size.
		gridview.setAdapter(mGridAdapter);

		if (isEditMode() && !TextUtils.isEmpty(mEditBean.getMeasureCondition())) {
			tv_isquite.setText(mEditBean.getMeasureCondition());
		}
	}
	
	/**
	 * Pads each field to two digits, so hour 9 and minute 5 show as "09:05", and writes the text
	 * into tv_time.
	 */
	private void setTime(){
		String sMonth = "";
		if(month < 10){
			sMonth = "0" + month;
		}else{
			sMonth = month + "";
		}
		
		String sDay = "";
		if(day < 10){
			sDay = "0"+day;
		}else{
			sDay = day+"";
		}
		
		String sHour = "";
		if(hour<10){
			sHour = "0" + hour;
		}else{
			sHour = hour+"";
		}
		
		String sMin = "";
		if(minute<10){
			sMin = "0"+minute;
		}else{
			sMin =minute +"";
		}
		
		String s = year+""+sMonth+""+sDay+""+sHour+""+sMin;
		tv_time.setText(year+"-"+sMonth+"-"+sDay+" "+sHour+":"+sMin);
	}
	
	/**
	 * Chooses the title by mode, so mEditBean must already be set. Save is reachable from both the
	 * right-hand title text and btn_save.
	 */
	private void initViews() {
		if(isEditMode()){
			setTitle("修改血压数据");
		}else{
			setTitle("添加血压数据");
		}
		
		// Passing this means onClick also receives R.id.lay_right_text and routes it to save.
		setRightText("保存", this);
		setLeftImageButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		lay_condition = findViewById(R.id.lay_condition);
		lay_add_drug = findViewById(R.id.lay_add_drug);
		lay_time = findViewById(R.id.lay_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_shousuoyavalue = (TextView) findViewById(R.id.tv_shousuoyavalue);
		tv_shuzhangyavalue = (TextView) findViewById(R.id.tv_shuzhangyavalue);
		tv_xinlvvalue = (TextView) findViewById(R.id.tv_xinlvvalue);
		tv_isquite = (TextView) findViewById(R.id.tv_isquite);
		iv_des = (ImageView) findViewById(R.id.iv_des);
		lay_added_drug = (LinearLayout) findViewById(R.id.lay_added_drug);
		
		gridview = (GridView) findViewById(R.id.gridview);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		lay_condition.setOnClickListener(this);
		lay_add_drug.setOnClickListener(this);
		lay_time.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		startBPMainScreen();
	}

	private void startBPMainScreen() {
		Intent intent = new Intent(this, BloodPressureActivity.class);
		// CLEAR_TOP removes any activities above an existing BloodPressureActivity instance in the
		// task, so this form does not stay on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_time:
			chooseDate();
			break;
		case R.id.lay_add_drug:
			addDrug();
			break;
		case R.id.lay_condition:
			chooseSituation();
			break;
		case R.id.btn_save:
			save();
			break;
		case R.id.lay_right_text:
			save();
			break;
		default:
			break;
		}
	}
	/**
	 * Created and registered at most once, lazily in save, and unregistered in onDestroy only if
	 * it was created.
	 */
	private IntentFilter loginReceiverFilter;
	private BroadcastReceiver loginSuccessReceiver;

	private void save() {
		if (AppConfig.isGuideMode()) {
			final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
			dialog.getBtn_choice1().setVisibility(View.GONE);
			dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					// The null check keeps repeated taps from registering the receiver twice.
					if (loginSuccessReceiver == null) {
						loginSuccessReceiver = new LoginReceiver();
						loginReceiverFilter = new IntentFilter("action_login_success");
						registerReceiver(loginSuccessReceiver, loginReceiverFilter);
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
					// The save retry comes from the login broadcast handled by LoginReceiver, not
					// from an activity result handled in this class.
					startActivityForResult(intent, REQ_CODE_LOGIN);
				}
			});
		} else {
			saveWithLoginSuccess();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginSuccessReceiver != null) {
			unregisterReceiver(loginSuccessReceiver);
		}
	}

	/**
	 * Edit mode updates mEditBean in place; add mode inserts a new record. Both mark the record
	 * unsynced so the sync service uploads it.
	 */
	private void saveWithLoginSuccess() {
		boolean updateSuccess = true;
		if (gaoya != 0 && diya != 0) {
			if (isEditMode()) {
				inflateEditBean();
				mEditBean.setSync(BloodPressure.SYNC_FLAG_UNSYNC);		//本地修改数据状态置0
				// updateBean returns a count, and 0 is treated as failure; the screen then stays
				// open.
				if(0 == BloodPressureDBManager.getInstance().updateBean(mEditBean)) {
					updateSuccess = false;
				}
				if (updateSuccess) {
					Toast.makeText(this, "更新成功", Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new RefreshBP());
					setResult(RESULT_OK, new Intent());
					// finish only schedules destruction, so the service start below still runs.
					finish();
					if (NetworkUtil.getInstance(this).getNetworkState() == NetworkUtil.NETWORK_STATE.Connected
							&& !AppConfig.isGuideMode()) {
						// Only started when online and not in guide mode; otherwise the record
						// simply stays marked unsynced.
						Intent intent = new Intent(this, BloodPressureSynchronizeService.class);
						intent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
						startService(intent);
					}
				} else {
					Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Each call builds a new tempSaveBean with a fresh UUID. The insert is keyed by
				// the current user's member id, while personIdNo on the bean comes from
				// mUserManager.getPersonId.
				inflateBloodPressureMeasure();
				tempSaveBean.setSync(BloodPressure.SYNC_FLAG_UNSYNC);
				boolean saveSuccess = BloodPressureDBManager.getInstance().insert(tempSaveBean, UserManager.getInstance().getCurrentUser().getMemberIdNo());
				if (saveSuccess) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new RefreshBP());
					if (NetworkUtil.getInstance(this).getNetworkState() == NetworkUtil.NETWORK_STATE.Connected
							&& !AppConfig.isGuideMode()) {
						Intent intent = new Intent(this, BloodPressureSynchronizeService.class);
						intent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
						startService(intent);
					}
				} else {
					Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				// Runs whether or not the insert succeeded.
				startBPMainScreen();
			}
		} else {
			Toast.makeText(getActivity(), "测量数据异常，请重新测量", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Serializes the form into mEditBean the same way inflateBloodPressureMeasure does for new
	 * records. Measure time is not set here, because chooseDate writes it into mEditBean directly.
	 */
	private void inflateEditBean() {
		String condition = "";
		if (!TextUtils.isEmpty(tv_isquite.getText().toString())) {	//测量情况
			condition = tv_isquite.getText().toString();
		}
		StringBuffer buffer = new StringBuffer();
		// Entries are "name,num,unit" joined by "|", for example "速尿,1,片|心痛定,0.5,mg", which is the
		// format getMedicineUsed parses. No drugs gives "".
		if(!addedDrugs.isEmpty()){	//药品
			for(int i=0;i<addedDrugs.size(); i++){
				if(i != addedDrugs.size()-1){
					buffer.append(addedDrugs.get(i).drugName+","+addedDrugs.get(i).num+","+addedDrugs.get(i).unit+"|");
				}else{
					buffer.append(addedDrugs.get(i).drugName+","+addedDrugs.get(i).num+","+addedDrugs.get(i).unit);
				}
			}
			Logger.e("药品 "+buffer.toString());
		}
		StringBuffer buffer2 = new StringBuffer();
		String symp = "";
		if(!symptom_data.isEmpty()){//症状
			// Each ticked name gets a trailing "|" and the last one is cut off: ticking 头痛 and 心悸
			// gives "头痛|心悸"; ticking none gives "".
			for(int i=0;i<symptom_data.size();i++){
				MyAddedSymptom s = symptom_data.get(i);
				if(s.added){
					buffer2.append(s.name+"|");
				}
			}
			if(buffer2.length() > 0)
				symp = buffer2.subSequence(0, buffer2.length()-1).toString();
			Logger.e("症状 "+symp);
		}
		mEditBean.setMeasureCondition(condition);
		mEditBean.setMedicineUsed(buffer.toString());
		mEditBean.setSymptom(symp);
		mEditBean.setModifyDatetime(System.currentTimeMillis());
	}

	/**
	 * Must rebuild tempSaveBean first, because the rqSave listener writes the returned id into
	 * that same object.
	 */
	private void rqSave() throws JSONException {
		inflateBloodPressureMeasure();
		rqSave.post(dataParser.toDataStr(tempSaveBean));
	}
	/**
	 * Field initializers run at construction regardless of where they appear, so dataParser is set
	 * before any method uses it.
	 */
	private DataParser dataParser = DataParserFactory.getDataParser();

	private void inflateBloodPressureMeasure() {
		String condition = "";
		if (!TextUtils.isEmpty(tv_isquite.getText().toString())) {	//测量情况
			condition = tv_isquite.getText().toString();
		}
		StringBuffer buffer = new StringBuffer();
		if(!addedDrugs.isEmpty()){	//药品
			for(int i=0;i<addedDrugs.size(); i++){
				if(i != addedDrugs.size()-1){
					buffer.append(addedDrugs.get(i).drugName+","+addedDrugs.get(i).num+","+addedDrugs.get(i).unit+"|");
				}else{
					buffer.append(addedDrugs.get(i).drugName+","+addedDrugs.get(i).num+","+addedDrugs.get(i).unit);
				}
			}
			Logger.e("药品 "+buffer.toString());
		}
		StringBuffer buffer2 = new StringBuffer();
		String symp = "";
		if(!symptom_data.isEmpty()){//症状
			for(int i=0;i<symptom_data.size();i++){
				MyAddedSymptom s = symptom_data.get(i);
				if(s.added){
					buffer2.append(s.name+"|");
				}
			}
			if(buffer2.length() > 0)
				symp = buffer2.subSequence(0, buffer2.length()-1).toString();
			Logger.e("症状 "+symp);
		}

		showProgressDialog();
		// Cancels any pending save before tempSaveBean is replaced, so a late response cannot
		// attach its id to the new bean.
		rqSave.cancel();
		tempSaveBean = new BloodPressure();
		// A new random UUID on each call gives each save attempt its own record identity.
		tempSaveBean.setUuid(UUID.randomUUID().toString());
		tempSaveBean.setPersonIdNo(mUserManager.getPersonId());
		tempSaveBean.setDbp((int) diya);
		tempSaveBean.setSbp((int) gaoya);
		tempSaveBean.setPulseRate(xinlv);
		tempSaveBean.setMeasureCondition(condition);
		tempSaveBean.setSymptom(symp);
		tempSaveBean.setMeasureDatetime(selectedTime);
		tempSaveBean.setModifyDatetime(selectedTime);
		// getDayRangeByTime reads the measure time, so it must follow setMeasureDatetime.
		tempSaveBean.setMeasureDayRange(tempSaveBean.getDayRangeByTime());
		tempSaveBean.setMedicineUsed(buffer.toString());
	}
	
	/**
	 * Builds the update body from the fields rather than from a bean. Drug entries here are
	 * "name,num" without a unit, and measureDayRange is fixed at 4.
	 */
	private void rqUpdate() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("bpIdNo", mEditBean.getBpIdNo());
		params.put("personIdNo", mUserManager.getPersonId());	//当前登录用户ID
		params.put("measureDayRange", 4);
		params.put("sbp",gaoya);
		params.put("dbp",diya);
		params.put("pulseRate", xinlv);
		params.put("modifyDatetime", System.currentTimeMillis());	//修改血压数据修改时间
		// An empty condition is sent as "" rather than left out.
		if(TextUtils.isEmpty(tv_isquite.getText())){	//测量情况
			params.put("measureCondition", "");
		}else{
			params.put("measureCondition", tv_isquite.getText());
		}
		
		if(!addedDrugs.isEmpty()){	//药品
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<addedDrugs.size(); i++){
				if(i != addedDrugs.size()-1){
					buffer.append(addedDrugs.get(i).drugName+","+addedDrugs.get(i).num+"|");
				}else{
					buffer.append(addedDrugs.get(i).drugName+","+addedDrugs.get(i).num);
				}
			}
			Logger.e("药品 "+buffer.toString());
			params.put("medicineUsed",buffer.toString());
		}
		
		if(!symptom_data.isEmpty()){//症状
			StringBuffer buffer2 = new StringBuffer();
			String symp = "";
			for(int i=0;i<symptom_data.size();i++){
				MyAddedSymptom s = symptom_data.get(i);
				if(s.added){
					buffer2.append(s.name+"|");
				}
			}
			if(buffer2.length() > 0)
				symp = buffer2.subSequence(0, buffer2.length()-1).toString();
			Logger.e("症状 "+symp);
			params.put("symptom",symp);
		}
		
		params.put("exceptionSign",false);
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// Converts the 1-based month field back to Calendar's 0-based month.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE,minute);
		// Zeroes seconds and millis, so a pick of 09:05 becomes exactly 09:05:00.000.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long time = cal.getTimeInMillis();
		
		params.put("measureDatetime", time);
		
		sendRQ(rqUpdate, params);
	}
	
	/**
	 * Passes the current fields to the picker as a yyyyMMddHHmm string: month 3, day 7, hour 9 and
	 * minute 5 become the year followed by "03070905".
	 */
	private void chooseDate() {
		String sMonth = "";
		if (month < 10) {
			sMonth = "0" + month;
		} else {
			sMonth = month + "";
		}

		String sDay = "";
		if (day < 10) {
			sDay = "0" + day;
		} else {
			sDay = day + "";
		}

		String sHour = "";
		if (hour < 10) {
			sHour = "0" + hour;
		} else {
			sHour = hour + "";
		}

		String sMin = "";
		if (minute < 10) {
			sMin = "0" + minute;
		} else {
			sMin = minute + "";
		}

		String selectDate = year + sMonth + sDay + sHour + sMin;

		Logger.e("selectDate " + selectDate);
		final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), selectDate);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the window while the popup is shown. The dismiss listener, yes and cancel all
		// restore alpha to 1.
		lp.alpha = 0.5f; 
		getWindow().setAttributes(lp);
		
		mPopWindow.showAtLocation(findViewById(R.id.lay_root),Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f; 
				getWindow().setAttributes(lp);
			}
		});
		mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {
			
			@Override
			public void yes() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f; 
				getWindow().setAttributes(lp);
				
				mPopWindow.dismiss();

				DatePickerPopWindow3.DatePickBean bean = mPopWindow.getCurrentTime();
				year = bean.year;
				month = bean.month;
				day = bean.day;
				hour = bean.hour;
				minute = bean.minute;
				Logger.e("bean " + sdf.format(bean.getTime()));
				selectedTime = bean.getTime().getTime();
				// In edit mode the time goes straight into mEditBean, and the day range is
				// recomputed from it, because inflateEditBean never sets the measure time.
				if (isEditMode()) {
					mEditBean.setMeasureDatetime(selectedTime);
					mEditBean.setMeasureDayRange(mEditBean.getDayRangeByTime());
				}
				setTime();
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
	
	/**
	 * Renders symptom_data as checkboxes. The checkbox state is written back into symptom_data,
	 * which save then reads.
	 */
	private BaseAdapter mGridAdapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			return symptom_data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new view every time instead of reusing convertView, so each checkbox gets
			// its own listener bound to its position.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.symptom_checkbox, null);
			CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
			TextView txt = (TextView) view.findViewById(R.id.textview);
			// The checked state is set before the listener is attached, so restoring it does not
			// fire the listener.
			cb.setChecked(symptom_data.get(position).added);
			txt.setText(symptom_data.get(position).name);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					symptom_data.get(position).added = isChecked;
				}
			});
			return view;
		}
	};
	
	/**
	 * Replaces any earlier condition; tv_isquite holds only one.
	 */
	private void chooseSituation() {
		ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(),
				R.style.dialog_warn, conditions);
		dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {

			@Override
			public void onDataChanged(int index) {
				String condition = conditions[index];
				tv_isquite.setText(condition);
			}
		});
		dialog.show();
	}
	
	/**
	 * Only the three-index callback adds a drug. Duplicates are allowed, so choosing the same drug
	 * twice adds two rows.
	 */
	private void addDrug(){
		ChooseDrugDialog dialog = new ChooseDrugDialog(getActivity(),
				R.style.dialog_warn, drugs, drug_nums, drug_units);
		dialog.setOnDataChangedListener(new ChooseDrugDialog.OnDataChangedListener() {

			@Override
			public void onDataChanged(int index1, int index2) {}
			
			@Override
			public void onDataChanged(int index1, int index2, int index3) {
				String drugName = drugs[index1];
				String num = drug_nums[index2];
				String unit = drug_units[index3];
				MyAddedDrug drug = new MyAddedDrug();
				drug.drugName = drugName;
				drug.num = num;
				drug.unit = unit;
				addedDrugs.add(drug);
				updateAddedDrugLayout();
			}
		});
		dialog.show();
	}
	
	private String[] drug_units = new String[]{
			"片","粒","丸","mg","IU"
	};
	
	/**
	 * Clears lay_added_drug and rebuilds one row per addedDrugs entry, so it must be called after
	 * every change to the list.
	 */
	private void updateAddedDrugLayout(){
		lay_added_drug.removeAllViews();
		
		for(final MyAddedDrug drug:addedDrugs){
			View childView = getLayoutInflater().inflate(R.layout.added_drug_layout, null);
			
			TextView name = (TextView) childView.findViewById(R.id.tv_name);
			TextView num = (TextView) childView.findViewById(R.id.tv_num);

			TextView delete = (TextView) childView.findViewById(R.id.tv_delete);

			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Removal uses object identity because MyAddedDrug does not override equals,
					// so only the row tapped is removed, even when duplicates exist.
					addedDrugs.remove(drug);
					updateAddedDrugLayout();
				}
			});
			name.setText(drug.drugName);
			// Amount and unit are joined: "1" and "片" show as "1片", and an empty unit shows just
			// "1".
			num.setText(drug.num+drug.unit);
			lay_added_drug.addView(childView);
		}
	}
	
	/**
	 * One checkbox row: name comes from symptoms, and added records whether the box is ticked.
	 */
	public static class MyAddedSymptom{
		public String name;
		public boolean added = false;
	}
	
	/**
	 * One chosen drug. unit defaults to "" so entries parsed without a unit still display and
	 * serialize.
	 */
	private class MyAddedDrug{
		public String drugName;
		public String num;
		public String unit = "";
	}

	/**
	 * Registered from save in guide mode. On the login-success action it rebuilds the requests
	 * with the new token, then runs the save again.
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_login_success".equals(intent.getAction())) {
				initRQs();
				saveWithLoginSuccess();
			}
		}
	}
}
