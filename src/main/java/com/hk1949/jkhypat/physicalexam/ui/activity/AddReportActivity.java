/*
 * Collects a paper health-exam report (person, hospital, exam date, report type and up to nine
 * pictures) and saves it as a new record or updates an existing one. Intent extras choose the
 * mode: a visitIdNo other than -1 means editing, where the stored report is fetched and shown, and
 * browseMode keeps the screen read-only until the right-hand edit text is tapped. Picked images
 * pass through batchCompressBitmap into picLists, which the grid adapter shares. On confirm, judge
 * validates the form, generatePicPaths uploads only the local pictures through AliUploader, and
 * the upload callback hands the object keys to displayData, which builds the HealthReport and
 * calls save or update.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.HealthExamAdapter;
import com.hk1949.jkhypat.adapter.RecordTypeAdapter;
import com.hk1949.jkhypat.alioss.AliUploader;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.event.RefreshMember;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.familymember.ui.activity.AddFamilyMemeberActivity;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.business.request.MemberRequester;
import com.hk1949.jkhypat.global.business.response.OnGetMemeberListener;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.jkhypat.physicalexam.business.request.ReportRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetReportTypeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnSaveReportListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnUpdateReportListener;
import com.hk1949.jkhypat.physicalexam.data.model.FileInfo;
import com.hk1949.jkhypat.physicalexam.data.model.HealthReport;
import com.hk1949.jkhypat.physicalexam.data.model.ReportType;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ReportPicAdapter;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.ChooseDateDialog;
import com.hk1949.jkhypat.widget.ChooseSingleDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddReportActivity extends BaseActivity implements
		View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * Request code for MultiImageSelectorActivity; REQUEST_CAMERA is matched in onActivityResult
	 * against mTmpFile, and the hospital picker uses the literal code 3.
	 */
	private static final int REQUEST_IMAGE = 2;
	private static final int REQUEST_CAMERA = 100;
	private GridView mGridView;
	private ReportPicAdapter picAdapter;
	/**
	 * Grid contents shared with picAdapter: new pictures go in at the front with addFirst, and an
	 * entry flagged as add sits at the end whenever more pictures may be added. Real entries are
	 * either local files still to upload or remote files already stored with the report.
	 */
	private LinkedList<FileInfo> picLists = new LinkedList<FileInfo>();
	private HealthReport report;
	private ReportType type;
	private List<ReportType> typeLists = new ArrayList<ReportType>();
	private TextView tvName, tvDate, tvType;
	private UserManager mUserManager;
	private EditText etHospitalName;
	private File mTmpFile;
	/**
	 * sdf gives the yyyyMMdd text kept in tranferTime and handed back to the date picker, while
	 * sdf2 gives the yyyy-MM-dd text in phyDateTime that chooseDate cuts apart by character
	 * position.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	private View layoutName;
	private View layDate;
	private View layType;
	private View layHospital;
	private ArrayList<String> mSelectPath;
	private ArrayList<Person> datas = new ArrayList<Person>();
	private HealthExamAdapter healthAdapter;
	private MemberRequester memberRequester;
	private ReportRequester reportRequester;
	private Button btnOK;
	/**
	 * Three worker threads, so up to three large pictures are compressed at the same time; shut
	 * down in onDestroy.
	 */
	private ExecutorService mPool = Executors.newFixedThreadPool(3);
	private String phyDateTime = "",personName;
	/**
	 * -1 means a new report; isInEdit and initView's title both test this value.
	 */
	private int visitIdNo = -1;
	/**
	 * Remote pictures the user removed while editing; displayData sends their id and path as the
	 * delete list of the update.
	 */
	private List<FileInfo> deletedRemotePics = new ArrayList<FileInfo>();
	private boolean browseMode = false;
	/**
	 * Starts from the intent extra and is replaced by the member id of whoever is chosen in the
	 * member popup.
	 */
	private int personIdNo;
	private ImageView ivHospitalArrow;
	private ImageView ivDateArrow;
	private ImageView ivReportArrow;
	private ImageView ivNameArrow;
	private int year; // 当前年份
	private int month; // 当前月份
	private int day; // 当前日
	private int hour;
	private int minute;
	private Person person;
	/**
	 * Code and name of the hospital last returned by the hospital picker or loaded with the
	 * report; displayData sends the code only while the edit field still shows this exact name.
	 */
	private String mHospitalId;
	private String mHospitalName;
	private MyDatePickerDialog.DatePickBean dateBean;
	String selectDate = "";
	Calendar cal = Calendar.getInstance();
	/**
	 * Millisecond time of the date picked in MyDatePickerDialog, checked by judge against the
	 * current time; it stays 0 until a date is picked, so that check passes for an untouched date.
	 */
	private long selectPhysicalExamDate;
	/**
	 * yyyyMMdd text of the date picked in this session; once set, chooseDate reopens the picker on
	 * it instead of today or the stored exam date.
	 */
	private String tranferTime;
	/**
	 * Millisecond time sent as both the direct and the physical date of the report.
	 */
	private long selectedTime;

	private AliUploader aliUploader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		browseMode = getIntent().getBooleanExtra("browseMode", false);

		aliUploader = new AliUploader(getActivity());
		aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
			@Override
			public void onSuccess(Vector<String> objKeys) {
				displayData(objKeys);
			}

			@Override
			public void onFailed() {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
			}
		});
		// visitIdNo and browseMode must be read before initView, which chooses the title, the edit
		// action and whether to add the placeholder from them.
		visitIdNo = getIntent().getIntExtra("visitIdNo", -1);
		personName = getIntent().getStringExtra("personName");
		personIdNo = getIntent().getIntExtra("personIdNo", -1);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_add_report2);
		mUserManager = UserManager.getInstance(getActivity());
		initView();
		setListeners();
		initRequest();
		// In edit mode the stored report is requested and the browse or edit state is applied at
		// once; the pictures arrive later in the detail callback. The phyDateTime extra seeds
		// selectedTime, so a report saved without touching the date keeps its stored time, and its
		// yyyy-MM-dd text seeds the date picker; a missing extra gives 0, the epoch.
		if (visitIdNo != -1) {
			requestReportDetail();
			setViewEnableByMode();
			long lPhyTime = getIntent().getLongExtra("phyDateTime",0);
			selectedTime = lPhyTime;
			Date date = new Date(lPhyTime);
			phyDateTime = sdf2.format(date);
		}
		tvName.setText(personName);
	}

	/**
	 * Builds the report sent to the server from the form fields and the uploaded object keys. Only
	 * the keys of newly uploaded files go into fileInfos; pictures already on the server are not
	 * listed, and removed ones travel in the delete list.
	 */
	private void displayData(Vector<String> objKeys) {
		report = new HealthReport();
		report.setDataSource("1");
		report.setDirectDateTime(selectedTime);
		report.setPhysicalDateTime(selectedTime);
		// For example, if a hospital was picked and its name then edited by hand, the texts differ
		// and only the typed name is sent, without a hospital id.
		if (!StringUtil.isNull(mHospitalId) && etHospitalName.getText().toString().equals(mHospitalName)) {
			report.setHospitalIdNo(mHospitalId);
		}
		report.setHospitalName(etHospitalName.getText().toString());
		report.setPersonName(personName);
		// generatePicPaths passes null when there is nothing local to upload, which leaves
		// fileInfos empty.
		if (objKeys == null) {
			objKeys = new Vector<String>();
		}
		report.setPersonIdNo(personIdNo);
		List<FileInfo> infos = new ArrayList<FileInfo>();
		for (String key : objKeys) {
			FileInfo info = new FileInfo();
			info.setFilePath(key);
			infos.add(info);
		}
		report.setFileInfos(infos);
		report.setPhysicalPackage(tvType.getText().toString());
		// Only the id and path of each removed remote picture are copied into the delete list.
		if (isInEdit()) {
			report.setVisitIdNo(visitIdNo);
			if (!deletedRemotePics.isEmpty()) {
				List<FileInfo> deleteFiles = new ArrayList<FileInfo>();
				for (FileInfo file : deletedRemotePics) {
					FileInfo info = new FileInfo();
					info.setFileIdNo(file.getFileIdNo());
					info.setFilePath(file.getFilePath());
					deleteFiles.add(info);
				}
				report.setDelFileInfoList(deleteFiles);
			}
			requestUpdateReport(report);
			// The progress dialog is posted through mHandler rather than shown directly, since
			// displayData is also reached from the uploader's success callback.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog("正在保存报告...", false);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog("正在保存报告...", false);
				}
			});
			requestSaveReport(report);
		}
	}

	private void initRequest() {
		memberRequester = new MemberRequester();
		reportRequester = new ReportRequester();
	}

	/**
	 * Fills datas with the cached main user first and the family members after, refreshes the
	 * adapter and opens the member popup under tvName; also run when a RefreshMember event
	 * arrives.
	 */
	private void requestMember() {
		memberRequester.queryFamilyMemberById(mUserManager.getMainUserCached().getPersonIdNo(), mUserManager.getPersonId(),
				mUserManager.getToken(), new OnGetMemeberListener() {
					@Override
					public void onGetMemeberSuccess(List<Person> persons) {
						hideProgressDialog();
						datas.clear();
						datas.add(mUserManager.getMainUserCached());
						datas.addAll(persons);
						healthAdapter.notifyDataSetChanged();
						chooseMember(tvName);
					}

					@Override
					public void onGetMemeberFail(Exception exception) {
						hideProgressDialog();
						ToastFactory.showToast(getActivity(), exception.getMessage());
					}
				});
	}

	/**
	 * Types are kept in typeLists, so onClick asks the server only while that list is empty and
	 * opens the dialog straight away on later taps.
	 */
	private void requestReportType() {
		reportRequester.queryReportType(mUserManager.getToken(),
				new OnGetReportTypeListener() {
					@Override
					public void onGetReportTypeSuccess(List<ReportType> types) {
						hideProgressDialog();
						typeLists.clear();
						typeLists.addAll(types);
						showChooseTypeDialog();
					}

					@Override
					public void onGetReportTypeFail(Exception exception) {
						hideProgressDialog();
						ToastFactory.showToast(getActivity(),
								exception.getMessage());
					}
				});
	}

	/**
	 * On success a RefreshHealthRecord event is posted before the activity finishes, so
	 * subscribers can reload their record lists.
	 */
	private void requestSaveReport(HealthReport report) {
		reportRequester.saveReport(mUserManager.getToken(), report,
				new OnSaveReportListener() {

					@Override
					public void onSaveReportSuccess() {
						hideProgressDialog();
						EventBus.getDefault().post(new RefreshHealthRecord());
						ToastFactory.showToast(getActivity(), "保存成功!");
						finish();
					}

					@Override
					public void onSaveReportFail(Exception exception) {
						hideProgressDialog();
						ToastFactory.showToast(getActivity(), exception.getMessage());
					}
				});
	}

	private void requestUpdateReport(HealthReport report) {
		reportRequester.updateReport(mUserManager.getToken(), report,
				new OnUpdateReportListener() {

					@Override
					public void onUpdateReportSuccess() {
						hideProgressDialog();
						EventBus.getDefault().post(new RefreshHealthRecord());
						ToastFactory.showToast(getActivity(), "保存成功!");
						finish();
					}

					@Override
					public void onUpdateReportFail(Exception exception) {
						hideProgressDialog();
						ToastFactory.showToast(getActivity(), exception.getMessage());
					}
				});
	}

	/**
	 * Fills the form from the stored report. The person shown stays the intent's personName, not
	 * the name in the report. Remote pictures are flagged non-local and added at the front,
	 * keeping any placeholder last; if the list then holds ten entries, the last one is dropped.
	 * Outside browse mode the save button is hidden while the list holds at most one entry.
	 */
	private void requestReportDetail() {
		reportRequester.queryReportDetail(visitIdNo, mUserManager.getToken(),
				new OnGetReportDetailListener() {
					@Override
					public void onGetReportDetailSuccess(HealthReport report) {
						hideProgressDialog();
						person = new Person();
						person.setMemberIdNo(report.getPersonIdNo());
						person.setPersonName(report.getPersonName());
						mHospitalId = report.getHospitalIdNo();
						mHospitalName = report.getHospitalName();
						tvName.setText(personName);
						tvType.setText(report.getPhysicalPackage());
						// Local formatter for the displayed date, a year-month-day pattern with
						// Chinese unit characters, the same pattern used in updateTime.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日");
						long date = report.getPhysicalDateTime();
						tvDate.setText(sdf.format(new Date(date)));
						etHospitalName.setText(report.getHospitalName());
						for (FileInfo bean : report.getFileInfos()) {
							bean.setLocal(false);
							picLists.addFirst(bean);
						}
						if (picLists.size() == 10) {
							picLists.removeLast();
						}
						picAdapter.notifyDataSetChanged();
						if (!browseMode) {
							if (picLists.size() <= 1) {
								btnOK.setVisibility(View.GONE);
							} else {
								btnOK.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onGetReportDetailFail(Exception exception) {
						hideProgressDialog();
						Toast.makeText(getActivity(), exception.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Title is chosen from the edit state and browse mode overrides it; the edit action is offered
	 * only for an existing report opened for browsing. Tapping it turns browse mode off and hides
	 * itself.
	 */
	private void initView() {
		dateBean = new MyDatePickerDialog.DatePickBean();

		setLeftImageButtonListener(finishActivity);
		if (visitIdNo != -1) {
			setTitle("编辑纸质报告");
		} else {
			setTitle("添加纸质报告");
		}
		if (browseMode) {
			setTitle("详情");
		}
		if (isInEdit() && browseMode) {
			setRightText("编辑", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					browseMode = false;
					setViewEnableByMode();
					getRightTextView().setVisibility(View.GONE);
				}
			});
		}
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

		ivNameArrow = (ImageView) findViewById(R.id.iv_name_arrow);
		ivReportArrow = (ImageView) findViewById(R.id.iv_report_arrow);
		ivDateArrow = (ImageView) findViewById(R.id.iv_date_arrow);
		ivHospitalArrow = (ImageView) findViewById(R.id.iv_hospital_arrow);
		// A new or editable report starts with the add placeholder as its only entry, which is why
		// later size checks treat one entry as no pictures.
		if (!browseMode) {
			FileInfo add = new FileInfo();
			add.setAdd(true);
			picLists.add(add);
		}
		healthAdapter = new HealthExamAdapter(datas, getActivity());
		mGridView = (GridView) findViewById(R.id.gridView);
		picAdapter = new ReportPicAdapter(getActivity(), picLists);
		mGridView.setAdapter(picAdapter);
		picAdapter.setCallBack(new ReportPicAdapter.CallBack() {
			@Override
			public void delete(int pos, FileInfo file) {
				picLists.remove(pos);
				if (!file.isLocal() && !file.isAdd()) {
					deletedRemotePics.add(file);
				}
				if (!picLists.getLast().isAdd()) {
					FileInfo bean = new FileInfo();
					bean.setAdd(true);
					picLists.addLast(bean);
				}
				if (picLists.size() <= 1) {
					btnOK.setVisibility(View.GONE);
				} else {
					btnOK.setVisibility(View.VISIBLE);
				}
				picAdapter.notifyDataSetChanged();
			}

			@Override
			public void run() {
				Intent intent = new Intent();
				boolean showCamera = true;
				int selectedMode = 1;
				int maxNum = 10 - picLists.size();
				intent.setClass(getActivity(), MultiImageSelectorActivity.class);
				intent.putExtra("show_camera",
						showCamera);
				intent.putExtra("max_select_count",
						maxNum);
				intent.putExtra("select_count_mode",
						selectedMode);
				getActivity().startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
	}

	/**
	 * Checks fields in a fixed order and shows a toast only for the first failure, returning
	 * false. picLists sizes include the placeholder, so at most one entry means no picture and ten
	 * or more means over the nine-picture limit.
	 */
	private boolean judge() {
		if (TextUtils.isEmpty(tvName.getText().toString())) {
			ToastFactory.showToast(getActivity(), "请选择体检人员");
		}
		else if (TextUtils.isEmpty(etHospitalName.getText().toString())){
			ToastFactory.showToast(getActivity(), "请选择医院名称");
		}else if(TextUtils.isEmpty(tvDate.getText().toString())){
			ToastFactory.showToast(getActivity(), "请选择体检日期");
		}else if(selectPhysicalExamDate > System.currentTimeMillis()){
			ToastFactory.showToast(getActivity(), "请选择不大于当日的体检日期");
		} else if (TextUtils.isEmpty(tvType.getText().toString())) {
			ToastFactory.showToast(getActivity(), "请选择类型");
		} else if (picLists.size() <= 1) {
			ToastFactory.showToast(getActivity(), "请选择图片");
		} else if (picLists.size() >= 10) {
			ToastFactory.showToast(getActivity(), "您选择图片已达上限9张");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Browse mode disables every input, hides the arrows and save button and drops the
	 * placeholder. Edit mode re-enables them and appends a placeholder only when none exists and
	 * there are fewer than nine entries, so a list of nine pictures gets none.
	 */
	private void setViewEnableByMode() {
		if (browseMode) {
			picAdapter.setBrowseMode(true);
			layoutName.setEnabled(false);
			layDate.setEnabled(false);
			layHospital.setEnabled(false);
			layType.setEnabled(false);
			etHospitalName.setEnabled(false);
			setTitle("详情");
			FileInfo add = null;
			for (FileInfo bean : picLists) {
				if (bean.isAdd()) {
					add = bean;
					break;
				}
			}
			if (add != null) {
				picLists.remove(add);
			}
			btnOK.setVisibility(View.GONE);
			ivHospitalArrow.setVisibility(View.GONE);
			ivDateArrow.setVisibility(View.GONE);
			ivReportArrow.setVisibility(View.GONE);
			ivNameArrow.setVisibility(View.GONE);
			picAdapter.notifyDataSetChanged();
		} else {

			setTitle("编辑纸质报告");
			picAdapter.setBrowseMode(false);
			layoutName.setEnabled(true);
			layDate.setEnabled(true);
			layHospital.setEnabled(true);
			layType.setEnabled(true);
			etHospitalName.setEnabled(true);
			ivHospitalArrow.setVisibility(View.VISIBLE);
			ivDateArrow.setVisibility(View.VISIBLE);
			ivReportArrow.setVisibility(View.VISIBLE);
			ivNameArrow.setVisibility(View.VISIBLE);
			FileInfo add = null;
			for (FileInfo bean : picLists) {
				if (bean.isAdd()) {
					add = bean;
					break;
				}
			}
			if (add == null) {
				if (picLists.size() < 9) {
					FileInfo add1 = new FileInfo();
					add1.setAdd(true);
					picLists.addLast(add1);
				}
			}
			btnOK.setVisibility(View.VISIBLE);
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An existing report is being shown or edited exactly when an id arrived in the intent.
	 */
	private boolean isInEdit() {
		return visitIdNo != -1;
	}

	/**
	 * Member and type lists are fetched on the first tap only; the hospital picker reports back
	 * under request code 3, and the save button needs at least one real picture before judge runs.
	 */
	@Override
	public void onClick(View v) {
		Intent intentHos;
		switch (v.getId()) {
		case R.id.layoutName:
			if (datas.isEmpty()) {
				requestMember();
			} else {
				chooseMember(layoutName);
			}
			break;
		case R.id.layType:
			if (typeLists.isEmpty()) {
				requestReportType();
			} else {
				showChooseTypeDialog();
			}
			break;
		case R.id.layDate:
			chooseDate();
			break;
		case R.id.layHospital:
			intentHos = new Intent(getActivity(),
					ChooseHospitalActivity.class);
			intentHos.putExtra("remoteMedicineSign", false);
			intentHos.putExtra("changeCityEnable", true);
			intentHos.putExtra("physicalServiceSign", true);
			intentHos.putExtra("provinceCode",
					HomeFragment.provinceCode);
			intentHos.putExtra("cityCode", HomeFragment.cityCode);
			getActivity().startActivityForResult(intentHos, 3);
			break;
		case R.id.btnOK:
			// An empty list or one holding only the placeholder means no picture has been added.
			if (picLists.isEmpty()
					|| (picLists.size() == 1 && picLists.getLast().isAdd())) {
				ToastFactory.showToast(getActivity(), "请先添加报告图片!");
			} else {
				if (judge()) {
					generatePicPaths();
				}
			}
			break;
		}
	}

	/**
	 * Formats the current moment as yyyyMMddHHmmss and also stores it in the static currentTime.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getCurrentTime() {
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
		currentTime = sd.format(new Date());
		return currentTime;
	}

	private static String currentTime = null;

	/**
	 * 功能描述：设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Changing lp.alpha dims or restores the whole activity window, as used behind a popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Day, month and year arrive as strings; the month is one-based, so "03" becomes
	 * Calendar.MONTH 2. Only tvDate is updated here, not selectedTime.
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

	/**
	 * Builds the picker's initial selection. Priority: a date already picked this session
	 * (tranferTime), then the stored exam date in edit mode, then the cal field, fixed when the
	 * activity was created, with hour and minute appended. For a new report with no date picked
	 * yet, selectedTime is set to that moment.
	 */
	private void chooseDate() {
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DATE);
		String sMonth;
		if (month < 10) {
			sMonth = "0" + month;
		} else {
			sMonth = "" + month;
		}
		String sDay;
		if (day < 10) {
			sDay = "0" + day;
		} else {
			sDay = "" + day;
		}
		String sHour;
		if(hour < 10){
			sHour = "0" + hour;
		}else {
			sHour = ""+hour;
		}
		String sMin;
		if (minute < 10) {
			sMin = "0" + minute;
		}else {
			sMin = "" +minute;
		}
		if (!isInEdit() && StringUtil.isEmpty(tranferTime)) {
			selectedTime = cal.getTimeInMillis();
		}
		selectDate = year + sMonth + sDay + sHour + sMin;
		if (isInEdit()) {
			// Cutting characters 0-4, 5-7 and 8-10 out of the yyyy-MM-dd text removes the dashes
			// and yields yyyyMMdd.
			selectDate = phyDateTime.substring(0, 4)
					+ phyDateTime.substring(5, 7)
					+ phyDateTime.substring(8, 10);
		}
		if(!StringUtil.isEmpty(tranferTime)){
			selectDate = tranferTime;
		}
		MyDatePickerDialog mDialog = new MyDatePickerDialog(getActivity(),
				R.style.dialog_warn, selectDate);
		// Stores the picked year, month and day and the picked moment for judge, then updateTime
		// shows the date and records it.
		mDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
			@Override
			public void onDataChanged(int index1, int index2, int index3) {
				MyDatePickerDialog.DatePickBean bean = mDialog.getCurrentTime();
				year = bean.year;
				month = bean.month;
				day = bean.day;
				dateBean = mDialog.getCurrentTime();
				selectPhysicalExamDate = dateBean.getTime().getTime();
				updateTime();
			}
		});
		mDialog.show();
	}

	/**
	 * Shows the picked date and rebuilds selectedTime from a Calendar that keeps the current time
	 * of day, with the month turned back to zero-based; tranferTime keeps the yyyyMMdd text for
	 * the next chooseDate.
	 */
	private void updateTime() {
		SimpleDateFormat sdFormat = new
				SimpleDateFormat("yyyy年MM月dd日");
		String formatTime = sdFormat.format(dateBean.getTime());
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, dateBean.year);
		cal.set(Calendar.MONTH, dateBean.month-1);
		cal.set(Calendar.DATE, dateBean.day);
		selectedTime = cal.getTimeInMillis();
		tvDate.setText(formatTime);
		String sFormatTime = sdf.format(dateBean.getTime());
		tranferTime = sFormatTime;
	}
	
	/**
	 * Routes the four input rows to onClick; the save button's listener is set in initView.
	 */
	private void setListeners() {
		layoutName.setOnClickListener(this);
		layHospital.setOnClickListener(this);
		layType.setOnClickListener(this);
		layDate.setOnClickListener(this);
	}

	/**
	 * The dialog lists the names of typeLists in order, so the returned index maps straight into
	 * the types array; only tvType changes, and the type field is left as it was.
	 */
	private void showChooseTypeDialog(){
		final String[] types = new String[typeLists.size()];
		for (int i = 0; i < typeLists.size(); i++) {
			types[i] = typeLists.get(i).typeName;
		}
		ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(),R.style.dialog_warn,types);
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
	 * Drop-down of report types, half the screen wide and as tall as its content, shown under v;
	 * outside touches dismiss it.
	 */
	private void chooseType(View v) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.health_choice_type, null);

		DisplayMetrics dm = new DisplayMetrics();
		//（1）取得窗口属性
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		//（2）窗口的宽度
		PopupWindow mPopupWindow = new PopupWindow(view, dm
				.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setContentView(view);

		initType(mPopupWindow, view);

		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(v);
	}

	/**
	 * Choosing a row stores that ReportType in type, shows its name and closes the popup.
	 */
	private void initType(final PopupWindow mPopupWindow, final View view) {
		ListView lv = (ListView) view.findViewById(R.id.listview);
		final RecordTypeAdapter typeAdapter = new RecordTypeAdapter(typeLists,
				getActivity());
		lv.setAdapter(typeAdapter);
		typeAdapter.setCallBack(new RecordTypeAdapter.CallBack() {

			@Override
			public void select(int pos, ReportType bean) {
				type = bean;
				tvType.setText(type.typeName);
				lv.setSelection(pos);
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 弹出体检人员选择窗口
	 */
	private void chooseMember(View v) {
		// Popup half the screen wide and a third of its height, anchored under v and listing datas
		// through healthAdapter.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.health_choice_member, null);

		DisplayMetrics dm = new DisplayMetrics();
		//（1）取得窗口属性
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		//（2）窗口的宽度
		PopupWindow mPopupWindow = new PopupWindow(view, dm
				.widthPixels / 2, ((dm.heightPixels) / 3), false);
		mPopupWindow.setContentView(view);
		initMember(mPopupWindow, view);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(v);
	}

	/**
	 * Choosing a person copies their member id into personIdNo, which displayData sends as the
	 * report's person. The add row opens AddFamilyMemeberActivity; onRefreshMember reloads the
	 * list when a RefreshMember event arrives.
	 */
	private void initMember(final PopupWindow mPopupWindow, final View view) {
		View layoutAdd = view.findViewById(R.id.layout_add);
		ListView ls = (ListView) view.findViewById(R.id.listview);
		ls.setAdapter(healthAdapter);
		healthAdapter.setCallBack(new HealthExamAdapter.CallBack() {
			@Override
			public void select(int pos, Person bean) {
				Logger.e("bean name " + bean.getPersonName() + " id "
						+ bean.getPersonIdNo() + " memberId "
						+ bean.getMemberIdNo());
				person = bean;
				personIdNo = person.getMemberIdNo();
				tvName.setText(person.getPersonName());
				ls.setSelection(pos);
				mPopupWindow.dismiss();
			}
		});
		layoutAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddFamilyMemeberActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
	}

	// 剩余的压缩任务数量
	private AtomicInteger leftTask = new AtomicInteger(0);

	/**
	 * 单独压缩没有压缩过的图片
	 */
	public void batchCompressBitmap(ArrayList<String> paths) {
		// 先判断是否需要压缩图片，将不需要的图片移除
		ArrayList<String> deleted = new ArrayList<String>();
		// Missing files are dropped, and files under 1,000,000 bytes go straight into picLists
		// uncompressed. removeAll edits the caller's list, so only large files remain for the
		// worker tasks below.
		for (final String str : paths) {
			File file = new File(str);
			if (file == null || !file.exists()) {
				deleted.add(str);
				Logger.e("已移除不存在文件 " + str);
			} else {
				if (file.length() < 1000000) {
					deleted.add(str);
					Logger.e("已移除不需压缩的图片 " + str);
					FileInfo pic = new FileInfo();
					pic.filePath = str;
					pic.setLocal(true);
					picLists.addFirst(pic);
				}
			}
		}
		paths.removeAll(deleted);
		// One latch count per large file; every task counts down whether it succeeds or fails, so
		// the waiting thread always continues. With no large files the count is 0 and await
		// returns at once.
		final CountDownLatch mLatch = new CountDownLatch(paths.size());
		showProgressDialog("正在压缩图片...");
		leftTask.set(paths.size());
		Logger.e("任务数量 " + leftTask.get());
		new Thread() {
			@Override
			public void run() {
				// Waits on a separate thread so the latch never blocks the main thread while the
				// pool works.
				for (String str : paths) {
					final File file = new File(str);
					Logger.e("压缩前大小 " + file.length() / 1024 + " KB");
					final String picPath = file.getParentFile()
							.getAbsolutePath();
					final String picName = file.getName();
					Logger.e("要压缩的图片 " + picPath + " " + picName);
					final Runnable compressRunnable = new Runnable() {
						@Override
						public void run() {
							try {
								// Each picture is decoded within 1080 by 720 bounds and saved
								// under cacheDir/temp with a millisecond-timestamp name; the
								// compressed copy, not the original, becomes the local entry.
								Bitmap bitmap = PictureHelper
										.getBitmapFromPath2(getActivity(),
												picPath + "/" + picName, 1080,
												720);
								String tempFileFolderPath = getActivity()
										.getCacheDir() + "/temp/";
								String tempFileName = System.currentTimeMillis()
										+ "img.jpg";
								Logger.e("压缩后的图片地址 " + tempFileFolderPath
										+ tempFileName);
								CacheUtil.saveBitmap(bitmap,
										tempFileFolderPath, tempFileName);
								File tempFile = new File(tempFileFolderPath
										+ tempFileName);
								Logger.e("压缩后大小 " + tempFile.length() / 1024
										+ " KB");
								// 保存路径
								final FileInfo pic = new FileInfo();
								pic.filePath = tempFile.getAbsolutePath();
								pic.setLocal(true);
								// picLists is changed through mHandler, and this post happens
								// before the countDown, so every addition is queued ahead of the
								// final tidy-up.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										picLists.addFirst(pic);
									}
								});
								mLatch.countDown();
							} catch (Exception ex) {
								leftTask.decrementAndGet();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastFactory.showToast(getActivity(), "压缩图片错误,请重新选择照片!");
									}
								});
								mLatch.countDown();
								ex.printStackTrace();
							}
						}
					};
					mPool.execute(compressRunnable);
				}
				try {
					mLatch.await();
					Logger.e("已完成所有任务");
					// Runs on mHandler half a second after all tasks finish: closes the dialog,
					// drops the last entry when ten are present, and shows the save button only
					// when a real picture exists.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							if (picLists.size() == 10) {
								picLists.removeLast();
							}
							if (picLists.size() <= 1) {
								btnOK.setVisibility(View.GONE);
							} else {
								btnOK.setVisibility(View.VISIBLE);
							}
							picAdapter.notifyDataSetChanged();
						}
					}, 500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Routes three results: gallery selection, camera capture and hospital choice.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		Logger.e("onActivityResult requestCode " + requestCode + " resultCode "
				+ resultCode);
		// 选择照片完成
		if (requestCode == REQUEST_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The selector returns its paths under select_result; an empty or missing list
				// leaves the grid unchanged.
				mSelectPath = data
						.getStringArrayListExtra("select_result");
				if (mSelectPath != null && !mSelectPath.isEmpty()) {
					batchCompressBitmap(mSelectPath);
				}
			}
		} else if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				// A camera result needs mTmpFile, whose folder and name are handed to
				// compressPicture; on cancel the file is deleted if it was already written.
				if (mTmpFile != null) {
					// 处理照相回调
					Logger.e("tester",
							"拍照 onActivityResult picPath--"
									+ mTmpFile.getAbsolutePath());
					Logger.e("压缩前大小 " + mTmpFile.length() / 1024 + " KB");
					compressPicture(mTmpFile.getParentFile().getAbsolutePath(),
							mTmpFile.getName());
				}
			} else {
				if (mTmpFile != null) {
					// 当点击取消时，如果拍照文件已经生成，则删除，否则不做处理
					if (mTmpFile.exists()) {
						mTmpFile.delete();
					}
				}
			}
		} else if (requestCode == 3) {
			// A picked hospital supplies both its code, sent as hospitalIdNo while the field keeps
			// its name, and the name shown in the editable field.
			if (resultCode == RESULT_OK) {
				// A missing hospital extra leaves the current hospital fields unchanged.
				Hospital bean = (Hospital) data.getSerializableExtra("hospital");
				if (bean != null) {
					this.mHospitalId = bean.getHospitalCode();
					this.mHospitalName = bean.getHospitalName();
					etHospitalName.setText(bean.getHospitalName());

					KeyBoardUtil.hideKeyBoard(etHospitalName);
				}
			}
		}
	}

	/**
	 * Decodes the captured picture within 1920 by 1080 bounds on a new thread and writes it back
	 * over the same file, so mTmpFile then points at the compressed image. A null bitmap gives a
	 * failure toast, and any exception hides the dialog and asks for another picture.
	 */
	private void compressPicture(final String picPath, final String picName) {
		showProgressDialog("正在压缩图片...", false);
		Logger.e("文件路径 " + picPath + " " + picName);
		Logger.e("compressPicture " + picPath + " " + picName);
		Thread compressThread = new Thread() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = PictureHelper.getBitmapFromPath(
							getActivity(), picPath + "/" + picName, 1920, 1080);
					if (bitmap == null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastFactory.showToast(getActivity(), "图片压缩失败");
							}
						});
					} else {
						CacheUtil.saveBitmap(bitmap, picPath, picName);
						Logger.e("压缩后大小 " + mTmpFile.length() / 1024 + " KB");
						// 保存路径
						FileInfo pic = new FileInfo();
						pic.filePath = mTmpFile.getAbsolutePath();
						pic.setLocal(true);
						// Appended with add, so it lands at the end of picLists rather than the
						// front.
						picLists.add(pic);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								picAdapter.notifyDataSetChanged();
								hideProgressDialog();
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							ToastFactory.showToast(getActivity(), "压缩图片错误,请重新选择照片!");
						}
					});
				}
			}
		};
		compressThread.start();
	}

	/**
	 * Works on a copy with the trailing placeholder removed. Only local pictures are uploaded,
	 * under the FILE/HAFILES/ prefix followed by the person id; when none are local, as in an edit
	 * that only removed pictures or changed fields, displayData runs at once with no keys.
	 */
	private void generatePicPaths() {
		List<FileInfo> pics = new ArrayList<FileInfo>(picLists);
		if (!pics.isEmpty() && pics.get(pics.size() - 1).isAdd()) {
			pics.remove(pics.size() - 1);
		}
		if (!pics.isEmpty()) {
			List<String> localPaths = new ArrayList<String>();
			for (int i = 0; i < pics.size(); i++) {
				if (pics.get(i).isLocal()) {
					localPaths.add(pics.get(i).getFilePath());
				}
			}
			if (localPaths == null || localPaths.size() == 0) {
				displayData(null);
			} else {
				// The dialog stays up until the uploader's listener either hides it on failure or
				// displayData's request finishes.
				showProgressDialog("正在上传图片...", false);
				aliUploader.uploadFiles(localPaths, "FILE/HAFILES/"
						+ mUserManager.getPersonId() + "/");
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The field's hint is kept in its tag: cleared while the field has focus and restored from
		// the tag when focus leaves.
		EditText editText = (EditText) v;
		String hint = (String) editText.getTag();
		if (hasFocus) {
			editText.setHint("");
		} else {
			editText.setHint(hint);
		}
	}

	/**
	 * Runs on the main thread because the handler refreshes the adapter and opens a popup.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshMember(RefreshMember member) {
		requestMember();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus so no further events reach this destroyed activity. shutdown
		// stops the pool from taking new work but lets queued compressions finish, and pending
		// member and report requests are cancelled.
		EventBus.getDefault().unregister(this);
		mPool.shutdown();
		if (memberRequester != null) {
			memberRequester.cancelAllRequest();
		}
		if (reportRequester != null) {
			reportRequester.cancelAllRequest();
		}
	}
}
