/*
 * A numeric stepper made of a text field between minus and plus buttons, clamped to a min and max
 * set by the caller. Each button parses the current text as a BigDecimal, steps it by one, clamps
 * it and writes it back. The TextWatcher on the field then handles that write the same way it
 * handles typed input: it clamps, trims to two decimals and notifies the listener. getValueString
 * reads empty or lone-dot text as 0. Both min and max start at 0 until setMin and setMax are
 * called, so until then any typed value clamps to 0.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.NumberUtil;

import java.math.BigDecimal;

public class AddSubEditText extends FrameLayout {
    private View subButton;
    private View addButton;
    private EditText value;

    private OnValueChangedListener onValueChangedListener;

    private double max;
    private double min;

    public AddSubEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AddSubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AddSubEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.view_add_sub_edittext, this);
        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);
        value = (EditText) findViewById(R.id.value);
        // Moves the cursor past any text the layout supplies, so typing appends to it.
        value.setSelection(value.getText().length());

        subButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getValueString turns empty or "." into "0", so the BigDecimal constructor gets
                // parseable text in those two cases.
                BigDecimal decimal = new BigDecimal(getValueString());
                decimal = decimal.subtract(BigDecimal.ONE);
                // With min 1 and a current value of 1, the step gives 0, which is below min, so 1
                // is written back instead.
                if (decimal.floatValue()<min){
                    value.setText(NumberUtil.formatValue(min));
                }else if (decimal.floatValue()>max){
                    value.setText(NumberUtil.formatValue(max));
                }else {
                    value.setText(NumberUtil.formatValue(decimal.floatValue()));
                }
                // The setText above already ran the watcher, which notifies the listener.
                value.setSelection(value.getText().length());
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal decimal = new BigDecimal(getValueString());
                decimal = decimal.add(BigDecimal.ONE);
                if (decimal.floatValue()<min){
                    value.setText(NumberUtil.formatValue(min));
                }else if (decimal.floatValue()>max){
                    value.setText(NumberUtil.formatValue(max));
                }else {
                    value.setText(NumberUtil.formatValue(decimal.floatValue()));
                }
                // setText puts the cursor back at the start, so it is moved to the end again.
                value.setSelection(value.getText().length());
            }
        });

        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and a lone "." skip clamping, so the user can clear the field or
                // begin a decimal. The listener still receives 0 through getValueString.
                if (!s.toString().equals("") && !s.toString().equals(".")) {
                    double inputCount = Double.parseDouble(getValueString());
                    // Calling setText inside afterTextChanged reruns this watcher on the clamped
                    // text. That nested pass finds the value in range and notifies, then this
                    // outer pass notifies again, so the listener can hear the same value twice.
                    if (inputCount < min) {
                        value.setText(NumberUtil.formatValue(min));
                        value.setSelection(value.getText().length());
                        if (onValueChangedListener != null) {
                            onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
                        }
                    } else if (inputCount > max) {
                        value.setText(NumberUtil.formatValue(max));
                        value.setSelection(value.getText().length());
                        if (onValueChangedListener != null) {
                            onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
                        }
                    } else {
                        // Keep at most two decimal places
                        int indexOfDot = s.toString().indexOf('.');
                        // A length minus dot index above 3 means three or more digits follow the
                        // dot. For "1.234" the dot is at 1 and the length is 5, so 4 > 3 and
                        // substring(0, 4) keeps "1.23". This truncates rather than rounds.
                        if (indexOfDot != -1 && s.toString().length() - indexOfDot > 3) {
                            value.setText(NumberUtil.formatValue(s.toString().substring(0, indexOfDot + 3)));
                            value.setSelection(value.getText().length());
                            if (onValueChangedListener != null) {
                                onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
                            }
                        } else {
                            if (onValueChangedListener != null) {
                                onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
                            }
                        }
                    }
                } else {
                    if (onValueChangedListener != null) {
                        // Here the text is empty or ".", so the listener is told 0.
                        onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
                    }
                }

            }
        });
    }

    private String getValueString() {
        String s = value.getText().toString();
        if (s.equals("") || s.equals(".")) {
            s = "0";
        }
        return s;
    }

    public interface OnValueChangedListener {
        void onValueChanged(double value);
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    /**
     * Goes through setText, so the watcher clamps the value to min and max and notifies the
     * listener.
     */
    public void setValue(double value) {
        this.value.setText(NumberUtil.formatValue(value));
        this.value.setSelection(this.value.getText().length());
    }

    /**
     * Empty or "." text reads as 0.
     */
    public double getValue() {
        return Double.parseDouble(getValueString());
    }

    /**
     * Changing the bound does not re-clamp the current text. The new max applies at the next edit
     * or button press.
     */
    public void setMax(double max) {
        this.max = max;
        Log.e("O_O", "AddSubEditText , max = " + max);
    }

    public void setMin(double min) {
        this.min = min;
    }

    /**
     * Only the two buttons and the field change state. super.setEnabled is not called, so the
     * FrameLayout's own enabled flag is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
        subButton.setEnabled(enabled);
        value.setEnabled(enabled);
    }

}
