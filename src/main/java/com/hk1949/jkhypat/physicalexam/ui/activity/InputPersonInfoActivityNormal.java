/*
 * Collects the examinee's details for an ordinary physical-exam booking and lets the user pick a
 * bookable day and time slot from a calendar. onCreate runs initView, initValue, initEvent and
 * initRequest in that order, then fetches the hospital's bookable days. That response fills
 * groupPhysicalBookingTimes, which drives how each calendar cell is drawn and which clicks are
 * accepted. A day click copies that day's slots into bookingTimesOfSelectedDay for the slot
 * dialog, and picking a slot sets selectedBookingTime. The overridden inflatePhysicalExamAppoint
 * and alreadyInputNecessaryData then read this state and the form fields to fill in and check a
 * NewPhysicalExamOrder.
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
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.physicalexam.ui.dialog.AppointDatePickerDialog;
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
 * Description: 普通预约 填写人员信息 界面
 */
public class InputPersonInfoActivityNormal extends InputPersonInfoActivity {
    /**
     * Request code for the member chooser; onActivityResult only handles results that carry this
     * code.
     */
    private static final int REQ_CODE_CHOOSE_PEOPLE = 1;

    private CommonTitle mCommonTitle;
    private RelativeLayout rlChooseBirthDate;
    private TextView tvBirthDate;
    private View layoutSex;
    private View layoutMarryCondition;

    private RelativeLayout rlChooseDate;
    private TextView tvDate;
    private TextView tvSex;
    private TextView tvMarryCondition;
    private RelativeLayout rlChoosePeople;
    private TextView tvPeople;
    private EditText etIdNo;
    private EditText etPhoneNo;
    private TextView tvNext;
    private EditText etMessage;
    private View viewHeight;
    private ScrollView svPeopleInfo;
    private PhysicalGroupRequester physicalGroupRequester;
    /**
     * Starts as the parent's default person and is replaced by the member returned from the
     * chooser; displayPeopleInfo fills the form from it and inflatePhysicalExamAppoint writes the
     * marital state onto it.
     */
    private Person examPerson;
    /**
     * 体检日历区控件
     **/
    private View appointCalendarLayout;
    private View lastMonthButton;
    private View nextMonthButton;
    private TextView selectedMonth;
    private CalendarView calendarView;

