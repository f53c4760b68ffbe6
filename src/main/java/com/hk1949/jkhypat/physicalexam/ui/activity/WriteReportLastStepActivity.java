/*
 * Last step of entering a physical-exam report: the screen collects the examined person, exam
 * date, report type and hospital, then sends them with the item results passed in by the previous
 * screen. With a "mEditBean" extra it pre-fills the form and submits to the update endpoint with
 * the visit id; without it, it starts from the cached main user and submits to the save endpoint.
 * The family-member list and the report types are fetched on first tap, cached in fields, and then
 * shown in popups or dialogs. The hospital comes back from ChooseHospitalActivity through
 * onActivityResult. A RefreshMember event reloads the member list.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.HealthExamAdapter;
import com.hk1949.jkhypat.adapter.RecordTypeAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.bean.RecordTypeMap;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.event.RefreshMember;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.ui.activity.AddFamilyMemeberActivity;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.data.model.ReportType;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.ChooseDateDialog;
import com.hk1949.jkhypat.widget.ChooseSingleDialog;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the default EventBus in onCreate and unregisters in onDestroy, so it
 * receives RefreshMember only while it exists.
 */
public class WriteReportLastStepActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Last date picked in MyDatePickerDialog; updateTime reads it to fill tvDate and tranferTime.
	 */
	private MyDatePickerDialog.DatePickBean dateBean;

	private Button btnOK;
	private EditText etHospitalName;
	private View layoutName;
	private TextView tvName;
	private View layDate;
	private TextView tvDate;
	private View layType;
	private TextView tvType;
	private View layHospital;

	private String physicalDateTime;
	private String updateDateTime;

	private JsonRequestProxy rqSave;
	private JsonRequestProxy rq_query;
	private JsonRequestProxy rq_type;

	private List<ReportType> typeLists = new ArrayList<>();

	private ReportType type;

	private Person person;

	private long selectedTime;
	private String hosId;
	private String hosName;

	private JsonRequestProxy rqUpdate;
	private HealthReport mEditBean;

	private int personIdNo;

	/**
	 * Compact form used for tranferTime, the string MyDatePickerDialog receives as its starting
	 * date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Display form shown in tvDate; rqSave parses tvDate back with the same pattern.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Member list for the popup: the main user first, then the fetched family members. Empty means
	 * not loaded yet, and a tap on the name row fetches it.
	 */
	private List<Person> datas = new ArrayList<>();

    /**
     * Item results from the previous screen; judge refuses to submit when this is null or empty.
     */
    private List<DictPhysicalItem> mItems = new ArrayList<>();

	private AtomicInteger leftTask = new AtomicInteger(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are read before initRQs and before any submit: mEditBean selects edit mode,
		// and mItems becomes the itemInfos array.
		mEditBean = (HealthReport) getIntent().getSerializableExtra("mEditBean");
		mItems = (ArrayList<DictPhysicalItem>) getIntent().getSerializableExtra("items");
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_add_report2);
		initView();
		setListeners();
		initRQs();
		// In edit mode a Person is rebuilt from the report so that rqSave sends the same person
		// fields. hosId and hosName are seeded so that the report's hospital id is kept while the
		// name field is unchanged.
		if (mEditBean != null) {
			person = new Person();
			person.setPersonIdNo(mEditBean.getPersonIdNo());
			person.setPersonName(mEditBean.getPersonName());
			person.setSex(mEditBean.getSex());
			hosId = mEditBean.getHospitalIdNo();
			hosName = mEditBean.getHospitalName();
			Logger.e("展示信息");
			tvName.setText(StringUtil.isNull(mEditBean.getPersonName()) ? "" : mEditBean.getPersonName());
			tvType.setText(mEditBean.physicalPackage);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			long date = mEditBean.physicalDateTime;
			// physicalDateTime is used as epoch milliseconds and shown in the same pattern that
			// rqSave parses.
			tvDate.setText(sdf.format(new Date(date)));
			etHospitalName.setText(mEditBean.getHospitalName());
		} else {
			// New reports default to the cached main user; the name row can switch to a family
			// member later.
			person = mUserManager.getMainUserCached();
			tvName.setText(person.getPersonName());
		}
	}

    /**
     * Builds the JSON body from the form and mItems, then posts it to rqUpdate or rqSave. The date
     * in tvDate is parsed back to epoch millis, and that single value is sent as both
     * directDateTime and physicalDateTime. A parse or JSON exception is only printed, and no
     * request is sent.
     */
    private void rqSave() {
		showProgressDialog();
		JSONObject params = new JSONObject();

		try {
			params.put("dataSource", "2");
			String dateStr = tvDate.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			// The parse also accepts unpadded text from updateTime, such as a month written as 3.
			// SimpleDateFormat ignores the count of numeric pattern letters when the fields are
			// separated by other characters.
			Date date = sdf.parse(dateStr);
			params.put("directDateTime", date.getTime());
			params.put("physicalDateTime", date.getTime());
			// hospitalIdNo is sent only when a hospital was picked from the list or came with the
			// edited report, and the name field still holds that hospital's name. A freely typed
			// name goes without an id.
			if (!StringUtil.isNull(hosId) && etHospitalName.getText().toString().equals(hosName)) {
				params.put("hospitalIdNo", hosId);
			}
			params.put("hospitalName", etHospitalName.getText().toString());
			params.put("personIdNo", person.getPersonIdNo());
			params.put("personName", person.getPersonName());
			params.put("sex", person.getSex());
			JSONArray itemInfos = new JSONArray();
			for (DictPhysicalItem item : mItems) {
				JSONObject obj = new JSONObject();
				// An existing item's autoIdNo is sent only in edit mode and only when it is
				// positive, so items added during an edit go without one.
				if (item.getLocalAutoIdNo() > 0 && mEditBean != null) {
					obj.put("autoIdNo", item.getLocalAutoIdNo());
				}
				obj.put("itemName", item.getItemName());
				obj.put("itemCode", item.getItemCode());
				// Items whose show style is "2" carry a numeric result. Every other style carries
				// the qualitative result, and only one of the two keys is present.
				if ("2".equals(item.getShowStyle())) {
					obj.put("quantityResult", item.getQuantityResult());
				} else {
					obj.put("qualitativeResult", item.getQualitativeResult());
				}
				obj.put("itemCode", item.getItemCode());
				obj.put("itemUnit", item.getUnits());
				obj.put("serialNo", item.getSerialNo());
				obj.put("clinicalType", item.getClinicalType());
				obj.put("clinicalName", item.getClinicalName());
				obj.put("itemGroupCode", item.getItemGroupCode());
				obj.put("itemGroupName", item.getItemGroupName());
				itemInfos.put(obj);
			}
			params.put("itemInfos", itemInfos);
            params.put("physicalPackage", tvType.getText().toString());
			// visitIdNo identifies the report being updated, so it is added only in edit mode.
			if (mEditBean != null) {
				params.put("visitIdNo", mEditBean.getVisitIdNo());
				rqUpdate.post(params);
			} else {
				rqSave.post(params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		dateBean = new MyDatePickerDialog.DatePickBean();

		setLeftImageButtonListener(finishActivity);
		setTitle("填写报告信息");
		btnOK = findButton(R.id.btnOK);
		btnOK.setOnClickListener(this);

		etHospitalName = (EditText) findViewById(R.id.etHospitalName);
		tvName = (TextView) findViewById(R.id.tvName);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvType = (TextView) findViewById(R.id.tvType);

		layoutName = findViewById(R.id.layoutName);
		layDate = findViewById(R.id.layDate);
		layType = findViewById(R.id.layType);
		layHospital = findViewById(R.id.layHospital);

		// A new report starts with today's date so that the date check in judge passes without a
		// pick. In edit mode onCreate overwrites it afterwards.
		tvDate.setText(sdf1.format(Calendar.getInstance().getTimeInMillis()));
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first problem it finds. It returns
	 * true only when name, hospital text, date and type are non-empty and at least one item
	 * exists.
	 */
	private boolean judge() {
		boolean flag = false;
		if(TextUtils.isEmpty(tvName.getText().toString())){
			ToastFactory.showToast(getActivity(), "请选择体检人员");
		}else if(TextUtils.isEmpty(etHospitalName.getText().toString())){
			ToastFactory.showToast(getActivity(), "请选择医院名称");
		}else if(TextUtils.isEmpty(tvDate.getText().toString())){
			ToastFactory.showToast(getActivity(), "请选择体检日期");
		}else if(TextUtils.isEmpty(tvType.getText().toString())){
			ToastFactory.showToast(getActivity(), "请选择类型");
		}else if(mItems == null || mItems.isEmpty()){
			ToastFactory.showToast(getActivity(), "请先录入检查指标");
		}else{
			flag = true;
		}
		return flag;
	}

	private void initRQs() {
		rqUpdate = new JsonRequestProxy(
				URL.updateReport(mUserManager.getToken()));
		// On update success the health record list is told to refresh before the activity closes
		// with RESULT_OK.
		rqUpdate.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

			@Override
			public void onResponse(JSONObject res) {
				if (res != null) {
					EventBus.getDefault().post(new RefreshHealthRecord());
					ToastFactory.showToast(getActivity(), "保存成功!");
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		rqSave = new JsonRequestProxy(
				URL.saveReport(mUserManager.getToken()));
		// On save success the activity closes with RESULT_OK and the refresh event is posted after
		// finish is called.
		rqSave.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

			@Override
			public void onResponse(JSONObject res) {
				if (res != null) {
					setResult(RESULT_OK);
					finish();
					EventBus.getDefault().post(new RefreshHealthRecord());
				}
			}
		});

		rq_query = new JsonRequestProxy(
				URL.queryFamilyMember(mUserManager.getPersonId(),
						mUserManager.getToken()));
		rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String response) {
				queryResponse(response);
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
				ToastFactory.showToast(getActivity(), erroMessage);
			}

			// Rebuilds datas from scratch on each response, with the main user at index 0 and then
			// each entry of "data". It then opens the member popup anchored under tvName. If the
			// success check returns null, datas stays as it was.
			private void queryResponse(String response) {
				hideProgressDialog();

				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						datas.clear();
						datas.add(mUserManager.getMainUserCached());
						Gson gson = new Gson();
						JSONArray json = jo.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							Person user = gson.fromJson(object.toString(),
									Person.class);
							datas.add(user);
						}
						Logger.e(" datas.size() after ", "datas.size()"
								+ datas.size());
						chooseMember(tvName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		rq_type = new JsonRequestProxy(getActivity(),
				URL.queryArchiveType(mUserManager.getToken()));
		rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				typeResponse(response);
			}

			@Override
			public void onResponseSuccess(String response) {

			}

			@Override
			public void onResponseLocal(String response) {

			}

			@Override
			public void onResponseError(String erroMessage) {
				ToastFactory.showToast(getActivity(), erroMessage);
			}

			// Refills the shared RecordTypeMap with id to name pairs and appends each type to
			// typeLists, then opens the type dialog. A missing typeId or typeName aborts parsing
			// with a toast.
			private void typeResponse(String response) {
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						JSONArray json = jo.getJSONArray("data");
						RecordTypeMap.recordTypeMap.clear();
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							String typeId = object.getString("typeId");
							String typeName = object.getString("typeName");
							ReportType type = new ReportType();
							type.typeId = typeId;
							type.typeName = typeName;
							RecordTypeMap.recordTypeMap.put(type.typeId, type.typeName);

							typeLists.add(type);
						}
						showChooseTypeDialog();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Cancels any pending member query before posting a new one. The id sent is memberIdNo when it
	 * is non-zero, otherwise personIdNo. For example, a person with memberIdNo 0 and personIdNo 15
	 * sends "15".
	 */
	private void rqQuery() {
		showProgressDialog("请稍后...");
		rq_query.cancel();

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("personIdNo",
				(person.getMemberIdNo() == 0 ? person.getPersonIdNo() : person
						.getMemberIdNo()) + "");

		rq_query.post(maps);
	}

	private void rqType() {
		// The type query takes no parameters; an empty map is posted after cancelling any pending
		// call.
		rq_type.cancel();

		HashMap<String, String> maps = new HashMap<String, String>();
		rq_type.post(maps);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The member and type rows fetch their lists only while the cache is empty. Later taps
			// reuse the cached list without a network call.
			case R.id.layoutName:
				if (datas.isEmpty()) {
					rqQuery();
				} else {
					chooseMember(layoutName);
				}
				break;
			case R.id.layType:
				if (typeLists.isEmpty()) {
					rqType();
				} else {
					showChooseTypeDialog();
				}
				break;
			case R.id.layDate:
				chooseDay();
				break;
			case R.id.layHospital:
				Intent intentHos = new Intent(getActivity(),
						ChooseHospitalActivity.class);
				intentHos.putExtra("remoteMedicineSign", false);
				intentHos.putExtra("changeCityEnable", true);
				intentHos.putExtra("physicalServiceSign", true);
				intentHos.putExtra("provinceCode", HomeFragment.provinceCode);
				intentHos.putExtra("cityCode", HomeFragment.cityCode);
				// Request code 3 is the one onActivityResult checks to accept the chosen hospital.
				getActivity().startActivityForResult(intentHos, 3);
				break;
			case R.id.btnOK:
				if(judge()){
					rqSave();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Date parts last taken from today or from the picker. chooseDay resets them to today on each
	 * call.
	 */
	private int year, month, day;
	/**
	 * yyyyMMdd text of the last picked date, or null before any pick.
	 */
	private String tranferTime;

	/**
	 * Opens MyDatePickerDialog at today's date as yyyyMMdd, or at the previously picked date when
	 * tranferTime is set. Month and day are zero-padded, so March 5 becomes "0305"; sHour and sMin
	 * are empty and add nothing. Each change in the dialog updates the fields and calls
	 * updateTime.
	 */
	private void chooseDay() {
		String sHour = "";
		String sMin = "";
		Calendar cal = Calendar.getInstance();

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);

		String sMonth = "";
		String sDay = "";
		if (month < 10) {
			sMonth = "0" + month;
		} else {
			sMonth = "" + month;
		}
		if (day < 10) {
			sDay = "0" + day;
		} else {
			sDay = "" + day;
		}
		selectedTime = cal.getTimeInMillis();
		String selectDate = year + sMonth + sDay + sHour + sMin;
		if (!StringUtil.isEmpty(tranferTime)) {
			selectDate = tranferTime;
		}
		final MyDatePickerDialog mDialog = new MyDatePickerDialog(
				getActivity(), R.style.dialog_warn, selectDate);
		mDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {

			@Override
			public void onDataChanged(int index1, int index2, int index3) {
				MyDatePickerDialog.DatePickBean bean = mDialog
						.getCurrentTime();
				year = bean.year;
				month = bean.month;
				day = bean.day;
				dateBean = mDialog.getCurrentTime();
				updateTime();
			}
		});
		mDialog.show();
	}

	/**
	 * Writes the picked date into tvDate without zero padding and sets selectedTime to that day at
	 * the current time of day. It also stores the yyyyMMdd form in tranferTime so that the next
	 * chooseDay opens on this date.
	 */
	private void updateTime() {
		String sDate = dateBean.year + "年" + dateBean.month + "月"
				+ dateBean.day + "日";

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, dateBean.year);
		cal.set(Calendar.MONTH, dateBean.month - 1);
		cal.set(Calendar.DAY_OF_MONTH, dateBean.day);
		selectedTime = cal.getTimeInMillis();

		tvDate.setText(sDate);
		String sFormatTime = sdf.format(dateBean.getTime());
		tranferTime = sFormatTime;
	}

	/**
	 * Alternative picker that takes the date parts as strings, builds a Calendar from them, and
	 * shows the date zero-padded in the display pattern.
	 */
	private void showChooseDateDialog() {
		ChooseDateDialog dialog = new ChooseDateDialog(getActivity());
		dialog.setOnDataChangedListener(new ChooseDateDialog.OnDataChangedListener() {

			@Override
			public void onDataChanged(String year, String month, String day) {
				int yearInt = Integer.parseInt(year);
				int monthInt = Integer.parseInt(month);
				int dayInt = Integer.parseInt(day);
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, yearInt);
				cal.set(Calendar.MONTH, monthInt - 1);
				cal.set(Calendar.DAY_OF_MONTH, dayInt);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				tvDate.setText(sdf.format(new Date(cal.getTimeInMillis())));
			}
		});
		dialog.show();
	}

	private void setListeners() {
		layoutName.setOnClickListener(this);
		layHospital.setOnClickListener(this);
		layType.setOnClickListener(this);
		layDate.setOnClickListener(this);
	}

	/**
	 * Lists type names in typeLists order, so the picked index maps straight back into types. Only
	 * the name is written to tvType, and tvType is what rqSave sends as physicalPackage.
	 */
	private void showChooseTypeDialog() {
		final String[] types = new String[typeLists.size()];
		for (int i = 0; i < typeLists.size(); i++) {
			types[i] = typeLists.get(i).typeName;
		}
		ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(),
				R.style.dialog_warn, types);
		dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {

			@Override
			public void onDataChanged(int index) {
				String type = types[index];
				tvType.setText(type);
			}
		});
		dialog.show();
	}

	/**
	 * Drop-down list of types below v: half the screen wide and as tall as its content. The
	 * background drawable together with outside-touchable and focusable lets a touch outside the
	 * popup dismiss it.
	 */
	private void chooseType(View v) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.health_choice_type, null);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final PopupWindow mPopupWindow = new PopupWindow(view,
				dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT,
				false);
		mPopupWindow.setContentView(view);

		initType(mPopupWindow, view);

		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		mPopupWindow.update();
		// 在相对于指定的 锚的方向 x,y 偏移处展示弹出窗口
		mPopupWindow.showAsDropDown(v);
	}

	private void initType(final PopupWindow mPopupWindow, View view) {
		final ListView lv = (ListView) view.findViewById(R.id.listview);

		final RecordTypeAdapter typeAdapter = new RecordTypeAdapter(typeLists,
				getActivity());
		lv.setAdapter(typeAdapter);
		typeAdapter.setCallBack(new RecordTypeAdapter.CallBack() {

			@Override
			public void select(int pos, ReportType bean) {
				// Keeps the chosen ReportType in the field and shows its name; the popup closes
				// after the selection.
				type = bean;
				tvType.setText(type.typeName);
				lv.setSelection(pos);
				mPopupWindow.dismiss();
			}
		});

	}

	/**
	 * Same popup setup as chooseType, but with a fixed height of a third of the screen because the
	 * member list can be long.
	 */
	private void chooseMember(View v) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.health_choice_member, null);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final PopupWindow mPopupWindow = new PopupWindow(view,
				dm.widthPixels / 2, dm.heightPixels / 3, false);
		mPopupWindow.setContentView(view);
		initMember(mPopupWindow, view);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		// 在相对于指定的 锚的方向 x,y 偏移处展示弹出窗口
		mPopupWindow.showAsDropDown(v);
	}

	private void initMember(final PopupWindow mPopupWindow, View view) {
		View layoutAdd = view.findViewById(R.id.layout_add);
		final ListView ls = (ListView) view.findViewById(R.id.listview);


		final HealthExamAdapter healthAdapter = new HealthExamAdapter(datas,
				getActivity());

		ls.setAdapter(healthAdapter);

		healthAdapter.setCallBack(new HealthExamAdapter.CallBack() {

			@Override
			public void select(int pos, Person bean) {
				// The chosen member becomes the person for submission, and its memberIdNo is
				// copied into personIdNo. For example, a member with memberIdNo 42 is sent as
				// personIdNo 42 by rqSave.
				person = bean;
				tvName.setText(person.getPersonName());
				personIdNo = person.getMemberIdNo();
				person.setPersonIdNo(personIdNo);
				ls.setSelection(pos);
				mPopupWindow.dismiss();
			}
		});

		layoutAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The popup is closed before the new activity opens. Once a member is added, a
				// RefreshMember event makes onRefreshMember reload the list and reopen the popup.
				Intent intent = new Intent(getActivity(),
						AddFamilyMemeberActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("onActivityResult requestCode " + requestCode
				+ " resultCode " + resultCode);
		// data is read only for the hospital request with RESULT_OK. A missing "hospital" extra
		// leaves the current hospital unchanged.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			Hospital bean = (Hospital) data.getSerializableExtra("hospital");
			if (bean != null) {
				// hosName records the picked name so that rqSave can tell whether the user later
				// edited the text. Any edit drops hosId from the request.
				hosId = bean.getHospitalCode();
				hosName = bean.getHospitalName();
				etHospitalName.setText(bean.getHospitalName());
				KeyBoardUtil.hideKeyBoard(etHospitalName);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshMember(RefreshMember member) {
		// Reloads the member list, which also reopens the member popup through queryResponse.
		rqQuery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
