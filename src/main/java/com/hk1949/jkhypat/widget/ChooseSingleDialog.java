/*
 * Shows the given texts on one wheel in a dialog 80% of the screen wide; confirm reports the
 * wheel's current position, and cancel only closes.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.hk1949.jkhypat.R;

/**
 * Dialog picking one of the given texts on a wheel. Confirming closes it and hands the listener
 * the index of the text picked.
 */
public class ChooseSingleDialog extends Dialog implements View.OnClickListener {

    private final WheelView wheelView;
    private OnDataChangedListener mOnDataChangedListener;

    public ChooseSingleDialog(Context context, int theme, String[] items) {
        super(context, theme);
        setContentView(R.layout.dialog_one_column_pick);
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wheelView = (WheelView) findViewById(R.id.wv_data);
        wheelView.setViewAdapter(new ArrayWheelAdapter(context, items));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so either button closes the dialog whether or not a listener is set.
        dismiss();
        if (v.getId() == R.id.btn_sure && mOnDataChangedListener != null) {
            // The index refers to the items array given to the constructor, e.g. items
            // {"A","B","C"} with B under the wheel gives 1.
            mOnDataChangedListener.onDataChanged(wheelView.getCurrentItem());
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public interface OnDataChangedListener {
        void onDataChanged(int index);
    }
}
