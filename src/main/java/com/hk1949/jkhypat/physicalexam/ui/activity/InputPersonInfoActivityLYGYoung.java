/*
 * Collects the booking details for a physical exam package whose order also carries the student's
 * school, grade and class. onCreate first reads the launch extras, which fill studentSchoolInfo,
 * and then builds the views, default values, listeners and requesters. Last it fetches the schools
 * for the exam service's hospital. The school list feeds the class picker dialog, and that dialog
 * replaces studentSchoolInfo. When the order is built, inflatePhysicalExamAppoint copies the form
 * fields, the service data and studentSchoolInfo into the order, and alreadyInputNecessaryData
 * checks them. Launch params must be read before initValue, and initRequest must run before
 * requestSchoolInfo, because each later step reads state the earlier one sets.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.MobilePhoneProcessor;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.member.activity.ChooseMemberActivity;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.request.SchoolRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.School;
import com.hk1949.jkhypat.physicalexam.data.model.StudentSchoolInfo;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseSchoolDialog;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.IDCardValidateUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.SexPickerPopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 健康云平台->体检->预约流程->填写体检信息
 */
public class InputPersonInfoActivityLYGYoung extends InputPersonInfoActivity {

	/**
	 * Request code for ChooseMemberActivity; onActivityResult only handles results that carry this
	 * code.
	 */
	private static final int REQ_CODE_CHOOSE_PEOPLE = 1;

	private RelativeLayout rlChooseDate, rlChoosePeople,rlChooseBirthDate;
	private TextView tvDate, tvPeople,tvBirthDate;
	private EditText etIdNo, etPhoneNo;

	private Person examPerson;
	private CommonTitle mCommonTitle;

	private PhysicalExamOrderRequester phyExamOrderRequester;
	private SchoolRequester schoolRequester;
	/**
	 * Starts empty, so the class picker sees size 0 and shows a toast until the school request has
	 * returned.
	 */
	private List<School> schools = new ArrayList<>();

