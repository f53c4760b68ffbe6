/*
 * Shows a dialog with three wheels for picking a month, a day of that month and a week number,
 * then reports the picks to a listener. The constructor reads the month and day from a start-time
 * string, then inflates the layout, widens the window and builds the wheels, in that order.
 * Whenever any wheel stops scrolling, the day wheel is rebuilt for the month then selected, so its
 * range follows the month. Confirm dismisses and passes the three zero-based wheel indices to the
 * listener, and cancel only dismisses. getCurrentTime reads the month and day wheels into a
 * DatePickBean.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.OnWheelScrollListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.fentero.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MyWeekPickerDialog extends Dialog implements View.OnClickListener {

    private WheelView monthView;
    private WheelView dayView;
    private WheelView weekDayView;
    Button btn_cancel;
    Button btn_yes;
    private LayoutInflater mInflater;
    private OnDataChangedListener mOnDataChangedListener;
    private Context mContext;
    private View view;
    /**
     * Today's month, 1–12; it is used only to size the week wheel.
     */
    private int curMonth;
    /**
     * Today's year, set in initWheel before the first getDay call. getDay's February leap check
     * and the week count both use it, not any year in startTime.
     */
    private int curYear;

    int before = 100;
    int after = 100;
    private Date date;
    boolean dayMode;
    String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    boolean isChooseEndTime;
    // 开始时间
    private String startTime;
    // 开始时间拆分后的各部分（下标1为月，下标2为日）
    private int[] timeInt;

    /**
     * startTime needs at least eight characters with digits at positions 4–7, or setStartTime
     * throws. setStartTime must run before initViews, because initWheel positions the month and
     * day wheels from timeInt.
     */
    public MyWeekPickerDialog(Context context, int theme, String startTime) {
        super(context, theme);
        mContext = context;
        this.startTime = startTime;

        setStartTime();
        initViews();
    }

    private void setStartTime() {
        timeInt = new int[6];
        // Characters 4–5 give the month and 6–7 the day. A shorter string throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException. Only slots 1
        // and 2 are filled; the rest stay 0.
        timeInt[1] = Integer.valueOf(startTime.substring(4, 6));
        timeInt[2] = Integer.valueOf(startTime.substring(6, 8));
    }

    private void initViews() {
        mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.dialog_wheel_week_picker, null);
        monthView = (WheelView) view.findViewById(R.id.month);
        dayView = (WheelView) view.findViewById(R.id.day);
        weekDayView = (WheelView) view.findViewById(R.id.weekDay);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        publicDisplay();
        initWheel();
    }

    private void publicDisplay() {
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();// 获取对话框当前的参数值
        // On a screen 1080 pixels wide this gives 972 pixels. The height keeps its current value.
        p.width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度的0.9
        getWindow().setAttributes(p);
    }

    @SuppressWarnings("unused")
    private void initWheel() {
        Calendar calendar = Calendar.getInstance();
        Logger.e("calendar", " calendar year value " + calendar.get(Calendar.YEAR));

        // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 range that getDay and
        // getWeekCount expect.
        curMonth = calendar.get(Calendar.MONTH) + 1;
        curYear = calendar.get(Calendar.YEAR);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(mContext, 1, 12, 1, "%02d");
        monthAdapter.setLabel("月");
        monthView.setViewAdapter(monthAdapter);
        monthView.setCyclic(true);
        monthView.addScrollingListener(scrollListener);


        // The initial day range follows the start month; it is rebuilt after
        // any wheel stops scrolling.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(mContext,
                1, getDay(timeInt[1]), 1,
                "%02d");
        dayAdapter.setLabel("日");
        dayView.setViewAdapter(dayAdapter);
        dayView.setCyclic(true);
        dayView.addScrollingListener(scrollListener);

        // The week range is fixed here from today's year and month. It is not rebuilt when the
        // month wheel moves, and this wheel does not wrap.
        NumericWheelAdapter2 weekDayAdapter = new NumericWheelAdapter2(mContext,
                1, getWeekCount(curYear, curMonth), 1, "%02d");

        weekDayAdapter.setLabel("周");
        weekDayView.setViewAdapter(weekDayAdapter);
        weekDayView.setCyclic(false);
        weekDayView.addScrollingListener(scrollListener);
        weekDayView.setCurrentItem(0);
        // Current items are set only after every adapter is in place, and each index is one less
        // than the parsed value: parsed month 3 and day 15 select items 2 and 14. The day index
        // fits because the day adapter was sized from the same parsed month.
        monthView.setCurrentItem(timeInt[1] - 1);
        dayView.setCurrentItem(timeInt[2] - 1);
        weekDayView.setVisibleItems(7);
        monthView.setVisibleItems(7);
        dayView.setVisibleItems(7);
        btn_cancel.setOnClickListener(this);
        btn_yes.setOnClickListener(this);
    }

    /**
     * 根据当前年月获取改月的周数
     */
    private int getWeekCount(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(cal.YEAR, year);
        cal.set(cal.MONTH, month - 1);
        return cal.getActualMaximum(cal.WEEK_OF_MONTH);
    }

    /**
     * Turns the zero-based month and day indices back into 1-based values. weekDay is left at 0.
     */
    public DatePickBean getCurrentTime() {
        DatePickBean datePickBean = new DatePickBean();
        datePickBean.month = monthView.getCurrentItem() + 1;
        datePickBean.day = dayView.getCurrentItem() + 1;
        return datePickBean;
    }

    /**
     * Holds a picked month and day, both 1-based.
     */
    public static class DatePickBean implements Cloneable {
        /**
         * @return 获取消息返回的时间格式(月日)
         */
        public String getDate() {
            // Gives text such as 3月5日, with no zero padding.
            return this.month + "月" + this.day + "日";
        }

        /**
         * @return 返回所选月日当天零点的date
         */
        public Date getTime() {
            // Starts from the current time, so the year stays the current one. Only the month, the
            // day and the time-of-day fields are replaced.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, this.month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, this.day);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }

        @Override
        public DatePickBean clone() {
            try {
                return (DatePickBean) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        public int month;
        public int day;
        public int weekDay;
    }

    /**
     * Replaces the day adapter with the range 1..getDay(n_month); a current index past the new
     * range moves to the last day.
     */
    private void initDay(int n_month) {
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(mContext,
                1, getDay(n_month), 1, "%02d");
        dayAdapter.setLabel("日");
        dayView.setViewAdapter(dayAdapter);
        int maxDay = getDay(n_month);
        // Example: day item 30 (the 31st) followed by month 4 gives maxDay 30. Since 30 >= 30, the
        // day moves to item 29, the 30th.
        if (dayView.getCurrentItem() >= maxDay) {
            dayView.setCurrentItem(maxDay - 1);
        }
    }

    /**
     * Shared by all three wheels. Whichever wheel stops, the day range is recomputed from the
     * month wheel, so stopping the day or week wheel also rebuilds the day adapter.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int n_month = monthView.getCurrentItem() + 1;
            initDay(n_month);
        }
    };

    /**
     * Days for months 1–12. Month 2 gives 29 in a leap current year and 28 otherwise, and any
     * value outside 1–12 gives 30.
     */
    private int getDay(int month) {
        int day = 30;
        boolean flag = false;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                // Uses curYear, today's year. It gives 29 when that year is divisible by 4 but not
                // by 100, or divisible by 400.
                flag = new GregorianCalendar().isLeapYear(curYear);
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    @Override
    public void onClick(View v) {
        // Confirm dismisses before notifying, then passes raw zero-based indices: month 0 is
        // January, day 0 is the 1st and weekDay 0 is the first week. Cancel never calls the
        // listener.
        switch (v.getId()) {
            case R.id.btn_yes:
                if (isShowing()) {
                    dismiss();
                }
                if (mOnDataChangedListener != null) {
                    mOnDataChangedListener.onDataChanged(
                            monthView.getCurrentItem(),
                            dayView.getCurrentItem(),
                            weekDayView.getCurrentItem()
                    );
                }
                break;
            case R.id.btn_cancel:
                if (isShowing()) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept. A later call replaces it, and null turns the callback off.
     */
    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public interface OnDataChangedListener {
        void onDataChanged(int month, int day, int weekDay);
    }

    /**
     * Item n shows minValue + n in the format, with 周 in front and the label after. As an inner
     * class it can only be created through a MyWeekPickerDialog instance.
     */
    public class NumericWheelAdapter2 extends AbstractWheelTextAdapter {

        /**
         * The default max value
         */
        public static final int DEFAULT_MAX_VALUE = 9;

        // The default min value
        private static final int DEFAULT_MIN_VALUE = 0;

        // min value
        private int minValue;
        // max value
        private int maxValue;
        private int interval;

        // format
        private String format;

        /**
         * Constructor
         *
         * @param context the current context
         */
        public NumericWheelAdapter2(Context context) {
            this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, 1);
        }

        /**
         * Constructor
         *
         * @param context  the current context
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         */
        public NumericWheelAdapter2(Context context, int minValue, int maxValue, int interval) {
            this(context, minValue, maxValue, interval, null);
        }

        /**
         * Constructor
         *
         * @param context  the current context
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         * @param format   the format string
         */
        public NumericWheelAdapter2(Context context, int minValue, int maxValue, int interval, String format) {
            super(context);

            this.minValue = minValue;
            this.maxValue = maxValue;
            this.interval = interval;
            this.format = format;
        }

        @Override
        public CharSequence getItemText(int index) {
            // Indices outside 0..getItemsCount()-1 give null.
            if (index >= 0 && index < getItemsCount()) {
                int value = minValue + index;
                return format != null ? String.format(format, value) : Integer.toString(value);
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            // Counts both ends, so minValue 1 and maxValue 5 give five items.
            return maxValue - minValue + 1;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            if (index >= 0 && index < getItemsCount()) {
                if (convertView == null) {
                    // The view the wheel passes back is reused; otherwise a new item view is built
                    // from itemResourceId.
                    convertView = getView(itemResourceId, parent);
                }
                TextView textView = getTextView(convertView, itemTextResourceId);
                if (textView != null) {
                    CharSequence text = getItemText(index);
                    if (text == null) {
                        text = "";
                    }
                    // With format %02d and label 周, item 2 of the week wheel reads 周03周. The label
                    // must be set first, since Java string concatenation prints a null label as
                    // the text null.
                    textView.setText("周" + text + label);

                    // The base adapter's text styling is applied only when itemResourceId is -1.
                    if (itemResourceId == -1) {
                        configureTextView(textView);
                    }
                }
                return convertView;
            }
            return null;
        }

        // Label
        private String label;

        public void setLabel(String label) {
            this.label = label;
        }

    }
}
