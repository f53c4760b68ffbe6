/*
 * A dialog with one text field and one button for entering a weight, sized to 80% of the screen
 * width. By default the button closes the dialog and passes the field's text to
 * CallBack.getWeight. setChoiceOneButton can change the button's label and replace its listener.
 * setWeight pre-fills the field. The dialog can also show and hide a separate loading dialog, of
 * which it keeps at most one at a time.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hk1949.jkhypat.R;

public class InputQualityDialog extends Dialog {
    private LayoutInflater mInflater;
    /**
     * The current loading dialog, or null when none is shown; only showProgressDialog and
     * hideProgressDialog change it.
     */
    private BaseLoadingProgressDialog mProressDialog;
    private Button btn_choice1;
    private EditText etName;
    CallBack mCallBack;
    /**
     * Last value passed to setWeight; the field's text, not this field, is what the button
     * reports.
     */
    String weight;

    /**
     * 关闭dialog
     */
    private View.OnClickListener dissmiss = new View.OnClickListener() {
        public void onClick(View v) {
            if (isShowing())
                dismiss();
        }
    };

    @Override
    public void dismiss() {
        if (this != null && isShowing()) {
            super.dismiss();
        }
    }

    public Button getBtn_choice1() {
        return btn_choice1;
    }

    public InputQualityDialog(Context context, int theme) {
        super(context, theme);


        mInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_input_quality, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
        etName = (EditText) view.findViewById(R.id.etName);
        WindowManager windowManager = getWindow().getWindowManager();
        final DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The same sizing as the other input dialogs: 80% of the display width, with the height
        // wrapping the content.
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        init();
    }


    public InputQualityDialog(Context context) {
        this(context, R.style.dialog_warn);
    }
    private void init() {
        btn_choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports the current text of etName to the callback, if one is
                // set.
                dismiss();
                if (mCallBack!=null){
                    mCallBack.getWeight(etName.getText().toString());
                }


            }
        });
    }

    public void setChoiceOneButton(int stringId, View.OnClickListener listener) {
        // -1 means keep the current label and only replace the listener.
        if (stringId != -1) {
            btn_choice1.setText(stringId);
        }

        if (listener != null) {
            // A new listener replaces the one set in init, so the button then stops closing the
            // dialog and stops calling getWeight unless the new listener does so.
            btn_choice1.setOnClickListener(listener);
        }
    }


    public void setChoiceOneButton(String string, View.OnClickListener listener) {
        // A null string keeps the current label.
        if (string != null) {
            btn_choice1.setText(string);
        }

        if (listener != null) {
            btn_choice1.setOnClickListener(listener);
        }
    }


    public void showProgressDialog(Context context, boolean cancelable, String content) {
        try {
            // A loading dialog that is still showing is closed before a new one is made, so at
            // most one is shown at a time.
            if (mProressDialog != null && mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
            mProressDialog = new BaseLoadingProgressDialog(context, R.style.loading_progressdialog);
            mProressDialog.setCancelable(cancelable);
            mProressDialog.setProgressDialogJint(content);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mProressDialog.show();
            } else {
                mProressDialog.show();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    public void hideProgressDialog(Context context) {
        // Clears the reference after closing, so a later call does nothing until
        // showProgressDialog runs again.
        if (mProressDialog != null && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }
    }
    public void setCallBack(CallBack cb){
        mCallBack = cb;
    }
    public interface CallBack{
        void getWeight(String weight);

    }

    public void setWeight(String weight) {
        this.weight = weight;
        etName.setText(weight);
        // The cursor goes after the new text; weight must not be null, because its length is read.
        etName.setSelection(weight.length());
    }
}
