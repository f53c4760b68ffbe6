/*
 * Shows a scale bar for picking a number and returns the pick to the host activity. Either
 * getInstance factory packs the range, colour, position and default value into the arguments.
 * onActivityCreated reads them back and configures the MnScaleBar. As the bar moves it calls one
 * of the two getValue callbacks, which write the value into tvValue. The confirm button sends that
 * text and pos back through setResult. onActivityCreated needs the views that initViews binds.
 */
package com.hk1949.jkhypat.device.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.MnScaleBar;

import java.text.DecimalFormat;

public class ScalePickerFragment extends BaseFragment implements MnScaleBar.ICallBack, View.OnClickListener {

    TextView tvLabel;

    TextView tvValue;

    MnScaleBar scaleBar;

    ImageView ivCancel;
    ImageView ivYes;

    /**
     * Caller-supplied index, echoed back unchanged under "pos" in the result Intent.
     */
    private int pos;


    @Override
    public void initViews() {
        setRootView(R.layout.fragment_scale_picker);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        tvValue = (TextView) findViewById(R.id.tvValue);
        scaleBar = (MnScaleBar) findViewById(R.id.scaleBar);
        scaleBar.setCallBack(this);

        ivCancel = (ImageView) findViewById(R.id.ivCancel);
        ivYes = (ImageView) findViewById(R.id.ivYes);
        ivCancel.setOnClickListener(this);
        ivYes.setOnClickListener(this);

    }

    @Override
    public void initRQs() {

    }

    /**
     * Sets no "style" key, so onActivityCreated falls back to style 1 and uses defIntValue.
     */
    public static ScalePickerFragment getInstance(String label, int max, int min,
                                                  int color, int pos, int defIntValue) {
        ScalePickerFragment fragment = new ScalePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putInt("max", max);
        bundle.putInt("min", min);
        bundle.putInt("color", color);
        bundle.putInt("pos", pos);
        bundle.putInt("defIntValue", defIntValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets style 2. max and min are scaled by ten and truncated toward zero, so 25.55f becomes
     * 255. defValue is stored unscaled as a float.
     */
    public static ScalePickerFragment getInstance(String label, float max, float min,
                                                  int color, int pos, float defValue) {
        ScalePickerFragment fragment = new ScalePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", 2);
        bundle.putString("label", label);
        // The multiply applies before the cast, so max 25.5f is stored as 255 and min 3.5f
        // as 35.
        bundle.putInt("max", (int) (max*10));
        bundle.putInt("min", (int) (min*10));
        bundle.putInt("color", color);
        bundle.putInt("pos", pos);
        bundle.putFloat("defValue", defValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String label = bundle.getString("label");
        setLabelText(label);

        // These defaults apply only when the key is absent, and both factories always set max, min
        // and color.
        int max = bundle.getInt("max", 100);

        int min = bundle.getInt("min", 0);

        int color = bundle.getInt("color", Color.BLACK);

        int style = bundle.getInt("style", 1);
        // A key that was never put reads as 0, so the default of whichever factory was not used is
        // 0.
        float defValue = bundle.getFloat("defValue");
        int defIntValue = bundle.getInt("defIntValue");

        pos = bundle.getInt("pos");
        scaleBar.setMax(max);
        scaleBar.setMin(min);
        scaleBar.setColor(color);
        // Style 2 switches the bar to its float mode before the float default is applied.
        if(style ==2) {
            scaleBar.setStyle(2);
            scaleBar.setDefValue(defValue);
        }else {
            scaleBar.setDefValue(defIntValue);
        }
        // Forces the bar to remeasure and redraw with the new range and default.
        scaleBar.requestLayout();
        scaleBar.invalidate();

    }

    /**
     * Always shows two decimals, so 3.5 displays as "3.50".
     */
    private void setValueText(float value) {
        DecimalFormat format = new DecimalFormat("0.00");
        tvValue.setText(format.format(value));
    }

    /**
     * A null or empty label leaves the layout's own text in place.
     */
    private void setLabelText(String label) {
        if (!TextUtils.isEmpty(label)) {
            tvLabel.setText(label);
        }
    }

    @Override
    public void getValue(int finalX) {
        tvValue.setText(String.valueOf(finalX));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCancel:
                getActivity().finish();
                break;
            case R.id.ivYes:
                // The result is the displayed text, not a number, so its form depends on which
                // getValue callback last ran, such as "12" or "12.3".
                String value = tvValue.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("value", value);
                intent.putExtra("pos", pos);
                getActivity().setResult(Activity.RESULT_OK, intent);
                // Style 1 closes the activity at once. Any other style only shows a toast and
                // leaves the activity open, and the result set above is delivered when it later
                // finishes.
                if(getArguments().getInt("style", 1) !=1) {
                    Toast.makeText(getActivity(), "目标值设置成功", Toast.LENGTH_LONG).show();
                }else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void getValue(float finalX) {
        // One decimal with at least one integer digit, so 12.34 shows as "12.3".
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");

        Logger.e("finalX F " + finalX);
        tvValue.setText(decimalFormat.format(finalX));
    }
}
