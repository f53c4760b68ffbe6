/*
 * Collects one person's booking for a physical exam: a day and time slot, a school, grade and
 * class, marital state, sex, birth date, ID number, phone and a message. The base activity
 * supplies the launch checks, examService, jumpToPay and the order flow, and calls the
 * inflatePhysicalExamAppoint and alreadyInputNecessaryData overrides here to fill and check the
 * order. Booking times fetched from the server go into groupPhysicalBookingTimes, which decides
 * which calendar days can be booked. A tapped day copies its slots into bookingTimesOfSelectedDay,
 * a list shared with the slot picker, and the picked slot sets selectedBookingTime and the date
 * text that validation reads. onCreate must build views before filling them and create requesters
 * before the two requests run.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.business.process.MobilePhoneProcessor;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.member.activity.ChooseMemberActivity;
import com.hk1949.jkhypat.physicalexam.business.process.GroupPhysicalTimeProcessor;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.jkhypat.physicalexam.business.request.SchoolRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.data.model.School;
import com.hk1949.jkhypat.physicalexam.data.model.StudentSchoolInfo;
import com.hk1949.jkhypat.physicalexam.ui.dialog.AppointDatePickerDialog;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseSchoolDialog;
import com.hk1949.jkhypat.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.IDCardValidateUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CalendarView;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.OneColumnPickDialog;
import com.hk1949.jkhypat.widget.SexPickerPopWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description: 用于体检信息详细填写
 */