	private RelativeLayout layoutClass;
	private View				layoutSex;
	private TextView tvSex;
	private TextView tvClassName;
	private EditText etMessage;
	private TextView tvNext;
	/**
	 * Created up front so inflateSchoolInfo can fill it from the intent; a choice made in the
	 * picker dialog replaces the whole object.
	 */
	private StudentSchoolInfo studentSchoolInfo = new StudentSchoolInfo();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_person_info_lyg_young);
		// getAndVerifyLaunchParams fills studentSchoolInfo before initValue reads it, and
		// initRequest creates schoolRequester before requestSchoolInfo uses it.
		if (getAndVerifyLaunchParams()) {
			initView();
			initValue();
			initEvent();
			initRequest();
			requestSchoolInfo();
		} else {
			Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected boolean getAndVerifyLaunchParams() {
		// The school extras are read whatever the parent's check returns, so the parent's result
		// alone decides whether the activity continues.
		inflateSchoolInfo(getIntent());
		return super.getAndVerifyLaunchParams();
	}

	private void inflateSchoolInfo(Intent intent) {
		School school = (School) intent.getSerializableExtra("school");
		// 0 is the default for a missing extra and is stored as null; for example grade 3 becomes
		// "3", and a missing grade becomes null.
		int grade = intent.getIntExtra("grade", 0);
		int classNo = intent.getIntExtra("class", 0);
		studentSchoolInfo.setSchool(school == null ? null : school.getSchoolName());
		studentSchoolInfo.setGrade(grade == 0 ? null : String.valueOf(grade));
		studentSchoolInfo.setClassInSchool(classNo == 0 ? null : String.valueOf(classNo));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK, such as the user backing out, are ignored and the current
		// person is kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_CODE_CHOOSE_PEOPLE:
					// The chosen member replaces examPerson, and its mobile number then overwrites
					// the phone field.
					setPerson(getPerson(data));
					displayPeopleInfo();
					break;
			}
		}
	}

	@Override
	protected void initView() {
		mCommonTitle = (CommonTitle) findViewById(R.id.ct_title);
		layoutSex = findViewById(R.id.layout_sex);
		rlChooseDate = (RelativeLayout) findViewById(R.id.rl_date);
		rlChooseBirthDate = (RelativeLayout)findViewById(R.id.rl_birth);
		tvDate = (TextView) findViewById(R.id.tvExamDate);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
		rlChoosePeople = (RelativeLayout) findViewById(R.id.lay_choose_user);
		tvPeople = (TextView) findViewById(R.id.tvExamMember);
		etIdNo = (EditText) findViewById(R.id.etIdNo);
		etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
		tvNext = (TextView) findViewById(R.id.tv_next);
		tvClassName = (TextView) findViewById(R.id.tv_class_name);
		etMessage = (EditText) findViewById(R.id.et_message);
		layoutClass = (RelativeLayout) findViewById(R.id.layout_class);
	}

	@Override
	protected void initValue() {
		super.initValue();
		setPerson(getDefaultPerson());
		displayDefaultInfo();

		// The label is shown only when all three parts came from the intent; for example school X,
		// grade 3, class 2 shows "X-3年级-2班级".
		if (studentSchoolInfo.getSchool() != null && studentSchoolInfo.getGrade() != null
				&& studentSchoolInfo.getClassInSchool() != null) {
			tvClassName.setText(studentSchoolInfo.getSchool() + "-" + studentSchoolInfo.getGrade()
					+ "年级-" + studentSchoolInfo.getClassInSchool() + "班级");
		}
	}

	@Override
	protected void initEvent() {
		mCommonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {

			}
		});
		rlChooseBirthDate.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				chooseBirthDate();
			}
		});

		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				jumpToPay();
			}
		});

		layoutClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only once the school list has arrived and is not empty.
				if (schools != null && schools.size() != 0) {
					ChooseSchoolDialog dialog = new ChooseSchoolDialog(getActivity(), R.style.dialog_warn, schools);
					dialog.setOnDataChangedListener(new ChooseSchoolDialog.OnDataChangedListener() {
						@Override
						public void onDataChanged(StudentSchoolInfo schoolInfo) {
							Log.i("O_O", schoolInfo.getSchool() + schoolInfo.getGrade() + schoolInfo
									.getClassInSchool());
							// The dialog's object replaces the field, so setSchoolInfo always
							// copies the latest choice into the order.
							studentSchoolInfo = schoolInfo;
							tvClassName
									.setText(schoolInfo.getSchool() + "-" + schoolInfo.getGrade() + "年级-" + schoolInfo
											.getClassInSchool() + "班级");
						}
					});
					dialog.show();
				} else {
					Toast.makeText(InputPersonInfoActivityLYGYoung.this, "没有查询到相关学校数据", Toast.LENGTH_SHORT).show();
				}
			}
		});

		layoutSex.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				chooseSex();
			}
		});
	}

	@Override
	protected void initRequest() {
		// schoolRequester must exist before requestSchoolInfo runs, which onCreate ensures by
		// calling this method first.
		phyExamOrderRequester = new PhysicalExamOrderRequester();
		schoolRequester = new SchoolRequester();
	}

	private void chooseBirthDate() {

		// Today's date is converted from yyyy-MM-dd to yyyyMMdd so it can be the picker's initial
		// selection.
		String selectDate = DateUtil
				.getFormatDate(getTodayDate(), "yyyy-MM-dd", "yyyyMMdd");
		final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
				getActivity(), R.style.dialog_warn, selectDate);
		datePickerDialog
				.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
					@Override
					public void onDataChanged(int dataMin, int datSec, int dataMax) {
						// The date is read from the picker's current state rather than from the
						// callback arguments.
						MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
						displayBirthDate(getDate(bean.year, bean.month, bean.day));
					}
				});
		datePickerDialog.show();
	}

	private void requestSchoolInfo() {
		// The progress dialog is hidden in both the success callback and the failure callback.
		showProgressDialog("");
		List<Integer> hospitals = new ArrayList<>();
		// Only the hospital of the current exam service is queried, passed as a one-element list.
		hospitals.add(examService.getHospitalIdNo());
		schoolRequester.querySchoolByHospital(hospitals, new OnGetSchoolListener() {
			@Override public void onGetSchoolSuccess(List<School> schools) {
				hideProgressDialog();
				displaySchoolInfo(schools);
			}

			@Override public void onGetSchoolFail(Exception exception) {
				hideProgressDialog();
				Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void displaySchoolInfo(List<School> schools) {
		// Appends to the list instead of replacing it; the list is filled once, by the single
		// request made in onCreate.
		this.schools.addAll(schools);
	}

	private void setSchoolInfo(NewPhysicalExamOrder physicalExamAppoint) {
		physicalExamAppoint.setSchool(studentSchoolInfo.getSchool());
		physicalExamAppoint.setGrade(studentSchoolInfo.getGrade());
		physicalExamAppoint.setClassInSchool(studentSchoolInfo.getClassInSchool());
	}

	/**
	 * Calendar.add rolls over month and year boundaries; for example, day 28 of a 30-day month
	 * becomes day 5 of the next month.
	 */
	private Calendar getSevenDayLater() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		return calendar;
	}
	@Override
	protected void inflatePhysicalExamAppoint(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
		// The appointment date is not chosen by the user; it is always seven days after the moment
		// the order is built.
		physicalExamAppoint.setAppointPhysicalDate(getSevenDayLater().getTimeInMillis());
		physicalExamAppoint.setPhysicalInfo(examService);
		physicalExamAppoint.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
		physicalExamAppoint.setHospitalIdNo(examService.getHospitalIdNo());
		physicalExamAppoint.setMessage(etMessage.getText().toString());
		physicalExamAppoint.setPersonIdNo(mUserManager.getPersonId());
		// An empty member name is stored as null, which is the value the name check in
		// alreadyInputNecessaryData looks for.
		physicalExamAppoint
				.setPersonName(tvPeople.getText().toString().equals("") ? null : tvPeople.getText().toString());
		physicalExamAppoint.setMobilephone(etPhoneNo.getText().toString());
		physicalExamAppoint.setIdNo(etIdNo.getText().toString());
		physicalExamAppoint.setMaritalState(2);
		physicalExamAppoint.setPostage(examService.getHospitalBasicInfo().getPostage());
		physicalExamAppoint.setPricePromote(examService.getPricePromote());
		physicalExamAppoint.setPackageName(examService.getPackageName());
		physicalExamAppoint.setPackageCode(examService.getPackageCode());
		physicalExamAppoint.setPackageDetail(examService.getPackageDetail());
		physicalExamAppoint.setPhysicalOrderDetailList(getGroups());
		physicalExamAppoint.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());
		// The school, grade and class come from studentSchoolInfo, whether that holds the launch
		// extras or the picker's choice.
		setSchoolInfo(physicalExamAppoint);
	}

	@Override
	protected boolean alreadyInputNecessaryData(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
		// The checks run in order and stop at the first failure, which shows a toast for that
		// field; the method returns true only when every check passes.
		boolean result = false;
		if (physicalExamAppoint.getAppointPhysicalDate() == null) {
			Toast.makeText(this, "请选择预约日期！", Toast.LENGTH_SHORT).show();
		} else if (physicalExamAppoint.getPersonName() == null) {
			Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isNull(physicalExamAppoint.getIdNo())) {
			Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
		} else {
			// A non-empty result from the validator is taken as the error text and shown to the
			// user.
			String sID = IDCardValidateUtil.IDCardValidate(physicalExamAppoint.getIdNo());
			if (!StringUtil.isNull(sID)) {
				ToastFactory.showToast(this, sID);
			} else if (StringUtil.isNull(physicalExamAppoint.getMobilephone())) {
				Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
			} else if (!MobilePhoneProcessor.isMobilePhone(physicalExamAppoint.getMobilephone())) {
				ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
			} else if (PhysicalExamProcessor.isYoungPhysical(examService)
					&& StringUtil.isNull(physicalExamAppoint.getSchool())) {
				ToastFactory.showToast(getActivity(), "请选择学校年级班级");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Dims the window to half opacity while the sex picker is shown at the bottom of layout_root,
	 * and restores full opacity when the picker is dismissed. The picker is returned so the caller
	 * can attach its callback.
	 */
	private PopupWindow popupWindow(){
		final SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		mPopWindow.showAtLocation((View) this.findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		return mPopWindow;
	}

	private void chooseSex(){
		SexPickerPopWindow mPopWindow = (SexPickerPopWindow) popupWindow();
		mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
			@Override
			public void chooseSex(int sex) {
				// Code 1 shows 男 and code 2 shows 女; any other value leaves the text as it was.
				if (sex == 1){
					tvSex.setText("男");
				}else if (sex == 2){
					tvSex.setText("女");
				}
			}
		});
	}

	private void choosePeople() {
		Intent intent = new Intent(getActivity(), ChooseMemberActivity.class);
		// The current person's member and linkman ids are passed on, and the selection comes back
		// through onActivityResult.
		intent.putExtra("memberIdNo", examPerson.getPersonIdNo());
		intent.putExtra("linkmanIdNo", examPerson.getLinkmanIdNo());
		startActivityForResult(intent, REQ_CODE_CHOOSE_PEOPLE);
	}

	private void displayDefaultInfo() {

		displayPeopleInfo();
	}
	private void displayBirthDate(String date){
		tvBirthDate.setText(date);
	}
	private String getDefaultDate() {
		return getTodayDate();
	}

	private String getTodayDate() {
		return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
	}

	private void displayPeopleInfo() {
		// examPerson must already be set, as initValue and onActivityResult do before calling
		// this.
		etPhoneNo.setText(examPerson.getMobilephone());
	}

	private void setPerson(Person person) {
		examPerson = person;
	}

	private long getEndDate(long startDate) {
		Calendar cal = Calendar
				.getInstance();
		Date date = new Date(startDate);
		cal.setTime(date);
		// Calendar clamps the day; for example, day 31 of a month becomes the last day of a
		// shorter following month.
		cal.add(Calendar.MONTH, 1);
		return cal.getTimeInMillis();
	}

}
