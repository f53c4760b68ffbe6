package com.hk1949.jkhypat.physicalexam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.DatePickerPopWindow3;
import com.hk1949.jkhypat.widget.DateWheels;

/**
 * Dialog picking a date on year, month and day wheels, starting on the "yyyyMMdd" date given.
 * Confirming closes it, then hands the listener the three wheel indices; getCurrentTime() gives
 * the date itself.
 */
public class MyDatePickerDialog extends Dialog implements View.OnClickListener {

    private final DateWheels wheels;
    private OnDataChangedListener mOnDataChangedListener;

    public MyDatePickerDialog(Context context, int theme, String startTime) {
        super(context, theme);
        View view = View.inflate(context, R.layout.popup_date_picker, null);
        setContentView(view);
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wheels = new DateWheels(view, startTime, DateWheels.MODE_DAY);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_yes).setOnClickListener(this);
    }

    public DatePickBean getCurrentTime() {
        return wheels.fill(new DatePickBean());
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_yes && mOnDataChangedListener != null) {
            mOnDataChangedListener.onDataChanged(wheels.getYearIndex(), wheels.getMonth() - 1, wheels.getDay() - 1);
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public interface OnDataChangedListener {
        /** The zero-based indices of the year, month and day wheels. */
        void onDataChanged(int year, int monthIndex, int dayIndex);
    }

    /** A picked date (month 1 to 12); getTime() is its midnight. */
    public static class DatePickBean extends DatePickerPopWindow3.DatePickBean {
    }
}