public class InputPersonInfoActivityYoung extends InputPersonInfoActivity {
    /**
     * Request code for the member picker; onActivityResult reacts only to this code.
     */
    private static final int REQ_CODE_CHOOSE_PEOPLE = 1;
    private ScrollView svPeopleInfo;
    private RelativeLayout rlChooseDate;
    private RelativeLayout rlChoosePeople;
    private TextView tvPeople;
    private TextView tvDate;
    private TextView tvSex;
    private RadioGroup rgSex;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private EditText etIdNo;
    private EditText etPhoneNo;
    private RadioGroup rgMrgCondition;
    private RadioButton rbMarried;
    private TextView tvNext;
    private Person examPerson;
    private EditText etMessage;
    private CommonTitle mCommonTitle;
    private RelativeLayout layoutClass;
    /**
     * Filled once by requestSchoolInfo; the class row refuses to open its dialog while this is
     * empty.
     */
    private List<School> schools = new ArrayList<>();
    /**
     * Starts as an empty instance so setSchoolInfo can read it before any school is chosen; the
     * school dialog replaces it.
     */
    private StudentSchoolInfo studentSchoolInfo = new StudentSchoolInfo();
    private TextView tvClassName;
    private CalendarView calendarView;
    private View lastMonthButton;
    private View nextMonthButton;
    private TextView selectedMonth;
    private View viewHeight;
    private View appointCalendarLayout;
    /**
     * Slot picker that reads rows by position from bookingTimesOfSelectedDay, so that list and the
     * picker's data must stay the same list.
     */
    private OneColumnPickDialog<GroupPhysicalBookingTime.Booking> chooseAppointTimeDialog;
    private SchoolRequester schoolRequester;
    private PhysicalGroupRequester physicalGroupRequester;
    private PhysicalExamOrderRequester phyExamOrderRequester;
    /**
     * Server booking days after GroupPhysicalTimeProcessor filtering; getDayView and onDayClick
     * treat a day as bookable only if it has an entry here.
     */
    private List<GroupPhysicalBookingTime> groupPhysicalBookingTimes = new ArrayList<>();
    private TextView tvBirthDate;
    /**
     * Slots of the selected calendar day, refilled in place by filterBookingTimeForDay.
     */
    private List<GroupPhysicalBookingTime.Booking> bookingTimesOfSelectedDay = new ArrayList<>();
    /**
     * Null until a slot is picked; inflatePhysicalExamAppoint then writes null for the appoint
     * date and booking id.
     */
    private GroupPhysicalBookingTime.Booking selectedBookingTime;
    /**
     * 0 until chosen, 1 for married and 2 for unmarried; inflatePhysicalExamAppoint maps any value
     * other than 1 to 2.
     */
    private int marriedCondition;
    private RelativeLayout rlChooseBirthDate;
    private View layoutMarryCondition;
    private View layoutSex;
    private TextView tvMarryCondition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_person_info_young);
        // On bad launch parameters the screen shows a toast and closes without building any views
        // or sending requests.
        if (getAndVerifyLaunchParams()) {
            // initView must run first because initValue and initEvent use the views it looks up,
            // and initRequest must come before the two requests that use its requesters.
            initView();
            initValue();
            initEvent();
            initRequest();
            requestSchoolInfo();
            requestGroupPhysicalTimes();
        } else {
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results leave the current person unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_CHOOSE_PEOPLE:
                    // Replaces examPerson and refreshes only the phone field from it; other inputs
                    // keep what the user typed.
                    setPerson(getPerson(data));
                    displayPeopleInfo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        mCommonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutSex = findViewById(R.id.layout_sex);
        layoutMarryCondition = findViewById(R.id.layout_marry_condition);
        rlChooseBirthDate = (RelativeLayout) findViewById(R.id.rl_birth);
        tvBirthDate = (TextView) findViewById(R.id.tvBirthDate);
        rlChooseDate = (RelativeLayout) findViewById(R.id.rl_date);
        appointCalendarLayout = findViewById(R.id.appoint_calendar_layout);
        lastMonthButton = findViewById(R.id.last_month);
        nextMonthButton = findViewById(R.id.next_month);
        selectedMonth = (TextView) findViewById(R.id.selected_month);
        calendarView = (CalendarView) findViewById(R.id.appoint_calendar);
        tvDate = (TextView) findViewById(R.id.tvExamDate);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvMarryCondition = (TextView) findViewById(R.id.tv_marry_condition);
        rlChoosePeople = (RelativeLayout) findViewById(R.id.lay_choose_user);
        tvPeople = (TextView) findViewById(R.id.tvExamMember);
        rgSex = (RadioGroup) findViewById(R.id.rgSex);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        etIdNo = (EditText) findViewById(R.id.etIdNo);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        rgMrgCondition = (RadioGroup) findViewById(R.id.rgMrgCondition);
        rbMarried = (RadioButton) findViewById(R.id.rbMarried);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        etMessage = (EditText) findViewById(R.id.et_message);
        layoutClass = (RelativeLayout) findViewById(R.id.layout_class);
        viewHeight = findViewById(R.id.view_height);
        svPeopleInfo = (ScrollView) findViewById(R.id.sv_people_info);
        // The picker is given the shared slot list once here and again each time a day with slots
        // is tapped.
        chooseAppointTimeDialog = new OneColumnPickDialog<>(this);
        chooseAppointTimeDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                // Each row shows start and end as HH:mm and the free places, limit minus current;
                // for example a limit of 20 with 5 booked shows "(可约数：15)".
                GroupPhysicalBookingTime.Booking booking = bookingTimesOfSelectedDay.get(position);
                return DateUtil.getFormatDate(booking.getBookingStartTime(), "HH:mm") + " ~ " + DateUtil.getFormatDate(booking.getBookingEndTime(), "HH:mm") + " (可约数：" + (booking.getLimitPersonCount() - booking.getCurrentPersonCount()) + ")";
            }
        });
        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
    }

    @Override
    protected void initValue() {
        super.initValue();
        // examPerson must be set before displayDefaultInfo, which reads its phone number.
        setPerson(getDefaultPerson());
        displayDefaultInfo();
        // Shows the current month before the calendar reports any month change through
        // onMonthSelected.
        selectedMonth.setText(getShowSelectedMonth(Calendar.getInstance()));
        calendarView.setCalendarAdapter(new CalendarView.CalendarAdapter() {
            @Override
            public View getWeekLabelView(int dayOfWeek) {
                return getWeekLabel(dayOfWeek);
            }

            @Override
            public View getDayView(Calendar day) {
                return InputPersonInfoActivityYoung.this.getDayView(day);
            }
        });

        // Today is selected while groupPhysicalBookingTimes is still empty, so every day is drawn
        // as not bookable until the booking request succeeds.
        calendarView.selectDay(Calendar.getInstance());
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
            @Override
            public void onClick(View v) {
                chooseBirthDate();
            }
        });
        rlChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate();
            }
        });
        lastMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.lastMonth();
            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.nextMonth();
            }
        });
        calendarView.setOnCalendarEventListener(new CalendarView.OnCalendarEventListener() {
            @Override
            public void onMonthSelected(Calendar selectedMonth) {
                InputPersonInfoActivityYoung.this.selectedMonth.setText(getShowSelectedMonth(selectedMonth));
            }

            @Override
            public void onWeekLabelClick(int dayOfWeek) {

            }

            @Override
            public void onDayClick(Calendar clickedDay) {
                Calendar today = Calendar.getInstance();
                // Only the hour is set to its minimum; minutes, seconds and milliseconds keep the
                // current time, so the after() check also depends on the time fields CalendarView
                // puts into clickedDay.
                today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
                // A day is accepted only if the server returned booking data for it and it lies
                // after today's reference time; anything else only shows "暂不可约".
                if (appointAvailable(clickedDay) && clickedDay.after(today)) {
                    displayDate(getDate(clickedDay.get(Calendar.YEAR), clickedDay.get(Calendar.MONTH) + 1, clickedDay.get(Calendar.DATE)));
                    // Clearing first keeps a single selected day, which filterBookingTimeForDay
                    // and the slot picker read as element 0.
                    calendarView.unSelectAllDay();
                    calendarView.selectDay(clickedDay);
                    // appointAvailable has just matched this day, so the filter finds its entry
                    // and replaces the slot list rather than leaving an earlier day's slots.
                    filterBookingTimeForDay();
                    // A day may exist on the server yet have no slots; then the date text has no
                    // "~", and validation asks for a time slot.
                    if (bookingTimesOfSelectedDay.isEmpty()) {
                        Toast.makeText(InputPersonInfoActivityYoung.this, "暂不可约", Toast.LENGTH_SHORT).show();
                    } else {
                        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
                        chooseAppointTimeDialog.show();
                    }
                } else {
                    Toast.makeText(InputPersonInfoActivityYoung.this, "暂不可约", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPay();
            }
        });
        layoutClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is filled asynchronously, so a tap before the school request succeeds,
                // or after it fails, reaches this branch.
                if (schools == null || schools.size() == 0) {
                    Toast.makeText(InputPersonInfoActivityYoung.this, "没有查询到相关学校数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                ChooseSchoolDialog dialog = new ChooseSchoolDialog(getActivity(), R.style.dialog_warn, schools);
                dialog.setOnDataChangedListener(new ChooseSchoolDialog.OnDataChangedListener() {
                    @Override
                    public void onDataChanged(StudentSchoolInfo studentSchoolInfo) {
                        InputPersonInfoActivityYoung.this.studentSchoolInfo = studentSchoolInfo;
                        // Builds the label from the dialog's values, for example school S, grade 3
                        // and class 2 gives "S-3年级-2班级".
                        tvClassName.setText(studentSchoolInfo.getSchool() + "-" + studentSchoolInfo.getGrade() + "年级-" + studentSchoolInfo.getClassInSchool() + "班级");
                    }
                });
                dialog.show();
            }
        });
        layoutSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSex();

            }
        });
        layoutMarryCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMarriedConditon();

            }
        });
        chooseAppointTimeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                // position indexes bookingTimesOfSelectedDay, the same list the displayer drew the
                // rows from.
                selectedBookingTime = bookingTimesOfSelectedDay.get(position);
                Calendar calendar = null;
                if (!calendarView.getSelectedDays().isEmpty()) {
                    calendar = calendarView.getSelectedDays().get(0);
                }
                if (calendar != null) {
                    // Appends the slot's HH:mm range in parentheses to the day text; the "~" in it
                    // is what alreadyInputNecessaryData checks for a chosen slot.
                    displayDate(getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)) + " (" + DateUtil.getFormatDate(selectedBookingTime.getBookingStartTime(), "HH:mm") + "~" + DateUtil.getFormatDate(selectedBookingTime.getBookingEndTime(), "HH:mm") + ")");
                }
                // Closes the calendar and restores the spacer the same way chooseDate does, then
                // scrolls the form back to its top.
                appointCalendarLayout.setVisibility(View.GONE);
                viewHeight.setVisibility(View.VISIBLE);
                svPeopleInfo.scrollTo(0, 0);


            }


        });

    }

    @Override
    protected void initRequest() {
        // Only these two requesters are created here; onDestroy null-checks both before
        // cancelling.
        schoolRequester = new SchoolRequester();
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    /**
     * Shows the two-option picker at the bottom of the root layout and dims the window to half
     * opacity; the dismiss listener puts the opacity back to 1.
     */
    private PopupWindow popupWindow() {
        SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        return mPopWindow;
    }

    private void chooseMarriedConditon() {
        // Reuses the sex picker with its two labels replaced: option 1 is shown as 未婚 and option 2
        // as 已婚.
        SexPickerPopWindow mPopWindow = (SexPickerPopWindow) popupWindow();
        mPopWindow.setMaleValue("未婚");
        mPopWindow.setFemaleValue("已婚");
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                // Option 1 (未婚) stores 2 and option 2 (已婚) stores 1, matching the codes
                // inflatePhysicalExamAppoint writes to the order.
                if (sex == 1) {
                    marriedCondition = 2;
                    tvMarryCondition.setText("未婚");
                } else if (sex == 2) {
                    marriedCondition = 1;
                    tvMarryCondition.setText("已婚");
                }
            }
        });
    }

    private void chooseSex() {
        SexPickerPopWindow mPopWindow = (SexPickerPopWindow) popupWindow();
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                // The choice only changes tvSex's text; nothing else on this screen records it.
                if (sex == 1) {
                    tvSex.setText("男");
                } else if (sex == 2) {
                    tvSex.setText("女");
                }
            }
        });
    }

    private void chooseDate() {
        // Toggles the inline calendar; the spacer viewHeight is shown only while the calendar is
        // hidden.
        if (appointCalendarLayout.getVisibility() == View.GONE) {
            appointCalendarLayout.setVisibility(View.VISIBLE);
            viewHeight.setVisibility(View.GONE);
        } else {
            appointCalendarLayout.setVisibility(View.GONE);
            viewHeight.setVisibility(View.VISIBLE);
        }
    }

    private void chooseBirthDate() {
        // The picker starts at today's date, passed through DateUtil with the patterns yyyy-MM-dd
        // and yyyyMMdd.
        String selectDate = DateUtil.getFormatDate(getTodayDate(), "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, selectDate);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int yearIndex, int monthIndex, int dayIndex) {
                // Reads the picker's current year, month and day rather than the index arguments
                // of the callback.
                MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
                // The birth date is only displayed; inflatePhysicalExamAppoint does not read
                // tvBirthDate.
                displayBirthDate(getDate(bean.year, bean.month, bean.day));
            }
        });
        datePickerDialog.show();
    }

    private void displayBirthDate(String date) {
        tvBirthDate.setText(date);
    }

    private void requestSchoolInfo() {
        // Both outcomes hide the progress dialog; a failure shows the exception message in a long
        // toast.
        showProgressDialog("");
        schoolRequester.querySchoolByHospital(null, new OnGetSchoolListener() {
            @Override
            public void onGetSchoolSuccess(List<School> schools) {
                hideProgressDialog();
                displaySchoolInfo(schools);
            }

            @Override
            public void onGetSchoolFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void displaySchoolInfo(List<School> schools) {
        // Appends without clearing, which matches the single request made from onCreate.
        this.schools.addAll(schools);
    }


    /**
     * Copies school, grade and class from studentSchoolInfo; before a choice these are whatever
     * the empty StudentSchoolInfo holds, which validation may reject for young exams.
     */
    private void setSchoolInfo(NewPhysicalExamOrder physicalExamAppoint) {
        physicalExamAppoint.setSchool(studentSchoolInfo.getSchool());
        physicalExamAppoint.setGrade(studentSchoolInfo.getGrade());
        physicalExamAppoint.setClassInSchool(studentSchoolInfo.getClassInSchool());
    }

    private void requestGroupPhysicalTimes() {
        // Group id 0 is sent here and also written to the order in inflatePhysicalExamAppoint.
        int groupIdNo = 0;
        physicalGroupRequester.getGroupPhysicalBookingTimeList(UserManager.getInstance().getToken(), examService.getHospitalIdNo(), groupIdNo, new OnGetGroupBookingTimeListener() {
            @Override
            public void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> groupPhysicalBookingTimes) {
                // Replaces the earlier list, then GroupPhysicalTimeProcessor.filterAppointFullDate
                // runs on the stored list, not on the callback's list.
                InputPersonInfoActivityYoung.this.groupPhysicalBookingTimes.clear();
                InputPersonInfoActivityYoung.this.groupPhysicalBookingTimes.addAll(groupPhysicalBookingTimes);
                GroupPhysicalTimeProcessor.filterAppointFullDate(InputPersonInfoActivityYoung.this.groupPhysicalBookingTimes);
                // Resets the selection to today, so a day tapped before the data arrived is
                // dropped.
                calendarView.unSelectAllDay();
                calendarView.selectDay(Calendar.getInstance());
            }

            // A failure is ignored, which leaves groupPhysicalBookingTimes empty and every day not
            // bookable.
            @Override
            public void onGetGroupBookingTimeFail(Exception exception) {

            }
        });
    }

    @Override
    protected void inflatePhysicalExamAppoint(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
        // The person gets "1" only when married was picked; unpicked (0) and unmarried both become
        // "2".
        examPerson.setMaritalState(marriedCondition == 1 ? "1" : "2");
        // Without a picked slot both the appoint date and the booking id are null; validation
        // catches this earlier through the missing "~" in the date text.
        physicalExamAppoint.setAppointPhysicalDate(selectedBookingTime == null ? null : selectedBookingTime.getBookingStartTime());
        physicalExamAppoint.setPhysicalInfo(examService);
        physicalExamAppoint.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
        physicalExamAppoint.setHospitalIdNo(examService.getHospitalIdNo());
        physicalExamAppoint.setMessage(etMessage.getText().toString());
        physicalExamAppoint.setPersonIdNo(mUserManager.getPersonId());
        // An empty name label becomes null so alreadyInputNecessaryData can ask for a name.
        physicalExamAppoint.setPersonName(tvPeople.getText().toString().equals("") ? null : tvPeople.getText().toString());
        physicalExamAppoint.setMobilephone(etPhoneNo.getText().toString());
        physicalExamAppoint.setIdNo(etIdNo.getText().toString());
        // Always writes 1 or 2, using the same mapping as the person's marital state above.
        physicalExamAppoint.setMaritalState(marriedCondition == 1 ? 1 : 2);
        physicalExamAppoint.setPostage(examService.getHospitalBasicInfo().getPostage());
        physicalExamAppoint.setPricePromote(examService.getPricePromote());
        physicalExamAppoint.setPackageName(examService.getPackageName());
        physicalExamAppoint.setPackageCode(examService.getPackageCode());
        physicalExamAppoint.setPackageDetail(examService.getPackageDetail());
        physicalExamAppoint.setPhysicalOrderDetailList(getGroups());
        physicalExamAppoint.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());
        physicalExamAppoint.setGroupIdNo(0);
        physicalExamAppoint.setBookingIdNo(selectedBookingTime == null ? null : selectedBookingTime.getBookingIdNo());
        setSchoolInfo(physicalExamAppoint);
    }

    //判断是否填写预约日期，姓名，身份证，手机号码
    @Override
    protected boolean alreadyInputNecessaryData(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
        // Checks run in a fixed order and only the first failing one shows a toast; result turns
        // true only when every check passes.
        boolean result = false;
        if (StringUtil.isNull(tvDate.getText().toString())) {
            Toast.makeText(this, "请选择预约日期！", Toast.LENGTH_SHORT).show();
        } else if (!tvDate.getText().toString().contains("~")) {
            Toast.makeText(this, "请选择预约时间段！", Toast.LENGTH_SHORT).show();
        } else if (physicalExamAppoint.getPersonName() == null) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
        } else if (physicalExamAppoint.getMaritalState() == null) {
            Toast.makeText(this, "请选择婚姻状况！", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNull(physicalExamAppoint.getIdNo())) {
            Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
        } else {
            // IDCardValidate returns a message for an invalid number; a non-empty result is shown
            // and stops the checks.
            String sID = IDCardValidateUtil.IDCardValidate(physicalExamAppoint.getIdNo());
            if (!StringUtil.isNull(sID)) {
                ToastFactory.showToast(this, sID);
            } else if (StringUtil.isNull(physicalExamAppoint.getMobilephone())) {
                Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
            } else if (!MobilePhoneProcessor.isMobilePhone(physicalExamAppoint.getMobilephone())) {
                ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            } else if (PhysicalExamProcessor.isYoungPhysical(examService) && StringUtil.isNull(physicalExamAppoint.getSchool())) {
                ToastFactory.showToast(getActivity(), "请选择学校年级班级");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Opens the member picker with the current person's ids; the result comes back through
     * onActivityResult with REQ_CODE_CHOOSE_PEOPLE.
     */
    private void choosePeople() {
        Intent intent = new Intent(getActivity(), ChooseMemberActivity.class);
        intent.putExtra("memberIdNo", examPerson.getPersonIdNo());
        intent.putExtra("linkmanIdNo", examPerson.getLinkmanIdNo());
        startActivityForResult(intent, REQ_CODE_CHOOSE_PEOPLE);
    }

    private void displayDefaultInfo() {
        displayPeopleInfo();
    }

    private void displayDate(String date) {
        tvDate.setText(date);
    }

    private String getDefaultDate() {
        return getTodayDate();
    }

    private String getTodayDate() {
        return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    private String getSelectedDate(AppointDatePickerDialog.DatePickBean bean) {
        return DateUtil.getFormatDate(bean.getTime().getTime(), "yyyy-MM-dd");
    }

    private void displayPeopleInfo() {
        // Only the phone field is filled from the person.
        etPhoneNo.setText(examPerson.getMobilephone());
    }

    private void setPerson(Person person) {
        this.examPerson = person;
    }

    /**
     * 获取预约起始日的月份跨过一个月后的日期
     */
    private long getEndDate(long startDate) {
        Calendar cal = Calendar.getInstance();
        Date date = new Date(startDate);
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);//跨过一个月
        return cal.getTimeInMillis();
    }

    /**
     * 筛选出当天的预约时间
     */
    private void filterBookingTimeForDay() {
        // With no selected day the slot list keeps its earlier contents.
        if (calendarView.getSelectedDays().isEmpty()) {
            return;
        }
        Calendar selectedDay = calendarView.getSelectedDays().get(0);
        Calendar calendar;
        GroupPhysicalBookingTime physicalBookingTime;
        // Stops at the first server entry on the same day; the list is cleared only when such an
        // entry exists, so a day with no entry leaves the previous slots in place.
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            physicalBookingTime = groupPhysicalBookingTimes.get(i);
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(physicalBookingTime.getDate());
            if (CalendarUtil.isSameDay(selectedDay, calendar)) {
                bookingTimesOfSelectedDay.clear();
                // A matching day with null bookings leaves the list empty, which onDayClick
                // reports as "暂不可约".
                if (physicalBookingTime.getBookings() != null) {
                    bookingTimesOfSelectedDay.addAll(physicalBookingTime.getBookings());
                }
                break;
            }
        }
    }

    private String getShowSelectedMonth(Calendar selectedMonth) {
        // Calendar.MONTH counts from 0, so 1 is added; a month field of 0 is shown as the year
        // followed by "1月".
        return selectedMonth.get(Calendar.YEAR) + "年" + (selectedMonth.get(Calendar.MONTH) + 1) + "月";
    }

    private View getWeekLabel(int dayOfWeek) {
        View view = LayoutInflater.from(this).inflate(R.layout.gv_calendar_week_label, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Week labels and day cells both get a 50dp row height.
        lp.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(lp);
        TextView weekLabel = (TextView) view.findViewById(R.id.week_label);
        // Any value outside SUNDAY to SATURDAY keeps whatever text the layout already holds.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekLabel.setText("周日");
                break;
            case Calendar.MONDAY:
                weekLabel.setText("周一");
                break;
            case Calendar.TUESDAY:
                weekLabel.setText("周二");
                break;
            case Calendar.WEDNESDAY:
                weekLabel.setText("周三");
                break;
            case Calendar.THURSDAY:
                weekLabel.setText("周四");
                break;
            case Calendar.FRIDAY:
                weekLabel.setText("周五");
                break;
            case Calendar.SATURDAY:
                weekLabel.setText("周六");
                break;
            default:
                break;
        }
        return view;
    }

    private View getDayView(Calendar day) {
        View view = LayoutInflater.from(this).inflate(R.layout.gv_calendar_day_avaliable, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        lp.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(lp);
        TextView dayView = (TextView) view.findViewById(R.id.day);
        TextView status = (TextView) view.findViewById(R.id.status);
        View root = view.findViewById(R.id.root);

        dayView.setText(String.valueOf(day.get(Calendar.DATE)));

        Calendar today = Calendar.getInstance();
        // Same reference time as onDayClick: hour set to its minimum while minutes and seconds
        // stay current.
        today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
        // Today is matched on year, month and date only, and is labelled "今天" in orange; other
        // days start as "可约".
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH) && today.get(Calendar.DATE) == day.get(Calendar.DATE)) {
            status.setText("今天");
            status.setTextColor(getResources().getColor(R.color.orange));
            dayView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            status.setText("可约");
            status.setTextColor(getResources().getColor(R.color.blue_3));
            dayView.setTextColor(getResources().getColor(R.color.black_text));
        }
        Calendar calendar;
        // For each selected day that does not match, the background is set to white; the first
        // match sets the blue background and stops. With no selected days the background is left
        // as inflated.
        for (int i = 0; i < calendarView.getSelectedDays().size(); i++) {
            calendar = calendarView.getSelectedDays().get(i);
            if (calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == day.get(Calendar.MONTH) && calendar.get(Calendar.DATE) == day.get(Calendar.DATE)) {
                root.setBackgroundResource(R.drawable.bg_blue_7);
                break;
            }
            root.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Past days hide their status and are struck through in gray.
        if (day.before(today)) {
            status.setVisibility(View.INVISIBLE);
            dayView.setTextColor(getResources().getColor(R.color.gray_text));
            dayView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            dayView.getPaint().setAntiAlias(true);
        }
        // Days without server booking data are also struck through; today keeps its "今天" label
        // visible even then, while other days hide their status.
        if (!appointAvailable(day)) {
            if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH) && today.get(Calendar.DATE) == day.get(Calendar.DATE)) {
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.INVISIBLE);
            }
            dayView.setTextColor(getResources().getColor(R.color.gray_text));
            dayView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            dayView.getPaint().setAntiAlias(true);
        }
        return view;
    }

    /**
     * Compares by calendar day, ignoring time of day; the result is false for every day while
     * groupPhysicalBookingTimes is empty.
     */
    private boolean appointAvailable(Calendar day) {
        Calendar calendar;
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(groupPhysicalBookingTimes.get(i).getDate());
            if (CalendarUtil.isSameDay(day, calendar)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending school and booking-time requests so their callbacks do not run against a
        // destroyed screen; a requester is null if onCreate finished early on bad launch
        // parameters.
        if (schoolRequester != null) {
            schoolRequester.cancelAllRequest();
        }
        if (physicalGroupRequester != null) {
            physicalGroupRequester.cancelAllRequest();
        }
    }
}
