/*
 * An integer stepper with minus and plus buttons around an editable number field, with the value
 * kept between min and max. Typed text and button clicks both go through one TextWatcher, which
 * clamps the text into range and reports the value to the listener. setValue, setMin and setMax
 * change the text with the watcher detached, so they never notify the listener. min and max both
 * start at 0, so the value stays 0 until a range is set.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.hk1949.jkhypat.R;

/**
 * 数字加减器
 */
public class IntegerAddSubEditText extends FrameLayout {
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
    private EditText value;
    /**
     * 最大值
     */
    private int max;
    /**
     * 最小值
     */
    private int min;

    /**
     * Receives the value after each edit that passes through the watcher.
     */
    private OnValueChangedListener onValueChangedListener;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is left empty, but the listener is told min, because getValueString
            // falls back to it.
            if (TextUtils.isEmpty(s.toString())) {
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
            } else {
                int inputCount;
                try {
                    // Text that cannot be parsed, for example digits beyond the int range, is
                    // treated as Integer.MAX_VALUE, so it is clamped to max below.
                    inputCount = Integer.parseInt(getValueString());
                } catch (NumberFormatException e) {
                    inputCount = Integer.MAX_VALUE;
                }
                // With min 1 and max 99, typing "0" writes back "1" and typing "150" writes back
                // "99"; each setText runs this watcher again on the clamped text, which is then in
                // range.
                if (inputCount < min) {
                    value.setText(String.valueOf(min));
                    // Moves the cursor to the end of the text that was written back.
                    value.setSelection(value.getText().length());
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                    }
                } else if (inputCount > max) {
                    value.setText(String.valueOf(max));
                    value.setSelection(value.getText().length());
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                    }
                } else {
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                    }
                }
            }
        }
    };

    public IntegerAddSubEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public IntegerAddSubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public IntegerAddSubEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.view_add_sub_edittext, this);
        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);
        value = (EditText) findViewById(R.id.value);
        value.setText("0");
        value.setSelection(value.getText().length());
        value.setInputType(InputType.TYPE_CLASS_NUMBER);

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(getValueString());
                // The value is decremented before the range check: with min 1 and text "1", num
                // becomes 0 and the field is set back to 1.
                if (--num < min) {
                    value.setText(String.valueOf(min));
                } else if (num > max) {
                    value.setText(String.valueOf(max));
                } else {
                    value.setText(String.valueOf(num));
                }
                // The setText above already ran the watcher, which notifies the listener.
                value.setSelection(value.getText().length());
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(getValueString());
                // The same as the minus button but incremented: with max 10 and text "10", num
                // becomes 11 and the field stays at 10.
                if (++num < min) {
                    value.setText(String.valueOf(min));
                } else if (num > max) {
                    value.setText(String.valueOf(max));
                } else {
                    value.setText(String.valueOf(num));
                }
                value.setSelection(value.getText().length());
            }
        });
        // The watcher is added after the initial "0" is set, so building the view does not notify
        // anyone.
        value.addTextChangedListener(watcher);
    }

    /**
     * Empty text reads as min, so getValue and the buttons never parse an empty string.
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
        // The watcher is detached around the write, so a value set from code is clamped but not
        // reported to the listener.
        this.value.removeTextChangedListener(watcher);
        this.value.setText(String.valueOf(actualValue));
        this.value.setSelection(this.value.getText().length());
        this.value.addTextChangedListener(watcher);
    }

    public int getValue() {
        return Integer.parseInt(getValueString());
    }

    public void setMax(int max) {
        this.max = max;
        // Re-clamps the current value into the new range; because min is checked first, min wins
        // if it is above max.
        setValue(getValue());
        Log.e("O_O", "IntegerAddSubEditText , max = " + max);
    }

    public void setMin(int min) {
        this.min = min;
        // Raising min above the current value pulls the value up to min, without notifying the
        // listener.
        setValue(getValue());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        addButton.setEnabled(enabled);
        subButton.setEnabled(enabled);
        value.setEnabled(enabled);
    }

    public void setInputable(boolean inputable) {
        // Only the text field is switched, and the plus and minus buttons keep their state.
        value.setEnabled(inputable);
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
