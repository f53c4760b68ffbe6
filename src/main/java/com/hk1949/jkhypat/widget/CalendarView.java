package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar: a row of week labels (Sunday first) over the days of the month shown, each
 * view made by the CalendarAdapter. It starts on this month; lastMonth()/nextMonth() turn the
 * month and report it. The day Calendars handed out keep the current time of day. The selected
 * days are kept for the adapter to mark.
 */
public class CalendarView extends GridView implements AdapterView.OnItemClickListener {

    private final Calendar month = Calendar.getInstance();
    private final List<Calendar> selectedDays = new ArrayList<>();
    private CalendarAdapter calendarAdapter;
    private OnCalendarEventListener onCalendarEventListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        month.set(Calendar.DAY_OF_MONTH, 1);
        setOnItemClickListener(this);
    }

    public void setCalendarAdapter(CalendarAdapter calendarAdapter) {
        this.calendarAdapter = calendarAdapter;
        calendarAdapter.month = month;
        setAdapter(calendarAdapter);
    }

    public void setOnCalendarEventListener(OnCalendarEventListener onCalendarEventListener) {
        this.onCalendarEventListener = onCalendarEventListener;
    }

    public List<Calendar> getSelectedDays() {
        return selectedDays;
    }

    public void selectDay(Calendar day) {
        selectedDays.add((Calendar) day.clone());
        refresh();
    }

    public void unSelectAllDay() {
        selectedDays.clear();
        refresh();
    }

    public void lastMonth() {
        turnMonth(-1);
    }

    public void nextMonth() {
        turnMonth(1);
    }

    private void turnMonth(int amount) {
        month.add(Calendar.MONTH, amount);
        refresh();
        if (onCalendarEventListener != null) {
            onCalendarEventListener.onMonthSelected((Calendar) month.clone());
        }
    }

    private void refresh() {
        if (calendarAdapter != null) {
            calendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onCalendarEventListener == null) {
            return;
        }
        Object item = calendarAdapter.getItem(position);
        if (item instanceof Calendar) {
            onCalendarEventListener.onDayClick((Calendar) item);
        } else if (position < 7) {
            onCalendarEventListener.onWeekLabelClick((Integer) item);
        }
    }

    /** Makes the views of the week labels (Calendar.SUNDAY to SATURDAY) and of the days. */
    public static abstract class CalendarAdapter extends BaseAdapter {
        private Calendar month = Calendar.getInstance();

        public abstract View getWeekLabelView(int dayOfWeek);

        public abstract View getDayView(Calendar day);

        /** Cells before the first day of the month, after the week labels. */
        private int leadingBlanks() {
            return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        @Override
        public int getCount() {
            return 7 + leadingBlanks() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        /** The day of the week (Integer) of a label, the day (Calendar) of a day cell, null for a blank. */
        @Override
        public Object getItem(int position) {
            if (position < 7) {
                return Calendar.SUNDAY + position;
            }
            int day = position - 7 - leadingBlanks() + 1;
            if (day < 1) {
                return null;
            }
            Calendar calendar = (Calendar) month.clone();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            return calendar;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (item instanceof Calendar) {
                return getDayView((Calendar) item);
            }
            if (item instanceof Integer) {
                return getWeekLabelView((Integer) item);
            }
            return new View(parent.getContext());
        }
    }

    public interface OnCalendarEventListener {
        void onWeekLabelClick(int dayOfWeek);

        void onDayClick(Calendar clickedDay);

        void onMonthSelected(Calendar selectedMonth);
    }
}
