package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The decimal add/subtract field: AddSubEditText under the name the drug dialog uses.
 */
public class DoubleAddSubEditText extends AddSubEditText {

    public DoubleAddSubEditText(Context context) {
        super(context);
    }

    public DoubleAddSubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