    /** 已经选中的体检套餐预约时间 **/
    private GroupPhysicalBookingTime.Booking selectedBookingTime;
    /** 体检团队年检预约时间 请求返回信息 **/
    private List<GroupPhysicalBookingTime> groupPhysicalBookingTimes = new ArrayList<GroupPhysicalBookingTime>();
    /** 点击指定日期后应该显示的【可预约的时间段】 **/
    private List<GroupPhysicalBookingTime.Booking> bookingTimesOfSelectedDay = new ArrayList<GroupPhysicalBookingTime.Booking>();
    /** 1表示已婚 2表示未婚 **/
    private int marriedCondition;
    /**
     * Shows the bookingTimesOfSelectedDay list, and its displayer indexes that same list, so a
     * picked position always refers to the slot shown at that row.
     */
    private OneColumnPickDialog<GroupPhysicalBookingTime.Booking> chooseAppointTimeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_person_info_normal);
        // If the launch parameters fail the check, nothing is initialised: the user sees a toast
        // and the activity finishes.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            // initRequest has to run before requestGroupPhysicalTimes because it creates
            // physicalGroupRequester, which that method calls directly.
            initRequest();
            // 请求体检团队预约时间
            requestGroupPhysicalTimes();
        } else {
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed chooser result leaves the current person unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CHOOSE_PEOPLE) {
                // getPerson comes from the parent class and reads the chosen member from the
                // result intent; the form fields are then rewritten from it.
                setPerson(getPerson(data));
                displayPeopleInfo();
            }
        }
    }

    @Override
    protected void initView() {
        mCommonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutSex = findViewById(R.id.layout_sex);
        layoutMarryCondition = findViewById(R.id.layout_marry_condition);
        rlChooseBirthDate = (RelativeLayout) findViewById(R.id.rl_birth);
        tvBirthDate = (TextView) findViewById(R.id.tvBirthDate); ;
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
        etIdNo = (EditText) findViewById(R.id.etIdNo);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        tvNext = (TextView) findViewById(R.id.tv_next);
        etMessage = (EditText) findViewById(R.id.et_message);
        viewHeight = findViewById(R.id.view_height);
        svPeopleInfo = (ScrollView) findViewById(R.id.sv_people_info);

        // The dialog is created here so that initEvent, which runs later, can attach its pick
        // listener.
        chooseAppointTimeDialog = new OneColumnPickDialog<GroupPhysicalBookingTime.Booking>(this);
        chooseAppointTimeDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                // Each row shows the slot's start and end times plus the remaining places, which
                // is the limit minus the current count. For example, a 09:00–10:00 slot with limit
                // 20 and 5 booked shows "09:00 ~ 10:00 (可约数：15)".
                GroupPhysicalBookingTime.Booking booking = bookingTimesOfSelectedDay.get(position);
                return DateUtil.getFormatDate(booking.getBookingStartTime(), "HH:mm") + " ~ " +
                        DateUtil.getFormatDate(booking.getBookingEndTime(), "HH:mm") + " (可约数：" +
                        (booking.getLimitPersonCount() - booking.getCurrentPersonCount()) + ")";
            }
        });
        // The list instance itself is passed, so the later clear and addAll calls in
        // filterBookingTimeForDay change what the dialog shows.
        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
    }

    @Override
    protected void initValue() {
        super.initValue();
        // 设置默认的示例者
        // 设置示例者值
        setPerson(getDefaultPerson());
        displayDefaultInfo();
        // 初始化日历
        selectedMonth.setText(getShowSelectedMonth(Calendar.getInstance()));
        // Every cell the calendar draws comes from getWeekLabel and getDayView in this activity,
        // so day availability is always judged against the current groupPhysicalBookingTimes.
        calendarView.setCalendarAdapter(new CalendarView.CalendarAdapter() {

            @Override
            public View getWeekLabelView(int dayOfWeek) {
                return getWeekLabel(dayOfWeek);
            }

            @Override
            public View getDayView(Calendar day) {
                return InputPersonInfoActivityNormal.this.getDayView(day);
            }

        });
        // groupPhysicalBookingTimes is still empty at this point, so appointAvailable is false for
        // every day. Any cell drawn before the response arrives is shown as not bookable.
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
        rlChoosePeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePeople();
            }
        });
        // 选择预约日期
        rlChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onWeekLabelClick(int dayOfWeek) {

            }

            @Override
            public void onDayClick(Calendar clickedDay) {
                Calendar today = Calendar.getInstance();
                // Only the hour is reset to its minimum; the minutes and seconds of the current
                // time are kept. A clicked day is accepted only if it is in the fetched list and
                // is also after this moment.
                today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
                if (appointAvailable(clickedDay) && clickedDay.after(today)) {
                    // Calendar.MONTH is zero-based, so 1 is added before the parent's getDate
                    // formats the date. The text has no "~" yet, so validation still asks for a
                    // time slot.
                    displayDate(getDate(clickedDay.get(Calendar.YEAR), clickedDay.get(Calendar.MONTH) + 1, clickedDay.get(Calendar.DAY_OF_MONTH)));
                    // Clearing before selecting keeps exactly one day selected, so
                    // getSelectedDays().get(0) in filterBookingTimeForDay and onPick is the
                    // clicked day.
                    calendarView.unSelectAllDay();
                    calendarView.selectDay(clickedDay);
                    // appointAvailable has already found a same-day entry, so this call always
                    // replaces bookingTimesOfSelectedDay with that entry's bookings.
                    filterBookingTimeForDay();
                    // The list is empty when the matching day's bookings are null or empty; the
                    // user gets the same "暂不可约" toast as for an unavailable day.
                    if (bookingTimesOfSelectedDay.isEmpty()) {
                        Toast.makeText(InputPersonInfoActivityNormal.this, "暂不可约", Toast.LENGTH_SHORT).show();
                    } else {
                        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
                        chooseAppointTimeDialog.show();
                    }
                } else {
                    Toast.makeText(InputPersonInfoActivityNormal.this, "暂不可约", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMonthSelected(Calendar selectedMonth) {
                // Keeps the month header in step when the calendar moves to another month, for
                // example after the last/next buttons.
                InputPersonInfoActivityNormal.this.selectedMonth.setText(getShowSelectedMonth(selectedMonth));
            }

        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPay();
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
                // The position refers to bookingTimesOfSelectedDay, which is the same list the
                // displayer rendered.
                selectedBookingTime = bookingTimesOfSelectedDay.get(position);
                Calendar calendar = calendarView.getSelectedDays().isEmpty() ? null : calendarView.getSelectedDays().get(0);
                if (calendar != null) {
                    // Appends the slot as "(HH:mm~HH:mm)". alreadyInputNecessaryData treats the
                    // "~" in tvDate as proof that a slot was chosen.
                    displayDate(getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) + " (" +
                            DateUtil.getFormatDate(selectedBookingTime.getBookingStartTime(), "HH:mm") + "~" +
                            DateUtil.getFormatDate(selectedBookingTime.getBookingEndTime(), "HH:mm") + ")");
                }
                // After a slot is picked the calendar is collapsed, the spacer is restored and the
                // form scrolls back to the top.
                appointCalendarLayout.setVisibility(View.GONE);
                viewHeight.setVisibility(View.VISIBLE);
                svPeopleInfo.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void initRequest() {
        super.initRequest();
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    /**
     * Dims the whole window to alpha 0.5 and shows the picker at the bottom of layout_root; the
     * dismiss listener sets alpha back to 1. The popup is returned so the caller can cast it and
     * set its title, labels and callback.
     */
    private PopupWindow popupWindow() {
        final SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());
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

    /** 婚姻状况选择 **/
    private void chooseMarriedConditon() {
        // The cast holds because popupWindow always builds a SexPickerPopWindow.
        SexPickerPopWindow mPopWindow = (SexPickerPopWindow) popupWindow();
        mPopWindow.setPopupTitle("请选择婚姻状况");
        // The sex picker is reused here: its "male" option is labelled 未婚 and reports 1, and its
        // "female" option is labelled 已婚 and reports 2.
        mPopWindow.setMaleValue("未婚");
        mPopWindow.setFemaleValue("已婚");
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                // The picker values are mapped to the field's own codes: picker 1 (未婚) becomes 2
                // and picker 2 (已婚) becomes 1. Any other value changes nothing, so the field stays
                // 0 until a choice is made.
                if (sex == 1 ) {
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
                // Only the displayed text changes; no field stores the chosen sex.
                if (sex == 1) {
                    tvSex.setText("男");
                } else if (sex == 2) {
                    tvSex.setText("女");
                }
            }
        });
    }

    private void chooseBirthDate() {
        // Today's date from getTodayDate, passed through DateUtil with the two patterns, is the
        // picker's starting value.
        final String selectDate = DateUtil.getFormatDate(getTodayDate(), "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, selectDate);
        datePickerDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index1, int index2, int index3) {
                MyDatePickerDialog.DatePickBean bean = datePickerDialog.getCurrentTime();
                displayBirthDate(getDate(bean.year, bean.month, bean.day));
            }
        });
        datePickerDialog.show();
    }

    private void displayBirthDate(String date) {
        tvBirthDate.setText(date);
    }

    private void chooseDate() {
        // Each click toggles the calendar, and the spacer view always takes the opposite
        // visibility.
        if (appointCalendarLayout.getVisibility() == View.GONE) {
            appointCalendarLayout.setVisibility(View.VISIBLE);
            viewHeight.setVisibility(View.GONE);
        } else {
            appointCalendarLayout.setVisibility(View.GONE);
            viewHeight.setVisibility(View.VISIBLE);
        }
    }

    /** 请求体检团队预约的时间 **/
    private void requestGroupPhysicalTimes() {
        // 0 is sent as the group id, the same value inflatePhysicalExamAppoint writes into the
        // order.
        int groupIdNo = 0;
        physicalGroupRequester.getGroupPhysicalBookingTimeList(UserManager.getInstance().getToken(), examService.getHospitalIdNo(), groupIdNo, new OnGetGroupBookingTimeListener() {

            @Override
            public void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> groupPhysicalBookingTimes) {
                // The received list is copied into the field, not stored as a reference, and
                // GroupPhysicalTimeProcessor.filterAppointFullDate is then applied to that copy.
                // appointAvailable and filterBookingTimeForDay both read the result.
                InputPersonInfoActivityNormal.this.groupPhysicalBookingTimes.clear();
                InputPersonInfoActivityNormal.this.groupPhysicalBookingTimes.addAll(groupPhysicalBookingTimes);
                GroupPhysicalTimeProcessor.filterAppointFullDate(InputPersonInfoActivityNormal.this.groupPhysicalBookingTimes);
                // The selection is reset to today after the bookable days have been loaded.
                calendarView.unSelectAllDay();
                calendarView.selectDay(Calendar.getInstance());
            }

            @Override
            public void onGetGroupBookingTimeFail(Exception exception) {

            }

        });
    }

    @Override
    protected void inflatePhysicalExamAppoint(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
        examPerson.setMaritalState(marriedCondition == 0 ? "2" : String.valueOf(marriedCondition));
        // The appointment time is the picked slot's start time, or null when no slot has been
        // picked.
        physicalExamAppoint.setAppointPhysicalDate(selectedBookingTime == null ? null : Long.valueOf(selectedBookingTime.getBookingStartTime()));
        physicalExamAppoint.setPhysicalInfo(examService);
        physicalExamAppoint.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
        physicalExamAppoint.setHospitalIdNo(examService.getHospitalIdNo());
        physicalExamAppoint.setMessage(etMessage.getText().toString());
        physicalExamAppoint.setPersonIdNo(mUserManager.getPersonId());
        // An empty name text becomes null, and alreadyInputNecessaryData reports that case as
        // "请输入姓名！".
        physicalExamAppoint.setPersonName(tvPeople.getText().toString().equals("") ? null : tvPeople.getText().toString());
        physicalExamAppoint.setMobilephone(etPhoneNo.getText().toString());
        physicalExamAppoint.setIdNo(etIdNo.getText().toString());
        physicalExamAppoint.setMaritalState(marriedCondition == 0 ? 2 : marriedCondition);// 2表示未婚，1表示已婚
        physicalExamAppoint.setPostage(examService.getHospitalBasicInfo().getPostage());
        physicalExamAppoint.setPricePromote(examService.getPricePromote());
        physicalExamAppoint.setPackageName(examService.getPackageName());
        physicalExamAppoint.setPackageCode(examService.getPackageCode());
        physicalExamAppoint.setPackageDetail(examService.getPackageDetail());
        physicalExamAppoint.setPhysicalOrderDetailList(getGroups());
        physicalExamAppoint.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());
        physicalExamAppoint.setGroupIdNo(0);
        // The booking id is null when no slot was picked, matching the null appointment date
        // above.
        physicalExamAppoint.setBookingIdNo(selectedBookingTime != null ? Integer.valueOf(selectedBookingTime.getBookingIdNo()) : null);
    }

    @Override
    protected boolean alreadyInputNecessaryData(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
        // The checks run in a fixed order, and only the first failure is shown before false is
        // returned. For example, if a day was clicked but no slot was picked, tvDate has no "~"
        // and the user sees "请选择预约时间段！". The result is true only when every check passes.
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
            // IDCardValidate returns an error message, and an empty or null result means the ID
            // number was accepted. The phone checks run only after the ID passes.
            String idCardError = IDCardValidateUtil.IDCardValidate(physicalExamAppoint.getIdNo());
            if (!StringUtil.isNull(idCardError)) {
                ToastFactory.showToast(this, idCardError);
            } else if (StringUtil.isNull(physicalExamAppoint.getMobilephone())) {
                Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
            } else if (!MobilePhoneProcessor.isMobilePhone(physicalExamAppoint.getMobilephone())) {
                ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 选择体检成员
     */
    private void choosePeople() {
        Intent intent = new Intent(getActivity(), ChooseMemberActivity.class);
        // The current person's member and linkman ids are passed to the chooser as extras.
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
        // Only name, sex, ID number and phone are filled in from the person; the birth date and
        // marital status fields are left as they are.
        tvPeople.setText(examPerson.getPersonName());
        tvSex.setText(examPerson.getSex());
        etIdNo.setText(examPerson.getIdNo());
        etPhoneNo.setText(examPerson.getMobilephone());
    }

    private void setPerson(Person person) {
        this.examPerson = person;
    }

    private long getEndDate(long startDate) {
        Calendar cal = Calendar.getInstance();// 使用日历类
        Date date = new Date(startDate);
        cal.setTime(date);
        cal.add(Calendar.MONTH, 1);
        return cal.getTimeInMillis();
    }


    /**
     * Uses the first fetched entry that falls on the selected day, replacing
     * bookingTimesOfSelectedDay with its bookings, and stops there. If nothing is selected or no
     * entry matches, the list keeps its previous contents.
     */
    private void filterBookingTimeForDay() {
        if (!calendarView.getSelectedDays().isEmpty()) {
            Calendar selectedDay = calendarView.getSelectedDays().get(0);
            for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
                GroupPhysicalBookingTime physicalBookingTime = groupPhysicalBookingTimes.get(i);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(physicalBookingTime.getDate());
                if (CalendarUtil.isSameDay(selectedDay, calendar)) {
                    bookingTimesOfSelectedDay.clear();
                    if (physicalBookingTime.getBookings() != null) {
                        bookingTimesOfSelectedDay.addAll(physicalBookingTime.getBookings());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Calendar.MONTH is zero-based, so a calendar set to the first month of a year shows that year
     * followed by "1月".
     */
    private String getShowSelectedMonth(Calendar selectedMonth) {
        return selectedMonth.get(Calendar.YEAR) + "年" + (selectedMonth.get(Calendar.MONTH) + 1) + "月";
    }

    /**
     * Builds a 50dp-high weekday header cell. Calendar.SUNDAY to SATURDAY map to 周日 to 周六, and any
     * other value leaves the inflated label text unchanged.
     */
    private View getWeekLabel(int dayOfWeek) {
        View view = LayoutInflater.from(this).inflate(R.layout.gv_calendar_week_label, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        lp.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(lp);
        TextView weekLabel = (TextView) view.findViewById(R.id.week_label);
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

    /**
     * Builds one 50dp-high day cell. Today is drawn in orange with "今天" and other days get "可约". A
     * selected day gets the blue background, and past or unbookable days are greyed out with a
     * strike-through.
     */
    private View getDayView(Calendar day) {
        View view = LayoutInflater.from(this).inflate(R.layout.gv_calendar_day_avaliable, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        lp.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(lp);
        TextView dayView = (TextView) view.findViewById(R.id.day);
        TextView status = (TextView) view.findViewById(R.id.status);
        View root = view.findViewById(R.id.root);

        dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));

        Calendar today = Calendar.getInstance();
        // As in onDayClick, only the hour is reset, so the before() check below compares against
        // the current minutes and seconds of today.
        today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));

        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
            status.setText("今天");
            status.setTextColor(getResources().getColor(R.color.orange));
            dayView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            status.setText("可约");
            status.setTextColor(getResources().getColor(R.color.blue_3));
            dayView.setTextColor(getResources().getColor(R.color.black_text));
        }

        // The blue background is set on the first selected day that matches and the loop stops
        // there. White is set only on loop passes that do not match, so with no selected days
        // neither background is applied.
        for (int i = 0; i < calendarView.getSelectedDays().size(); i++) {
            Calendar calendar = calendarView.getSelectedDays().get(i);
            if (calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                    && calendar.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                root.setBackgroundResource(R.drawable.bg_blue_7);
                break;
            } else {
                root.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        // Past days hide their status text and are drawn grey with a strike-through.
        if (day.before(today)) {
            status.setVisibility(View.INVISIBLE);
            dayView.setTextColor(getResources().getColor(R.color.gray_text));
            dayView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            dayView.getPaint().setAntiAlias(true);
        }

        // An unbookable day is greyed out and struck through even if it is today. Today still
        // shows its "今天" label, while every other unbookable day hides its status text.
        if (!appointAvailable(day)) {
            if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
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
     * Scans groupPhysicalBookingTimes in order and returns true at the first entry that falls on
     * the same day. An empty list gives false for every day.
     */
    private boolean appointAvailable(Calendar day) {
        boolean result = false;

        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(groupPhysicalBookingTimes.get(i).getDate());
            if (CalendarUtil.isSameDay(day, calendar)) {
                result = true;
                break;
            }

        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers launches that failed the parameter check, where initRequest never
        // ran and no requester exists.
        if (physicalGroupRequester != null) {
            physicalGroupRequester.cancelAllRequest();
        }
    }
}
