package com.hk1949.jkhypat.widget;

import android.content.Context;

/**
 * Dialog ticking the symptoms of a measurement: the given symptoms, those in the record's
 * "a|b" symptom text ticked; confirming hands on the ticked ones joined by "|".
 */
public class ChooseSymptomsDialog extends ChooseMultiDialog {

    public ChooseSymptomsDialog(Context context, int theme, String[] symptoms, String selected) {
        super(context, theme, symptoms, selected);
    }

    public interface OnDataChangedListener extends ChooseMultiDialog.OnDataChangedListener {
    }
}
