/*
 * Collects a person's details and a time slot for a group physical exam and turns them into an
 * order, on top of the inherited single-person input screen. onCreate checks the launch
 * parameters, then builds the views, listeners and requester, and starts two lookups: the group
 * person, which fills the form, and the group's booking days, which drive which calendar cells are
 * open. Clicking an open future day copies that day's slots into bookingTimesOfSelectedDay, the
 * same list the picker dialog displays. Picking a slot sets selectedBookingTime and writes the
 * date plus its time range into tvDate. inflatePhysicalExamAppoint copies the form, service and
 * slot into the order, and alreadyInputNecessaryData checks them, treating a "~" in tvDate as
 * proof that a slot was picked.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.hk1949.jkhypat.physicalexam.business.process.GroupPhysicalTimeProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupBookingTimeListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetGroupPersonListener;
import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysicalBookingTime;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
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
import java.util.List;

@SuppressWarnings("unchecked")
public class InputPersonInfoActivityGroup extends InputPersonInfoActivity {
    private static final int REQ_CODE_CHOOSE_PEOPLE = 1;

    /**
     * Intent extra holding the group id; a missing extra reads as 0, which makes the launch
     * invalid.
     */
    public static final String KEY_GROUP_ID_NO = "key_group_id_no";

    private CommonTitle mCommonTitle;

    private View layoutSex;
    private View layoutMarryCondition;

    private RelativeLayout rlChooseDate;
    private RelativeLayout rlChooseBirthDate;
    private View appointCalendarLayout;
    private View lastMonthButton;
    private View nextMonthButton;
    private TextView selectedMonth;
    private CalendarView calendarView;
    private TextView tvDate;
    private TextView tvSex;
    private TextView tvBirthDate;
    private TextView tvMarryCondition;
    private RelativeLayout rlChoosePeople;
    private TextView tvPeople;
    private EditText etIdNo;
    private EditText etPhoneNo;
    private TextView tvNext;
    private EditText etMessage;

    /**
     * Spacer that is shown exactly when the calendar layout is hidden, and hidden when it is
     * shown.
     */
    private View viewHeight;
    private ScrollView svPeopleInfo;
    /**
     * Picker over bookingTimesOfSelectedDay; rows are read from that list by position, so the list
     * must not change while the dialog is open.
     */
    private OneColumnPickDialog<GroupPhysicalBookingTime.Booking> chooseAppointTimeDialog;

    private PhysicalGroupRequester physicalGroupRequester;

    /**
     * Null until the group person lookup succeeds.
     */
    private Person examPerson;

    /**
     * 婚姻状况：0或2未婚，1已婚
     */
    private int marriedCondition;
    /**
     * Nonzero whenever the rest of onCreate runs, because getAndVerifyLaunchParams rejects 0.
     */
    private int groupIdNo;

    /**
     * Days the group can book, filled by requestGroupPhysicalTimes; empty until it answers, so
     * until then every calendar day counts as unavailable.
     */
    private List<GroupPhysicalBookingTime> groupPhysicalBookingTimes = new ArrayList<>();
    /**
     * Slots of the single selected calendar day, shared by the day-click handler, the dialog
     * displayer and onPick.
     */
    private List<GroupPhysicalBookingTime.Booking> bookingTimesOfSelectedDay = new ArrayList<>();
    /**
     * Stays null until a slot is picked; the order's date and booking id then become null.
     */
    private GroupPhysicalBookingTime.Booking selectedBookingTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_person_info_group);
        // On failure the setup below is skipped entirely, so physicalGroupRequester stays null and
        // onDestroy has to guard against that.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            // The two requests run independently; either may answer first.
            requestGroupPersonInfo();
            requestGroupPhysicalTimes();
        } else {
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void requestGroupPhysicalTimes() {
        physicalGroupRequester.getGroupPhysicalBookingTimeList(UserManager
                .getInstance().getToken(), examService.getHospitalIdNo(),
                groupIdNo, new OnGetGroupBookingTimeListener() {
                    @Override
                    public void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> groupPhysicalBookingTimes) {
                        // The server list is copied into the field rather than kept, so later
                        // clears of this field never touch the callback's argument.
                        InputPersonInfoActivityGroup.this.groupPhysicalBookingTimes.clear();
                        InputPersonInfoActivityGroup.this.groupPhysicalBookingTimes.addAll(groupPhysicalBookingTimes);
                        // The processor is given the field list itself; its return value is not
                        // read, so it can only act by changing that list.
                        GroupPhysicalTimeProcessor.filterAppointFullDate(InputPersonInfoActivityGroup.this.groupPhysicalBookingTimes);
                        // Resets the selection to today once the new data is in place. getDayView
                        // reads groupPhysicalBookingTimes through appointAvailable, so day cells
                        // only reflect availability when they are built after this point.
                        calendarView.unSelectAllDay();
                        calendarView.selectDay(Calendar.getInstance());
                    }

                    @Override
                    public void onGetGroupBookingTimeFail(Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        boolean jumpValue = super.getAndVerifyLaunchParams();

        // getIntExtra falls back to 0, and 0 is treated as absent.
        groupIdNo = getIntent().getIntExtra(KEY_GROUP_ID_NO, 0);

        return jumpValue && groupIdNo != 0;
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
        etIdNo = (EditText) findViewById(R.id.etIdNo);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        tvNext = (TextView) findViewById(R.id.tv_next);
        etMessage = (EditText) findViewById(R.id.et_message);

        viewHeight = findViewById(R.id.view_height);
        svPeopleInfo = (ScrollView) findViewById(R.id.sv_people_info);

        // Each row shows start and end as HH:mm and the free places; a slot with limit 20 and 15
        // booked shows "(可约数：5)".
        chooseAppointTimeDialog = new OneColumnPickDialog<>(this);
        chooseAppointTimeDialog.setDisplayer(new OneColumnPickDialog.Displayer() {
            @Override
            public CharSequence display(int position) {
                GroupPhysicalBookingTime.Booking booking = bookingTimesOfSelectedDay.get(position);
                return DateUtil.getFormatDate(booking.getBookingStartTime(), "HH:mm") + " ~ "
                        + DateUtil.getFormatDate(booking.getBookingEndTime(), "HH:mm")
                        + " (可约数：" + (booking.getLimitPersonCount() - booking.getCurrentPersonCount()) + ")";
            }
        });
        // The dialog is given the very list object that filterBookingTimeForDay refills, so a
        // refill changes what the dialog shows.
        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
    }

    @Override
    protected void initValue() {
        super.initValue();

        // Calendar months start at 0, so month index 0 is shown as 1月.
        selectedMonth.setText(getShowSelectedMonth(Calendar.getInstance()));

        // initValue runs twice, once from onCreate and again after the person lookup, so the
        // adapter is replaced and today is reselected each time.
        calendarView.setCalendarAdapter(new CalendarView.CalendarAdapter() {
            @Override
            public View getWeekLabelView(int dayOfWeek) {
                return getWeekLabel(dayOfWeek);
            }

            @Override
            public View getDayView(Calendar day) {
                return InputPersonInfoActivityGroup.this.getDayView(day);
            }
        });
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
                InputPersonInfoActivityGroup.this.selectedMonth.setText(getShowSelectedMonth(selectedMonth));
            }

            @Override
            public void onWeekLabelClick(int dayOfWeek) {

            }

            @Override
            public void onDayClick(Calendar clickedDay) {
                // Only the hour is cleared, so the current minutes, seconds and milliseconds
                // remain. At 14:35 the cutoff becomes 00:35 today, and whether today itself passes
                // depends on the time fields CalendarView puts into clickedDay.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY,
                        today.getActualMinimum(Calendar.HOUR_OF_DAY));

                if (appointAvailable(clickedDay) && clickedDay.after(today)) {
                    // Writes the date alone, without "~". The booking is not valid until a slot is
                    // also picked.
                    displayDate(getDate(clickedDay.get(Calendar.YEAR),
                            clickedDay.get(Calendar.MONTH) + 1,
                            clickedDay.get(Calendar.DAY_OF_MONTH)));
                    // Clearing before selecting keeps a single selected day, which
                    // filterBookingTimeForDay and onPick read as index 0.
                    calendarView.unSelectAllDay();
                    calendarView.selectDay(clickedDay);

                    // appointAvailable just found an entry for this day using the same same-day
                    // test, so the filter replaces the list. The list is empty only if that entry
                    // has no bookings or a null list.
                    filterBookingTimeForDay();
                    if (bookingTimesOfSelectedDay.isEmpty()) {
                        Toast.makeText(InputPersonInfoActivityGroup.this, "暂不可约", Toast.LENGTH_SHORT).show();
                    } else {
                        // The same list is passed again after the refill so the dialog shows the
                        // new contents.
                        chooseAppointTimeDialog.setData(bookingTimesOfSelectedDay);
                        chooseAppointTimeDialog.show();
                    }
                } else {
                    Toast.makeText(InputPersonInfoActivityGroup.this, "暂不可约", Toast.LENGTH_SHORT).show();
                }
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
                // The position indexes bookingTimesOfSelectedDay, which is unchanged since the
                // dialog opened.
                selectedBookingTime = bookingTimesOfSelectedDay.get(position);

                Calendar day = null;
                if (!calendarView.getSelectedDays().isEmpty()) {
                    day = calendarView.getSelectedDays().get(0);
                }

                if (day != null) {
                    // Builds text such as "<date> (08:00~09:30)". The "~" is what
                    // alreadyInputNecessaryData checks for a chosen slot.
                    displayDate(getDate(day.get(Calendar.YEAR),
                            day.get(Calendar.MONTH) + 1,
                            day.get(Calendar.DAY_OF_MONTH))
                            + " (" + DateUtil.getFormatDate(selectedBookingTime.getBookingStartTime(), "HH:mm")
                            + "~"
                            + DateUtil.getFormatDate(selectedBookingTime.getBookingEndTime(), "HH:mm")
                            + ")");
                }
                // Closes the calendar the same way chooseDate does and scrolls back to the top of
                // the form.
                appointCalendarLayout.setVisibility(View.GONE);
                viewHeight.setVisibility(View.VISIBLE);
                svPeopleInfo.scrollTo(0, 0);
            }
        });

    }

    @Override
    protected void initRequest() {
        super.initRequest();
        // Created after super.initRequest, before either request method uses it.
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    private void requestGroupPersonInfo() {
        physicalGroupRequester.queryGroupPerson(mUserManager.getToken(), new OnGetGroupPersonListener() {
            @Override
            public void onGetGroupPersonSuccess(Person physicalGroupPerson) {
                examPerson = physicalGroupPerson;
                // Rerunning initValue resets the month title and calendar and reselects today
                // before the person's data is shown.
                initValue();
                // examPerson was set just above, so displayPeopleInfo can read it without a null
                // check.
                displayDefaultInfo();
            }

            @Override
            public void onGetGroupPersonFail(Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when launch parameters failed, because initRequest was never reached.
        if (physicalGroupRequester != null) {
            // Cancels the requests still pending on this requester when the activity is destroyed.
            physicalGroupRequester.cancelAllRequest();
        }
    }

    /**
     * Uses the first selected day and the first booking day that matches it, then stops. The list
     * is cleared only when a match is found, so with no match it keeps the previous day's slots.
     */
    private void filterBookingTimeForDay() {
        if (!calendarView.getSelectedDays().isEmpty()) {
            Calendar selectedDay = calendarView.getSelectedDays().get(0);
            for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
                GroupPhysicalBookingTime groupPhysicalBookingTime = groupPhysicalBookingTimes.get(i);
                Calendar appointDay = Calendar.getInstance();
                appointDay.setTimeInMillis(groupPhysicalBookingTime.getDate());
                if (CalendarUtil.isSameDay(selectedDay, appointDay)) {
                    bookingTimesOfSelectedDay.clear();
                    if (groupPhysicalBookingTime.getBookings() != null) {
                        bookingTimesOfSelectedDay.addAll(groupPhysicalBookingTime.getBookings());
                    }
                    break;
                }
            }
        }
    }

    private String getShowSelectedMonth(Calendar selectedMonth) {
        return selectedMonth.get(Calendar.YEAR) + "年" + (selectedMonth.get(Calendar.MONTH) + 1) + "月";
    }

    private View getWeekLabel(int dayOfWeek) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.gv_calendar_week_label, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Week labels and day cells both get a fixed 50dp height so the rows line up.
        lp.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(lp);
        TextView weekLabel = (TextView) view.findViewById(R.id.week_label);
        // A value outside SUNDAY to SATURDAY leaves whatever text the layout already has.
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
        }
        return view;
    }

    /**
     * Styles are applied in layers: today or "可约", then the selection background, then greying for
     * past days, then greying for days without bookings, so later steps override earlier ones.
     */
    private View getDayView(Calendar day) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.gv_calendar_day_avaliable, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        lp.height = (int) DensityUtil.fromDpToPx(50);
        view.setLayoutParams(lp);
        TextView dayView = (TextView) view.findViewById(R.id.day);
        TextView status = (TextView) view.findViewById(R.id.status);
        View root = view.findViewById(R.id.root);

        dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
            status.setText("今天");
            status.setTextColor(getResources().getColor(R.color.orange));
            dayView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            status.setText("可约");
            status.setTextColor(getResources().getColor(R.color.blue_3));
            dayView.setTextColor(getResources().getColor(R.color.black_text));
        }

        // White is set for each non-matching selected day until a match is found. With no selected
        // days the layout's own background stays.
        for (int i = 0; i < calendarView.getSelectedDays().size(); i++) {
            Calendar selectedDay = calendarView.getSelectedDays().get(i);
            if (selectedDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && selectedDay.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                    && selectedDay.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                root.setBackgroundResource(R.drawable.bg_blue_7);
                break;
            } else {
                root.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        // Compares against today with the hour cleared, as in onDayClick, so it has the same
        // dependence on minutes and seconds.
        if (day.before(today)) {
            status.setVisibility(View.INVISIBLE);
            dayView.setTextColor(getResources().getColor(R.color.gray_text));
            // setFlags replaces every paint flag with strike-through alone, which is why
            // anti-aliasing is turned back on right after.
            dayView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            dayView.getPaint().setAntiAlias(true);
        }

        // A day without bookings hides its status unless it is today, whose "今天" label stays
        // visible. "可约" therefore only shows on days that have bookings.
        if (!appointAvailable(day)) {

            if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == day.get(Calendar.MONTH)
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
     * Linear scan that returns true on the first booking day on the same calendar day as the
     * argument. An empty list gives false.
     */
    private boolean appointAvailable(Calendar day) {
        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            Calendar appointDay = Calendar.getInstance();
            appointDay.setTimeInMillis(groupPhysicalBookingTimes.get(i).getDate());
            if (CalendarUtil.isSameDay(day, appointDay)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dims the whole window to half opacity while the picker is open; the dismiss listener
     * restores full opacity. The object is returned as PopupWindow, so callers cast it back to
     * SexPickerPopWindow.
     */
    private PopupWindow popupWindow() {
        final SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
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

    /**
     * 选择婚姻状况
     */
    private void chooseMarriedConditon() {
        final SexPickerPopWindow mPopWindow = (SexPickerPopWindow) popupWindow();
        // Reuses the two-option sex picker with its labels replaced, so the callback still reports
        // 1 for the first option and 2 for the second.
        mPopWindow.setMaleValue("未婚");
        mPopWindow.setFemaleValue("已婚");
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                // Option 1 (未婚) stores 2 and option 2 (已婚) stores 1, matching the field's coding.
                // Any other value leaves both the field and the text unchanged.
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
        final SexPickerPopWindow mPopWindow = (SexPickerPopWindow) popupWindow();
        // The chosen sex is kept only as the text of tvSex; no field records it.
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                if (sex == 1) {
                    tvSex.setText("男");
                } else if (sex == 2) {
                    tvSex.setText("女");
                }
            }
        });
    }

    private void chooseBirthDate() {
        // Today's yyyy-MM-dd string is passed with the patterns yyyy-MM-dd and yyyyMMdd to produce
        // the picker's starting date.
        String selectDate = DateUtil.getFormatDate(getTodayDate(), "yyyy-MM-dd", "yyyyMMdd");
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(),
                R.style.dialog_warn, selectDate);
        datePickerDialog
                .setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
                    @Override
                    public void onDataChanged(int startTime, int endTime,
                                              int currentTime) {
                        // The int arguments are ignored; the date is read back from the dialog
                        // itself.
                        MyDatePickerDialog.DatePickBean time = datePickerDialog
                                .getCurrentTime();
                        displayBirthDate(getDate(time.year, time.month,
                                time.day));
                    }
                });
        datePickerDialog.show();
    }

    private void displayBirthDate(String date) {
        // The birth date only lives in this text view; inflatePhysicalExamAppoint does not copy it
        // into the order.
        tvBirthDate.setText(date);
    }

    private void chooseDate() {
        // Toggles the calendar and the spacer so that exactly one of them is visible.
        if (appointCalendarLayout.getVisibility() == View.GONE) {
            appointCalendarLayout.setVisibility(View.VISIBLE);
            viewHeight.setVisibility(View.GONE);
        } else {
            appointCalendarLayout.setVisibility(View.GONE);
            viewHeight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void inflatePhysicalExamAppoint(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
        if (examPerson != null) {
            // Only 1 keeps married; the default 0 and the value 2 both become "2".
            examPerson.setMaritalState(marriedCondition == 1 ? "1" : "2");//婚姻状况：参数：2未婚，1已婚
        }

        // Null when no slot has been picked yet.
        physicalExamAppoint.setAppointPhysicalDate(selectedBookingTime == null ? null : selectedBookingTime.getBookingStartTime()); // 预约体检时间毫秒数
        physicalExamAppoint.setPhysicalInfo(examService);
        physicalExamAppoint.setHospitalName(examService.getHospitalBasicInfo().getHospitalName());
        physicalExamAppoint.setHospitalIdNo(examService.getHospitalIdNo());
        physicalExamAppoint.setMessage(etMessage.getText().toString());
        physicalExamAppoint.setPersonIdNo(mUserManager.getPersonId());
        // An empty name is stored as null, which the name check in alreadyInputNecessaryData tests
        // for.
        physicalExamAppoint.setPersonName(tvPeople.getText().toString().equals("") ? null
                : tvPeople.getText().toString());
        physicalExamAppoint.setMobilephone(etPhoneNo.getText().toString());
        physicalExamAppoint.setIdNo(etIdNo.getText().toString());
        // Same mapping as above: marriedCondition 1 gives 1, and 0 or 2 give 2.
        physicalExamAppoint.setMaritalState(marriedCondition == 1 ? 1 : 2);
        physicalExamAppoint
                .setPostage(examService.getHospitalBasicInfo().getPostage());
        physicalExamAppoint.setPricePromote(examService.getPricePromote());
        physicalExamAppoint.setPackageName(examService.getPackageName());
        physicalExamAppoint.setPackageCode(examService.getPackageCode());
        physicalExamAppoint.setPackageDetail(examService.getPackageDetail());
        physicalExamAppoint.setPhysicalOrderDetailList(getGroups());
        physicalExamAppoint.setHospitalCode(examService.getHospitalBasicInfo().getHospitalCode());

        // Together with the group id and booking id below, these are set only on this group path
        // and not from form fields.
        physicalExamAppoint.setOrderScene(3);
        physicalExamAppoint.setGroupIdNo(groupIdNo);
        physicalExamAppoint.setBookingIdNo(selectedBookingTime == null ? null : selectedBookingTime.getBookingIdNo());
    }

    @Override
    protected boolean alreadyInputNecessaryData(@NonNull NewPhysicalExamOrder physicalExamAppoint) {
        // Checks run in a fixed order. The first failure shows its message and falls through to
        // return false; true is returned only when every check passes.
        if (StringUtil.isNull(tvDate.getText().toString())) {
            Toast.makeText(this, "请选择预约日期！", Toast.LENGTH_SHORT).show();
        } else if (!tvDate.getText().toString().contains("~")) {
            Toast.makeText(this, "请选择预约时间段！", Toast.LENGTH_SHORT).show();
        } else if (physicalExamAppoint.getPersonName() == null) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNull(physicalExamAppoint.getIdNo())) {
            Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
        } else {
            // The validator's result is treated as an error message: a non-empty string means the
            // id number was rejected.
            String sID = IDCardValidateUtil.IDCardValidate(physicalExamAppoint.getIdNo());
            if (!StringUtil.isNull(sID)) {
                ToastFactory.showToast(this, sID);
            } else {
                if (physicalExamAppoint.getMaritalState() == null) {
                    Toast.makeText(this, "请选择婚姻状况！", Toast.LENGTH_SHORT).show();
                } else {
                    if (StringUtil.isNull(physicalExamAppoint.getMobilephone())) {
                        Toast.makeText(this, "请填写手机号码！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Runs only after the emptiness check, so the format check never sees an
                        // empty number.
                        if (!MobilePhoneProcessor.isMobilePhone(physicalExamAppoint.getMobilephone())) {
                            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
                        } else {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void displayDefaultInfo() {
        displayPeopleInfo();
    }

    private void displayDate(String displaySubDate) {
        tvDate.setText(displaySubDate);
    }

    private String getDefaultDate() {
        return getTodayDate();
    }

    private String getTodayDate() {
        return DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /**
     * Fills the form from the group person. Empty sex shows 男, empty marital status shows 未婚, and
     * a null birthday shows an empty field; marriedCondition itself is not changed here.
     */
    private void displayPeopleInfo() {
        tvPeople.setText(examPerson.getPersonName());
        tvSex.setText(StringUtil.isNull(examPerson.getSex()) ? "男" : examPerson.getSex());
        // An empty id number is written as "" so the field stays blank.
        etIdNo.setText(StringUtil.isNull(examPerson.getIdNo()) ? "" : examPerson
                .getIdNo());
        etPhoneNo.setText(examPerson.getMobilephone());
        tvMarryCondition.setText(StringUtil.isNull(examPerson.getMaritalStatus()) ? "未婚" : examPerson
                .getMaritalStatus());

        // The birthday is formatted as yyyy-MM-dd, the same pattern the birth date picker's
        // starting value is built from.
        tvBirthDate.setText(examPerson.getBirthday() == null ? "" : DateUtil
                .getFormatDate(examPerson.getBirthday(), "yyyy-MM-dd"));
    }
}
