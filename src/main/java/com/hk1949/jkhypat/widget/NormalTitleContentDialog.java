/*
 * Builds a dialog from the dialog_normal_with_title layout, with a title, content text, two choice
 * buttons, a single cancel button, a container for a custom view and a bottom strip. Construction
 * runs in the same order as NormalDialog. It finds the views, styles the single cancel button and
 * makes it dismiss, sets the content view, sizes the window to 80% of the screen width, and then
 * runs init so both choice buttons dismiss by default. Callers reach the choice buttons through
 * getButton1 and getButton2 to change them.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;

/**
 * 普通对话框
 */
public class NormalTitleContentDialog extends Dialog {

    private LayoutInflater mInflater;
    private TextView tv_title;
    private TextView tv_content;
    private Button btn_choice1;
    private Button btn_choice2;
    private View lay_buttons, v_bottom;
    private View lay_single_cancel;
    private LinearLayout mCustomizedView;

    /**
     * Does nothing when the dialog is not showing.
     */
    @Override
    public void dismiss() {
        if (this != null) {
            if (this.isShowing()) {
                super.dismiss();
            }
        }
    }

    public NormalTitleContentDialog(Context context, int theme) {
        super(context, theme);
        mInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_normal_with_title, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
        btn_choice2 = (Button) view.findViewById(R.id.btn_choice2);
        lay_buttons = view.findViewById(R.id.lay_buttons);
        v_bottom = view.findViewById(R.id.v_bottom);
        lay_single_cancel = view.findViewById(R.id.lay_single_cancel);
        mCustomizedView = (LinearLayout) view.findViewById(R.id.customized_view);

        //圆角
        View cancelBtn = view.findViewById(R.id.btn_single_cancel);
        // Gives the single cancel button a blue_3 background, with the 5 dp values converted to
        // pixels.
        cancelBtn.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
                getContext().getResources().getColor(R.color.blue_3),
                0.0F,
                0.0F,
                DensityUtil.fromDpToPx(5.0F),
                DensityUtil.fromDpToPx(5.0F)));

        view.findViewById(R.id.btn_single_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();// 获取对话框当前的参数值
        // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度为屏幕宽度的0.8倍
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度为对话框高度
        getWindow().setAttributes(p);

        init();
    }

    /**
     * A new click listener set on the returned button replaces the default dismiss handler, so it
     * must dismiss the dialog itself if needed.
     */
    public Button getButton1() {
        return btn_choice1;
    }

    public Button getButton2() {
        return btn_choice2;
    }

    public NormalTitleContentDialog(Context context) {
        this(context, R.style.dialog_warn);
    }

    /**
     * Button 1 is styled with #7AA731 and button 2 with #5B5B5B, each as a background and as a
     * text color state list paired with white. Unlike NormalDialog, no 5 dp value is passed to
     * makeReserveBackground.
     */
    private void init() {
        btn_choice1.setOnClickListener(dissmiss);
        btn_choice2.setOnClickListener(dissmiss);
        btn_choice1.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE,
                Color.parseColor("#7AA731")));
        btn_choice1.setTextColor(DrawableFactory.makeColorStateList(Color.parseColor("#7AA731"),
                Color.WHITE));
        btn_choice2.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE,
                Color.parseColor("#5B5B5B")));
        btn_choice2.setTextColor(DrawableFactory.makeColorStateList(Color.parseColor("#5B5B5B"),
                Color.WHITE));
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    /**
     * Overloads Dialog.setTitle. A String argument comes here and sets the inner title TextView,
     * while a CharSequence or a resource id goes to Dialog's own window title.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * The height is in pixels. The container's layout params come from the inflated layout.
     */
    public void setCustomizedViewHeight(int height) {
        ViewGroup.LayoutParams params = mCustomizedView.getLayoutParams();
        params.height = height;
        mCustomizedView.setLayoutParams(params);
    }

    /**
     * Each call adds another child and makes the container visible.
     */
    public void setCustomizedView(View customizedView) {
        mCustomizedView.setVisibility(View.VISIBLE);
        mCustomizedView.addView(customizedView);
    }

    /**
     * Returns the container, not the view that was added to it.
     */
    public View getCustomizedView() {
        return mCustomizedView;
    }

    /**
     * Swaps the two-button row for the bottom strip, which gets a white background with the same 5
     * dp values as the single cancel button.
     */
    public void hideButtons() {
        lay_buttons.setVisibility(View.GONE);
        v_bottom.setVisibility(View.VISIBLE);
        v_bottom.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
                Color.WHITE,
                0.0F,
                0.0F,
                DensityUtil.fromDpToPx(5.0F),
                DensityUtil.fromDpToPx(5.0F)));
    }

    /**
     * Shows the single cancel row and hides the bottom strip. The two-button row is left as it is.
     */
    public void showSingleCancelBtn() {
        lay_single_cancel.setVisibility(View.VISIBLE);
        v_bottom.setVisibility(View.GONE);
    }


    /**
     * The default handler for both choice buttons until a caller replaces it through getButton1 or
     * getButton2.
     */
    private View.OnClickListener dissmiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowing()) {
                dismiss();
            }
        }
    };
}
