/*
 * A dialog with a title, one text field pre-filled with a default text and hint, and yes/no
 * buttons, sized to 80% of the screen width. The no button closes it without reporting anything.
 * The yes button closes it and then sends the field's text to the CallBack, if one is set. The
 * two-argument constructor uses the dialog_warn style.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

public class InputTextDialog extends Dialog {
    private LayoutInflater mInflater;
    private Button btn_yes;
    private Button btn_no;
    private TextView tvTitle;
    private EditText etText;
    CallBack mCallBack;


    /**
     * 关闭dialog
     */
    private View.OnClickListener dissmiss = new View.OnClickListener () {
        public void onClick(View v) {
            if (isShowing())
                dismiss();
        }
    };

    @Override
    public void dismiss() {
        // Calls super only while the dialog is showing, so a second dismiss does nothing.
        if (this != null && isShowing()) {
            super.dismiss();
        }
    }

    public InputTextDialog(Context context, int theme, String defText,String hintText,String title) {
        super(context, theme);


        mInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_input_text, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        this.initViews(view);
        tvTitle.setText(title);
        etText.setHint(hintText);
        etText.setText(defText);
        // The cursor goes after the default text; defText must not be null, because its length is
        // read.
        etText.setSelection(defText.length());
        WindowManager windowManager = getWindow().getWindowManager();
        final DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // 80% of the display width, so a display 720 px wide gives a dialog 576 px wide.
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);

    }

    private void initViews(LinearLayout view) {

        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        etText = (EditText) view.findViewById(R.id.etText);
        /**
         * 在按钮上加上关闭事件
         */
        btn_no.setOnClickListener(dissmiss);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs; the EditText keeps its text, so the
                // value is still read correctly.
                dismiss();
                if (mCallBack!=null){
                    mCallBack.getText(etText.getText().toString());
                }

            }
        });
    }

    public InputTextDialog(Context context, String defText,String hintText,String title) {
        // Falls back to the dialog_warn style when no theme is given.
        this(context, R.style.dialog_warn,defText,hintText,title);
    }

    public void setCallBack(CallBack cb){
        mCallBack = cb;
    }
    public interface CallBack{
          void getText(String text);
    }
}
