/*
 * Hosts DateWheels in day mode inside a dialog 90% of the screen wide. Both buttons close it, and
 * only confirm reports the wheels' values.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.jkhypat.R;

/**
 * Dialog picking a date on year, month and day wheels, starting today. Confirming closes it and
 * hands the listener the year, month (1 to 12) and day as text.
 */
public class ChooseDateDialog extends Dialog implements View.OnClickListener {

    private final DateWheels wheels;
    private OnDataChangedListener mOnDataChangedListener;

    public ChooseDateDialog(Context context) {
        super(context, R.style.dialog_warn);
        View view = View.inflate(context, R.layout.popup_date_picker, null);
        setContentView(view);
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null start time makes DateWheels fall back to today, and day mode hides the hour and
        // minute wheels.
        wheels = new DateWheels(view, null, DateWheels.MODE_DAY);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_yes).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_yes && mOnDataChangedListener != null) {
            // Values are unpadded numbers, e.g. March 5th gives "3" for the month and "5" for the
            // day.
            mOnDataChangedListener.onDataChanged(String.valueOf(wheels.getYear()),
                    String.valueOf(wheels.getMonth()), String.valueOf(wheels.getDay()));
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public interface OnDataChangedListener {
        void onDataChanged(String year, String month, String day);
    }
}
