/*
 * A modal picker for a temperature between 35.0 and 40.9: one wheel holds whole degrees and the
 * other holds tenths, each filled by an adapter over a static string array. The constructor
 * inflates the layout, sizes the window and wires both buttons, so the dialog is ready to show
 * once built. Confirming dismisses the dialog and passes the two selected array entries to the
 * registered listener, while cancelling only dismisses it.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.fentero.datepicker.wheelview.WheelView;
import com.fentero.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.hk1949.jkhypat.R;

public class ChooseTemperatureDialog extends Dialog {
    private Context mContext;
    private LayoutInflater inflater;
    private Button btn_no;
    private Button btn_yes;
    private WheelView wv1;
    private WheelView wv2;
    /**
     * Wheel indexes map straight into these arrays, because each adapter reports the matching
     * array's length as its item count.
     */
    public final static String[] wv1_array = {"35", "36", "37", "38", "39", "40"};
    public final static String[] wv2_array = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};

    private OnDataChangedListener mOnDataChangedListener;

    public ChooseTemperatureDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_choose_temperature, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window width is set to 90% of the display width after the content view is applied;
        // for example, a 1080 px wide display gives a 972 px window.
        p.width = (int) (dm.widthPixels * 0.9);
        getWindow().setAttributes(p);
        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        // Both buttons share one handler class that branches on the clicked view's id.
        btn_no.setOnClickListener(new MyListeners());
        btn_yes.setOnClickListener(new MyListeners());
        initWheel(view);

    }


    private void initWheel(View v) {
        wv1 = (WheelView) v.findViewById(R.id.wv_1);
        wv2 = (WheelView) v.findViewById(R.id.wv_2);
        wv1.setViewAdapter(new WV1Adapter(mContext));
        wv2.setViewAdapter(new WV2Adapter(mContext));
    }

    private final class MyListeners implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_no:
                    if (ChooseTemperatureDialog.this.isShowing()) {
                        ChooseTemperatureDialog.this.dismiss();
                    }
                    break;
                case R.id.btn_yes:
                    if (ChooseTemperatureDialog.this.isShowing()) {
                        ChooseTemperatureDialog.this.dismiss();
                    }
                    // The listener is optional; without one, confirming only closes the dialog.
                    if (mOnDataChangedListener != null) {
                        // Trace: wheel one on index 2 and wheel two on index 5 gives ("37", ".5").
                        // substring(0, 2) returns the whole two-character entry, so the listener
                        // gets the bare tenths with its leading dot and without the ℃ that only
                        // the label adds.
                        mOnDataChangedListener.onDataChanged(wv1_array[wv1.getCurrentItem()], wv2_array[wv2.getCurrentItem()].substring(0, 2));
                    }
                    break;
            }
        }

    }

    private class WV1Adapter extends AbstractWheelTextAdapter {

        protected WV1Adapter(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return wv1_array.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return wv1_array[index];
        }
    }

    private class WV2Adapter extends AbstractWheelTextAdapter {

        protected WV2Adapter(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return wv2_array.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The degree sign is added only to the displayed label, and the array entry stays
            // bare; for example, index 3 shows ".3℃".
            return wv2_array[index] + '℃';
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    /**
     * Receives the whole-degree part and the tenths part, with its leading dot, as separate
     * strings.
     */
    public interface OnDataChangedListener {
        public void onDataChanged(String one, String two);
    }

}
