/*
 * Shows a reward prompt with a points line, a message, and confirm and cancel buttons. The
 * two-argument constructor inflates dialog_reward, looks up the four views and then sizes the
 * window. The setters afterwards write straight into those views, so they rely on that constructor
 * having run.
 */
package com.hk1949.jkhypat.home.task.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

public class RewardDialog extends Dialog {

    private Context mContext;
    private TextView tvPoint, tvContent;
    private Button btnCancel, btnSure;

    public RewardDialog(Context context) {
        super(context);
    }
    public RewardDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_reward);
        initView();
        initWindow();
    }
    private void initView(){
        tvPoint = (TextView) findViewById(R.id.tv_point);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSure = (Button) findViewById(R.id.btn_sure);
    }

    /**
     * Width is 80% of the default display's width in pixels, truncated, so a 1080-pixel screen
     * gives 864; the height wraps the content.
     */
    private void initWindow(){
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(p);
    }

    public void setPoint(String str){
        tvPoint.setText(str);
    }

    public void setContent(String str){
        tvContent.setText(str);
    }

    public void setSureBtnListener(String text, View.OnClickListener listener){
        btnSure.setText(text);
        btnSure.setOnClickListener(listener);
    }

    /**
     * The cancel button is given a background drawable rather than a label.
     */
    public void setCancelListener(int drawableId, View.OnClickListener listener){
        btnCancel.setBackgroundResource(drawableId);
        btnCancel.setOnClickListener(listener);
    }


}
