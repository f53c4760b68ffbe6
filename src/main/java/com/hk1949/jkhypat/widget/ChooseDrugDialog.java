/*
 * Fills three wheels from the drug, amount and unit arrays in a dialog 90% of the screen wide.
 * Both buttons close it; confirm then reports the current position of each wheel, so the caller
 * maps the indices back into its own arrays.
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
 * Dialog picking a drug, an amount and a unit on three wheels. Confirming closes it and hands the
 * listener the three indices.
 */
public class ChooseDrugDialog extends Dialog implements View.OnClickListener {

    private final WheelView wheel1, wheel2, wheel3;
    private OnDataChangedListener mOnDataChangedListener;

    public ChooseDrugDialog(Context context, int theme, String[] drugs, String[] nums, String[] units) {
        super(context, theme);
        setContentView(R.layout.dialog_three_wheel_pick);
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wheel1 = (WheelView) findViewById(R.id.wv_1);
        wheel2 = (WheelView) findViewById(R.id.wv_2);
        wheel3 = (WheelView) findViewById(R.id.wv_3);
        // Wheel order matches the arrays: the first index reported belongs to drugs, the second to
        // nums, the third to units.
        wheel1.setViewAdapter(new ArrayWheelAdapter(context, drugs));
        wheel2.setViewAdapter(new ArrayWheelAdapter(context, nums));
        wheel3.setViewAdapter(new ArrayWheelAdapter(context, units));
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means either button closes the dialog, and nothing is reported when no
        // listener is set.
        dismiss();
        if (v.getId() == R.id.btn_sure && mOnDataChangedListener != null) {
            mOnDataChangedListener.onDataChanged(wheel1.getCurrentItem(), wheel2.getCurrentItem(),
                    wheel3.getCurrentItem());
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public interface OnDataChangedListener {
        void onDataChanged(int index1, int index2);

        void onDataChanged(int index1, int index2, int index3);
    }
}
