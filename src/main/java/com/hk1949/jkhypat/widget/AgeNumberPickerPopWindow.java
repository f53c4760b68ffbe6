/*
 * A popup with one cyclic wheel of numbers from 1 to 100 and cancel and confirm buttons. The
 * constructor inflates the layout, sets up the wheel with the given number preselected, and makes
 * the popup full width, content height, white and focusable. Wheel items are zero-based, so the
 * item index is the number minus one, both when preselecting and in getNumber. The buttons only
 * call the Callback when one is set. Without one they dismiss the popup, so a caller that sets a
 * Callback must dismiss it itself.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fentero.datepicker.wheelview.OnWheelScrollListener;
import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.jkhypat.R;

/**
 * 年龄选择
 */
public class AgeNumberPickerPopWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View ageView;
    private LayoutInflater mInflater;
    private WheelView numView1;
    Callback mCallback;
    Button btnCancel;
    Button btnConfirm;

    boolean isChooseEndTime;
    boolean dayMode;

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

        }
    };

    /**
     * The number to preselect. It must lie in 1 to 100 to land on a real wheel item.
     */
    int number;

    public AgeNumberPickerPopWindow(Context context, int number) {
        this.context = context;
        this.number = number;
        initWindow();
    }

    private void initWindow() {
        mInflater = LayoutInflater.from(context);
        // Inflated without a parent because the view becomes the popup's content view rather than
        // a child of an existing hierarchy.
        ageView = mInflater.inflate(R.layout.wheel_number_picker, null);
        numView1 = (WheelView) ageView.findViewById(R.id.numView1);

        btnCancel = (Button) ageView.findViewById(R.id.btn_cancel);
        btnConfirm = (Button) ageView.findViewById(R.id.btn_confirm);


        initWheel();
    }

    private void initWheel() {
        // Covers 1 to 100 inclusive with "%02d", so 5 shows as 05 and 100 stays 100.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1, 100, 1, "%02d");
        numericWheelAdapter1.setLabel("");
        numView1.setViewAdapter(numericWheelAdapter1);
        // Cyclic, so scrolling past 100 wraps around to 01.
        numView1.setCyclic(true);

        numView1.setVisibleItems(7);
        numView1.addScrollingListener(scrollListener);

        // The index is the number minus one: number 30 selects item 29, which shows 30.
        numView1.setCurrentItem(number - 1);

        // 设置弹出窗体的View
        this.setContentView(ageView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Holder for the picked number. getNumber creates a new one on each call.
     */
    public static class NumberPickBean implements Cloneable {
        public int number;
    }

    public NumberPickBean getNumber() {
        NumberPickBean bean = new NumberPickBean();
        // Adds one back to the zero-based item, so item 0 gives 1 and item 99 gives 100.
        bean.number = numView1.getCurrentItem() + 1;
        return bean;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered with this listener, so any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (mCallback != null) mCallback.yes();
                else this.dismiss();
                break;
            case R.id.btn_cancel:
                if (mCallback != null) mCallback.cancel();
                else this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 需要回调的地方实现此接口
     */
    public interface Callback {

        public void yes();

        public void cancel();
    }

    /**
     * Passing null makes both buttons simply dismiss the popup again.
     */
    public void setCallBack(Callback callback) {
        mCallback = callback;
    }
}
