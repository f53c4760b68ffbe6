/*
 * Lets the user compose a measurement reminder from up to ten HH:mm times and a set of weekdays,
 * then stores it and schedules its alarms. Times come from a time-picker popup and are kept in
 * timeLists, which the list adapter shows and edits in place. Weekdays come from a checkbox popup
 * that writes into the shared measureLists beans, and refreshWeekViews turns them into the cycle
 * label and selectDay. Saving inserts the reminder row first, because its id is the base for each
 * alarm row, which is inserted and scheduled at that time's next occurrence. While either popup is
 * open the window is dimmed to half alpha, and dismissing it restores full alpha.
 */
package com.hk1949.jkhypat.device.remind;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.bean.MeasureRemindBean;
import com.hk1949.jkhypat.bean.MeasureRemindWeekBean;
import com.hk1949.jkhypat.bean.MedicRemindTime;
import com.hk1949.jkhypat.db.MeasureRemindDBManager;
import com.hk1949.jkhypat.device.alarm.MeasureAlarmManager;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.KeyboardPatch;
import com.hk1949.jkhypat.widget.SingleTimePickerPopWindow;
import com.hk1949.jkhypat.widget.SingleTimePickerPopWindow.Callback;
import com.hk1949.jkhypat.widget.SingleTimePickerPopWindow.TimePickBean;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

