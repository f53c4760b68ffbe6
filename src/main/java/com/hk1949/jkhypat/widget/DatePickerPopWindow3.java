package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.hk1949.jkhypat.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Pop-up window picking a date and time on wheels. It starts on the "yyyyMMddHHmm" time given.
 * With a callback set, the buttons call it and the callback closes the window; without one they
 * close it.
 */
public class DatePickerPopWindow3 extends PopupWindow implements View.OnClickListener {

    protected final DateWheels wheels;
    private Callback mCallback;

    public DatePickerPopWindow3(Context context, String startTime) {
        this(context, startTime, DateWheels.MODE_DAY_TIME);
    }

    protected DatePickerPopWindow3(Context context, String startTime, int mode) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_date_picker, null);
        wheels = new DateWheels(view, startTime, mode);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_yes).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setFocusable(true);
    }

    public DatePickBean getCurrentTime() {
        return wheels.fill(new DatePickBean());
    }

    public void setCallBack(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (mCallback == null) {
            dismiss();
        } else if (v.getId() == R.id.btn_yes) {
            mCallback.yes();
        } else {
            mCallback.cancel();
        }
    }

    public interface Callback {
        void yes();

        void cancel();
    }

    /** A picked date and time; month 1 to 12. */
    public static class DatePickBean {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;

        /** The picked moment (seconds and milliseconds 0). */
        public Date getTime() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month - 1, day, hour, minute, 0);
            return calendar.getTime();
        }

        /** The date as "yyyy年M月d日". */
        public String getDate() {
            return year + "年" + month + "月" + day + "日";
        }
    }
}
