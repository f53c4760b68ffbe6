/*
 * A bottom popup with one cyclic number wheel for picking an integer from minValue to maxValue,
 * plus cancel and confirm buttons. The constructor stores the range and initial value, then
 * initWindow inflates the layout and finds the views, and initWheel sets up the wheel, the popup
 * size, the background and the button listeners. The wheel works with zero-based item indexes, so
 * the value is shifted by minValue on the way in and shifted back in getNumber. A click goes to
 * the registered Callback; only when no callback is set does the popup dismiss itself.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fentero.datepicker.wheelview.OnWheelScrollListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.Logger;

public class HeightNumberPickerPopWindow extends PopupWindow implements View.OnClickListener{
    /**
     * Initial value in value units, not a wheel index; it is read once, when initWheel positions
     * the wheel.
     */
    int number;
    private View heightView;
    private WheelView numView1;
    private LayoutInflater mInflater;
    private Context context;
    boolean isChooseEndTime;
    Button btnCancel, btnConfirm;
    boolean dayMode;
    Callback mCallback;
    /**
     * minValue is the offset between wheel indexes and real values, used both when positioning the
     * wheel and in getNumber.
     */
    private int minValue;
    private int maxValue;

    public HeightNumberPickerPopWindow(Context context, int number, int minValue,int maxValue) {
        this.context = context;
        this.number = number;
        this.minValue = minValue;
        this.maxValue = maxValue;
        initWindow(minValue,maxValue);
    }
    private void initWindow(int minValue,int maxValue){
        mInflater = LayoutInflater.from(context);
        heightView = mInflater.inflate(R.layout.wheel_number_picker, null);

        numView1 = (WheelView) heightView.findViewById(R.id.numView1);
        btnCancel = (Button) heightView.findViewById(R.id.btn_cancel);
        btnConfirm = (Button) heightView.findViewById(R.id.btn_confirm);
        initWheel(minValue,maxValue);
    }
    private void initWheel(int minValue,int maxValue) {


        // Builds the wheel items over the given range with step 1 and the "%02d" pattern, which
        // pads single-digit values with a leading zero (5 shows as "05").
        NumericWheelAdapter	numericWheelAdapter1 = new NumericWheelAdapter(context, minValue, maxValue, 1, "%02d");
        numericWheelAdapter1.setLabel("");
        numView1.setViewAdapter(numericWheelAdapter1);
        // Cyclic mode wraps scrolling, so the item after maxValue is minValue again.
        numView1.setCyclic(true);
        numView1.setVisibleItems(7);
        numView1.addScrollingListener(scrollListener);
        Logger.e("rose", "--heightPopWindow number value--" + number);
        // Turns the value into an index: with minValue 100 and number 170 the wheel starts at item
        // 70; a number below minValue gives a negative index.
        numView1.setCurrentItem(number- minValue);

        setContentView(heightView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        this.setBackgroundDrawable(dw);
        // Focusable so the popup takes focus and key input while it is shown.
        setFocusable(true);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }
        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };



    public NumberPickBean getNumber() {
        NumberPickBean bean = new NumberPickBean();
           // Reverses the offset from initWheel: item 70 with minValue 100 gives 170.
           bean.number = numView1.getCurrentItem() + minValue;
             Logger.e("rose","-getNumber()-bean.number--"+bean.number + " minValue ="+minValue);
        return bean;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // With a callback set, the popup does not close itself, so the callback has to
                // call dismiss and can read getNumber first.
                if (mCallback != null) mCallback.yes();
                else dismiss();
                break;
            case R.id.btn_cancel:
                if (mCallback != null) mCallback.cancel();
                else dismiss();
                break;
        }
    }

    public void setCallBack(Callback callback) {
        mCallback = callback;
    }

    public interface Callback{
        void yes();
        void cancel();
    }
    /**
     * Holder for the picked value, filled by getNumber.
     */
    public static class NumberPickBean implements Cloneable {
        public int number;
    }

}