public class RemindManageActivity extends BaseActivity implements
        OnClickListener {
    JsonRequestProxy rq_save;
    private KeyboardPatch keyboardPatch;
    TextView tvMeasureTime;
    TextView tvTime;
    View layoutTime;
    TextView tvSettingCycle;
    EditText etRemarks;
    /**
     * Last time that was picked, as "HH:mm". The picker opens at this value instead of 08:00.
     */
    private String showTime;
    private ListView timeListView;
    /**
     * Rebuilt with one row view per weekday each time the cycle popup opens.
     */
    private View[] viewWeek;
    /**
     * Weekday numbers of the checked days joined by "|", e.g. "1|3|5". Only refreshWeekViews sets
     * it, when the cycle popup is confirmed.
     */
    private String selectDay = "";
    private String selectTime = "";
    /**
     * Index i corresponds to week value i + 1, so Monday is 1 and Sunday is 7.
     */
    private String[] weeks = new String[] { "周一", "周二", "周三", "周四", "周五", "周六",
            "周日" };
    /**
     * One bean per weekday, in the same order as weeks. The checkbox listeners and
     * refreshWeekViews both read and write these same objects.
     */
    private ArrayList<MeasureRemindWeekBean> measureLists = new ArrayList<MeasureRemindWeekBean>();
    /**
     * Picked times as zero-padded "HH:mm" strings, without duplicates. chooseMeasureTime refuses
     * to add more once there are ten.
     */
    private ArrayList<String> timeLists = new ArrayList<String>();
    TimeAdapter mTimeAdapter = null;
    MeasureRemindBean remindBean;
    /**
     * Read from the "type" intent extra (default 0) and copied into every alarm row that is saved.
     */
    int measureType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_remind_manage);
        initViews();
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加测量提醒");
        timeListView = (ListView) findViewById(R.id.lv_listTime);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvMeasureTime = (TextView) findViewById(R.id.tv_chooseTime);
        tvSettingCycle = (TextView) findViewById(R.id.tv_settingCycle);
        etRemarks = (EditText) findViewById(R.id.et_addRemarks);
        layoutTime = findViewById(R.id.layout_time);
        // Enabled for the remarks field so it keeps working together with the soft keyboard.
        keyboardPatch = new KeyboardPatch(getActivity(), etRemarks);
        keyboardPatch.enable();
        setRightText("保存", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is stored unless doJudge passes. On success the reminder row is written
                // first, then one alarm per time.
                if (doJudge()) {
                    remindBean = new MeasureRemindBean();
                    // Joins the times with commas and drops the trailing comma, e.g.
                    // ["08:00","20:30"] becomes "08:00,20:30".
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < timeLists.size(); i++) {
                        String medicTime = timeLists.get(i);
                        sb.append(medicTime + ",");
                    }
                    if (sb.toString().endsWith(",")) {
                        sb = sb.deleteCharAt(sb.length() - 1);
                    }
                    selectTime = sb.toString();
                    remindBean.setRemindCycle(selectDay);
                    Logger.e("save", " selectTime value " + sb.toString());
                    remindBean.setRemindTime(sb.toString());
                    remindBean.setRemindText(etRemarks.getText().toString());
                    remindBean.setPersonId(mUserManager.getPersonId());

                    // 保存到数据库
                    int remindId = (int) MeasureRemindDBManager.getInstance()
                            .insert(remindBean);
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    MeasureAlarmBean alarm;
                    for (int i = 0; i < timeLists.size(); ++i) {
                        String time = timeLists.get(i);
                        // The calendar is reset to now on each pass, because an earlier pass may
                        // have moved it forward a day.
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.set(Calendar.HOUR_OF_DAY,
                                Integer.parseInt(time.substring(0, 2)));
                        cal.set(Calendar.MINUTE,
                                Integer.parseInt(time.substring(3, 5)));
                        cal.set(Calendar.SECOND, 0);
                        // A time that is already past, or less than a second away, is scheduled
                        // for tomorrow. For example, at 21:00 a time of 08:00 fires at 08:00 the
                        // next day.
                        if (cal.getTimeInMillis() < System.currentTimeMillis()
                                + 1000) {
                            // 今天的时间点已过，推迟到明天
                            cal.add(Calendar.DATE, 1);
                        }
                        alarm = new MeasureAlarmBean();
                        // For example, remindId 7 and i 2 give 72. With at most ten times, i stays
                        // in 0..9, so alarm ids from different reminders do not collide.
                        int alarmId = remindId * 10 + i;
                        alarm.setAlarmId(alarmId);
                        alarm.setAlarmMeasureId(remindId);
                        alarm.setAlarmEnable(1);
                        alarm.setType(measureType);
                        // Only hour and minute are stored in the row. The full date is carried by
                        // the millisecond value passed to saveRemind.
                        alarm.setAlarmTimeStr(format.format(cal.getTime()));
                        Logger.e("setAlarmTimeStr " + format.format(cal.getTime()));
                        MeasureRemindDBManager.getInstance().insert(alarm);
                        MeasureAlarmManager.saveRemind(getActivity(), alarmId,
                                cal.getTimeInMillis());
                    }
                    // Signals the caller that a reminder was added.
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }

        });
        setListenerEvent();
        initData();
    }

    /**
     * Builds the seven weekday beans, all checked by default.
     */
    private void initData() {
        measureLists.clear();
        for (int i = 0; i < weeks.length; i++) {
            MeasureRemindWeekBean measure = new MeasureRemindWeekBean();
            measure.setWeekValue(i + 1);
            measure.setWeekName(weeks[i]);
            measure.setChecked(true);
            measureLists.add(measure);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either popup opens so it does not cover the popup.
        switch (v.getId()) {
            case R.id.layout_time:
                KeyBoardUtil.hideKeyBoard(getActivity(), etRemarks);
                chooseMeasureTime();
                break;
            case R.id.tv_settingCycle:
                KeyBoardUtil.hideKeyBoard(getActivity(), etRemarks);
                chooseCycle(tvSettingCycle);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the visible label and selectDay from the checked beans. For example, Monday and
     * Wednesday give "周一、周三" and "1|3", and no checked day gives two empty strings.
     */
    private void refreshWeekViews() {
        StringBuffer buffer = new StringBuffer();
        StringBuffer buffer1 = new StringBuffer();
        for (int i = 0; i < measureLists.size(); i++) {
            MeasureRemindWeekBean bean = measureLists
                    .get(i);
            if (bean.isChecked()) {
                buffer.append(bean.getWeekName() + "、");
                buffer1.append(bean.getWeekValue() + "|");
            }
        }
        if (buffer.toString().endsWith("、")) {
            buffer = buffer.deleteCharAt(buffer.length() - 1);
        }
        if (buffer1.toString().endsWith("|")) {
            buffer1 = buffer1.deleteCharAt(buffer1.length() - 1);
        }
        tvSettingCycle.setText(buffer.toString());
        selectDay = buffer1.toString();
        Logger.e("refreshWeekViews", " selectDay value " + selectDay);
    }

    private void setListenerEvent() {
        layoutTime.setOnClickListener(this);
        tvSettingCycle.setOnClickListener(this);
    }

    private void chooseMeasureTime() {
        // Caps the list at ten times before the picker opens.
        if (timeLists != null && timeLists.size() >= 10) {
            ToastFactory.showToast(getActivity(), "时间段总数不能超过10个");
            return;
        }
        final MedicRemindTime time = new MedicRemindTime();
        int hour = 8;
        // A fresh MedicRemindTime that reports -1 for hour or minute falls back to 08:00.
        if (time.getHour() == -1 || time.getMins() == -1) {
            time.setHour(8);
            time.setMins(0);
        }
        // showTime, when set, overrides the default so the picker starts at the last chosen time.
        if (!StringUtil.isEmpty(showTime)) {
            String hourTime = showTime.substring(0, 2);
            time.setHour(Integer.parseInt(hourTime));
            time.setMins(Integer.parseInt(showTime.substring(3, 5)));
        }
        if (time.getHour() != -1) {
            hour = time.getHour();
        }

        final SingleTimePickerPopWindow popWindow = new SingleTimePickerPopWindow(
                getActivity(), hour, time.getMins() == -1 ? 0 : time.getMins());
        // Dims the activity while the picker is shown. The dismiss listener and both callbacks put
        // alpha back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popWindow.showAtLocation(tvMeasureTime, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popWindow.setCallBack(new Callback() {

            @Override
            public void yes() {
                TimePickBean bean = popWindow.getCurrentTime();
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
                // When no time has been shown yet, the placeholder view is made visible again in
                // place of tvTime.
                if (StringUtil.isEmpty(tvTime.getText().toString())) {
                    tvTime.setVisibility(View.GONE);
                    tvMeasureTime.setVisibility(View.VISIBLE);
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popWindow.dismiss();
            }
        });
    }

    /**
     * A new adapter is created and attached on every call, so the list reflects timeLists in full.
     */
    private void initTimeList() {
        Logger.e("coming timeLists", " timeLists size value " + timeLists.size());
        mTimeAdapter = new TimeAdapter(getActivity(), timeLists);
        timeListView.setAdapter(mTimeAdapter);
    }

    /**
     * Formats the time with zero padding, e.g. hour 7 and minute 5 give "07:05". It adds the time
     * to timeLists unless it is already there, then refreshes the list and remembers it in
     * showTime.
     */
    private void updateTime(MedicRemindTime time) {
        if (time.getHour() != -1 && time.getMins() != -1) {
            tvTime.setText((time.getHour() < 10 ? ("0" + time.getHour())
                    : time.getHour())
                    + ":"
                    + (time.getMins() < 10 ? "0" + time.getMins() : time
                    .getMins()));
        } else {
            tvTime.setText("");
        }

        // A duplicate only triggers a toast, and the list is redisplayed without change.
        if (!timeLists.isEmpty()) {
            boolean findSame = false;
            for (String medicTime : timeLists) {
                Logger.e("forEach", " tvTime " + tvTime.getText().toString() + " medicTime " + medicTime);
                if (medicTime.equals(tvTime.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "您已添加了该时间的测量提醒");
                    findSame = true;
                    break;
                }
            }
            if( !findSame ) {
                timeLists.add(tvTime.getText().toString());
            }
        } else {
            timeLists.add(tvTime.getText().toString());
            Logger.e("timeLists", " timeLists size value " + timeLists.size());
        }
        initTimeList();
        showTime = tvTime.getText().toString();
    }

    /**
     * Inflates the weekday popup, shows it, and then fills in its rows and buttons.
     */
    private void chooseCycle(View view) {
        View content = getLayoutInflater().inflate(
                R.layout.pop_medicine_remind, null);
        initPopWin(initPopupWin(content, view), content);
    }

    /**
     * The checks run in this order: at least one time, a non-empty cycle label, then remarks of at
     * most 80 characters. Only when all three pass does it return true.
     */
    private boolean doJudge() {
        if (timeLists.isEmpty()) {
            ToastFactory.showToast(getActivity(), "请添加测量时间");
            return false;
        }
        if (timeLists.size() > 10) {
            ToastFactory.showToast(getActivity(),"您已超过可输入测量时间的上限");
        }
        if (StringUtil.isNull(tvSettingCycle.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请设置周期");
        } else if (etRemarks.getText().toString().length() > 80) {
            ToastFactory.showToast(getActivity(), "请输入小于80的测量备注信息");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Reads the outer timeLists directly, so deletions made here are the same ones the save
     * handler sees.
     */
    private class TimeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public TimeAdapter(Context mContext, ArrayList<String> measure) {
            mInflater = LayoutInflater.from(mContext);
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder mViewHolder = null;
            // Row views are recycled through a ViewHolder stored in the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medic_add_exist_item,
                        null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final String time = (String) getItem(position);
            mViewHolder.tvMedicName.setText(time);
            mViewHolder.tvMedicNum.setVisibility(View.GONE);
            // The listener is set again on every bind, so the captured position always matches the
            // row being shown. Deleting removes that entry and refreshes the list.
            mViewHolder.tvDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeLists.remove(position);
                    mTimeAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvMedicName;
            private TextView tvMedicNum;
            private TextView tvDelete;

            private void initView(View v) {
                tvMedicName = (TextView) v.findViewById(R.id.tv_medic_name);
                tvMedicNum = (TextView) v.findViewById(R.id.tv_medic_num);
                tvDelete = (TextView) v.findViewById(R.id.tv_delete);
            }
        }
    }

    /**
     * Builds one checkbox row per weekday from measureLists. Checkbox changes go into the beans
     * immediately, but only the confirm button calls refreshWeekViews to update the label and
     * selectDay.
     */
    private void initPopWin(final PopupWindow mPopupWindow, View v) {
        viewWeek = new View[weeks.length];
        LinearLayout layoutView = (LinearLayout) v
                .findViewById(R.id.layout_view);
        Button btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) v.findViewById(R.id.btn_yes);

        for (int i = 0; i < viewWeek.length; i++) {
            View viewItem = getActivity().getLayoutInflater().inflate(
                    R.layout.pop_medicine_remind_item, null);
            viewWeek[i] = viewItem;
            final CheckBox cb = (CheckBox) viewWeek[i].findViewById(R.id.cb);
            TextView tvName = (TextView) viewWeek[i].findViewById(R.id.tv);
            final MeasureRemindWeekBean measure = measureLists.get(i);
            cb.setChecked(measure.isChecked());
            tvName.setText(measure.getWeekName());
            layoutView.addView(viewItem);
            // The cast is valid because addView on a LinearLayout gives the child
            // LinearLayout.LayoutParams. A weight of 1 spreads the seven rows evenly.
            LayoutParams params = (LayoutParams) viewItem.getLayoutParams();
            params.weight = 1f;
            params.gravity = Gravity.CENTER_VERTICAL;
            viewItem.setLayoutParams(params);
            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    measure.setChecked(isChecked);
                }
            });
        }

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWeekViews();
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Creates the weekday popup at full width and a quarter of the screen height, e.g. 480 px on a
     * 1920 px tall screen. It dims the window, shows the popup at the bottom of v, and returns it.
     */
    private PopupWindow initPopupWin(View content, View v) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final PopupWindow mPopupWindow = new PopupWindow(content,
                LayoutParams.MATCH_PARENT, dm.heightPixels / 4, false);
        mPopupWindow.setContentView(content);
        final WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable, together with outside-touchable and focusable, lets a touch
        // outside the popup dismiss it. That in turn runs the listener that restores alpha.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        return mPopupWindow;
    }

    /**
     * Orders reminders by their remindTime strings in descending order, so "20:00,21:00" comes
     * before "08:00".
     */
    public class MeasureRemindComparator implements
            Comparator<MeasureRemindBean> {

        @Override
        public int compare(MeasureRemindBean lhs, MeasureRemindBean rhs) {
            return (rhs.getRemindTime()).compareTo(lhs.getRemindTime());
        }
    }
}
