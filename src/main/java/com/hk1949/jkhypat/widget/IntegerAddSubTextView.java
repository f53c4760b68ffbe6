/*
 * An integer stepper with minus and plus buttons around a text value that cannot be typed into,
 * with the value kept between min and max. Each button click steps the value, clamps it and then
 * calls the value listener directly, even when the value stayed at a limit. A tap on the value is
 * passed to a separate OnEventListener. setValue, setMin and setMax clamp and set the text without
 * notifying anyone. min and max both start at 0.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

public class IntegerAddSubTextView extends FrameLayout {
    /**
     * 减
     */
    private View subButton;

    /**
     * 加
     */
    private View addButton;

    /**
     * 值
     */
    private TextView value;

    /**
     * 最大值
     */
    private int max;
    /**
     * 最小值
     */
    private int min;

    /**
     * Called after every plus or minus click, but not after setValue.
     */
    private OnValueChangedListener onValueChangedListener;

    public IntegerAddSubTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public IntegerAddSubTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public IntegerAddSubTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.view_add_sub_textview, this);

        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);
        value = (TextView) findViewById(R.id.value);
        value.setText("0");
        value.setInputType(InputType.TYPE_CLASS_NUMBER);

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(getValueString());
                // The value is decremented before the range check; with min 0 and value 0 the text
                // stays "0".
                if (--num < min) {
                    value.setText(String.valueOf(min));
                } else if (num > max) {
                    value.setText(String.valueOf(max));
                } else {
                    value.setText(String.valueOf(num));
                }

                // Reports after every click, so pressing minus at min reports min again.
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(getValueString());
                // Increments before checking the range; with max 5 and value 5 the text stays "5".
                if (++num < min) {
                    value.setText(String.valueOf(min));
                } else if (num > max) {
                    value.setText(String.valueOf(max));
                } else {
                    value.setText(String.valueOf(num));
                }

                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
            }
        });
        // Tapping the value does not change it; it only tells the event listener.
        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventListener != null) {
                    onEventListener.onValueEditTextClick();
                }
            }
        });
    }

    /**
     * Empty text reads as min.
     */
    private String getValueString() {
        String s = value.getText().toString();
        if (TextUtils.isEmpty(s)) {
            s = String.valueOf(min);
        }
        return s;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    public void setValue(int value) {
        int actualValue = value;
        if (value < min) {
            actualValue = min;
        } else if (value > max) {
            actualValue = max;
        }
        // Sets the clamped text directly; no listener is called.
        this.value.setText(String.valueOf(actualValue));
    }

    public int getValue() {
        return Integer.parseInt(getValueString());
    }

    public void setMax(int max) {
        this.max = max;
        // Moves the current value back into the new range.
        setValue(getValue());
        Log.e("O_O", "IntegerAddSubEditText , max = " + max);
    }

    public void setMin(int min) {
        this.min = min;
        // If min is above max, the value ends up at min, because min is checked first.
        setValue(getValue());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Switches the buttons and the value view together.
        addButton.setEnabled(enabled);
        subButton.setEnabled(enabled);
        value.setEnabled(enabled);
    }

    private OnEventListener onEventListener;

    public void setOnEventListener(IntegerAddSubTextView.OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    /**
     * Lets the owner react to taps on the value, since the value itself cannot be typed into.
     */
    public interface OnEventListener {
        void onValueEditTextClick();
    }
}
