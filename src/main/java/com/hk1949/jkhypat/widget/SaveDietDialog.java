/*
 * A themed dialog that shows the dialog_save_diet layout, with a name field and one action button,
 * sized to 80% of the screen width. By default the button only closes the dialog, and
 * setChoiceOneButton can replace its text and listener. The dialog can also show and hide a
 * separate BaseLoadingProgressDialog, and mProressDialog holds at most one such progress dialog at
 * a time.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hk1949.jkhypat.R;

/**
 * 保存菜单/方案对话框
 */
public class SaveDietDialog extends Dialog {
    private LayoutInflater mInflater;
    private Button btn_choice1;
    /**
     * Holds the current progress dialog, or null when none is shown; showProgressDialog sets it
     * and hideProgressDialog clears it.
     */
    private BaseLoadingProgressDialog mProressDialog;

    public SaveDietDialog(Context context) {
        this(context, R.style.dialog_warn);
    }

    @Override
    public void dismiss() {
        // Skips super.dismiss when the dialog is not showing, so repeated calls have no effect.
        if (this != null && isShowing()) {
            super.dismiss();
        }
    }

    public Button getBtn_choice1() {
        return btn_choice1;
    }

    private EditText etName;

    public SaveDietDialog(Context context, int theme) {
        super(context, theme);
        mInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_save_diet, null);
        this.setContentView(view, new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
        etName = (EditText) view.findViewById(R.id.etName);
        // 自定义Dialog大小，该段代码必须放在setContentView之后
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // On a screen 1080 pixels wide this gives 864 pixels; the height follows the content.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);

        init();
    }

    private View.OnClickListener dissmiss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (SaveDietDialog.this.isShowing())
                SaveDietDialog.this.dismiss();
        }
    };

    private void init() {
        // The default action only closes the dialog; a non-null listener passed to
        // setChoiceOneButton replaces it.
        btn_choice1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setChoiceOneButton(int title, View.OnClickListener listener) {
        // -1 keeps the button's current text, and a null listener keeps the closing listener set
        // in init.
        if (title != -1)
            btn_choice1.setText(title);

        if (listener != null)
            btn_choice1.setOnClickListener(listener);
    }

    public void setChoiceOneButton(String title, View.OnClickListener listener) {
        if (title != null)
            btn_choice1.setText(title);

        if (listener != null)
            btn_choice1.setOnClickListener(listener);
    }

    /**
     * 初始化Progress Dialog
     */
    public void showProgressDialog(Context context, boolean cancelable,
                                   String content) {
        try {
            // A progress dialog that is still showing is closed before a new one replaces it in
            // the field.
            if (mProressDialog != null && mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
            mProressDialog = new BaseLoadingProgressDialog(context,
                    R.style.loading_progressdialog);
            mProressDialog.setCancelable(cancelable);
            // 自定义布局的Dialog
            mProressDialog.setProgressDialogJint(content);
            if (Build.VERSION.SDK_INT >= 17) {

                mProressDialog.show();
            } else {
                mProressDialog.show();
            }

        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from creating or showing the progress dialog is printed
            // and not rethrown.
            ex.printStackTrace();
        }

    }

    /**
     * 隐藏Progress Dialog
     */
    public void hideProgressDialog(Context context) {

        // 当进度条对话框不为空且可见时关闭
        if (mProressDialog != null && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog call start from an empty state.
            mProressDialog = null;
        }

    }
}
