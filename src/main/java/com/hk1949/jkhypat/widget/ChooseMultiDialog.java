/*
 * Builds one CheckBox per given text inside lay_items and ticks the texts already in the
 * "|"-separated selected string. On confirm it walks the boxes in creation order and joins the
 * ticked labels with "|"; cancel only closes. The dialog is 80% of the screen wide.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.hk1949.jkhypat.R;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog ticking any of the given texts. The texts in selected ("a|b", as the records store them)
 * start ticked; confirming closes it and hands the listener the ticked texts, in the order given,
 * joined by "|" ("" when none).
 */
public class ChooseMultiDialog extends Dialog implements View.OnClickListener {

    private final CheckBox[] checkBoxes;
    private OnDataChangedListener mOnDataChangedListener;

    public ChooseMultiDialog(Context context, int theme, String[] items, String selected) {
        super(context, theme);
        setContentView(R.layout.dialog_choose_multi);
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // split takes a regex, so the bar is escaped; a null selected ticks nothing. Matching is
        // exact text equality, e.g. "a|c" with items a, b, c ticks a and c.
        List<String> picked = Arrays.asList(selected == null ? new String[0] : selected.split("\\|"));
        LinearLayout layItems = (LinearLayout) findViewById(R.id.lay_items);
        // The array keeps the boxes in the order of items, which fixes the order of the joined
        // result.
        checkBoxes = new CheckBox[items.length];
        for (int i = 0; i < items.length; i++) {
            checkBoxes[i] = new CheckBox(context);
            checkBoxes[i].setText(items[i]);
            checkBoxes[i].setChecked(picked.contains(items[i]));
            layItems.addView(checkBoxes[i]);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_sure && mOnDataChangedListener != null) {
            StringBuilder result = new StringBuilder();
            for (CheckBox checkBox : checkBoxes) {
                if (checkBox.isChecked()) {
                    // The separator goes before every label but the first, e.g. ticked a and c
                    // give "a|c" with no trailing bar.
                    result.append(result.length() > 0 ? "|" : "").append(checkBox.getText());
                }
            }
            // Confirm with nothing ticked still calls the listener, passing an empty string.
            mOnDataChangedListener.onDataChanged(result.toString());
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public interface OnDataChangedListener {
        void onDataChanged(String selected);
    }
}
