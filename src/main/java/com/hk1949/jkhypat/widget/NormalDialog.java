/*
 * Builds a general dialog from the dialog_normal layout, with content text, two choice buttons, a
 * single cancel button, a container for a custom view and a bottom strip. The constructor finds
 * the views and gives the single cancel button its background and a dismiss handler. It then sets
 * the content view, sizes the window to 80% of the screen width with wrapped height, and runs init
 * last, which makes both choice buttons dismiss and styles them. Callers then set text and
 * listeners, and can swap the two-button row for the bottom strip or show the single cancel row.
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
 *
 */
public class NormalDialog extends Dialog {

    private LayoutInflater mInflater;
    private TextView tx_content;
    private Button btn_choice1;
    private Button btn_choice2;
    /**
     * This is the same view that the constructor styles and gives a dismiss handler, fetched again
     * by its id.
     */
    private Button singleButton;
    private View lay_buttons, v_bottom;
    private View lay_single_cancel;
    private LinearLayout mCustomizedView;

    public TextView getContentTextView() {
        return tx_content;
    }

    /**
     * Dismissing a dialog that is not showing does nothing. The internal dismiss paths, the choice
     * buttons' default handler and the single cancel button, all call this method.
     */
    @Override
    public void dismiss() {
        if (this != null) {
            if (this.isShowing()) {
                super.dismiss();
            }
        }
    }

    public Button getBtn_choice1() {
        return btn_choice1;
    }

    public Button getBtn_choice2() {
        return btn_choice2;
    }

    public void setSingleButtonText(String singleButtonText) {
        this.singleButton.setText(singleButtonText);
    }

    /**
     * Replaces the default dismiss handler, so the new listener must dismiss the dialog itself if
     * that is wanted.
     */
    public void setSingleButtonText(String singleButtonText, View.OnClickListener clickListener) {
        this.singleButton.setText(singleButtonText);
        this.singleButton.setOnClickListener(clickListener);
    }

    public NormalDialog(Context context, int theme) {
        super(context, theme);
        mInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_normal, null);
        tx_content = (TextView) view.findViewById(R.id.tx_content);
        btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
        btn_choice2 = (Button) view.findViewById(R.id.btn_choice2);
        lay_buttons = view.findViewById(R.id.lay_buttons);
        v_bottom = view.findViewById(R.id.v_bottom);
        lay_single_cancel = view.findViewById(R.id.lay_single_cancel);
        mCustomizedView = (LinearLayout) view.findViewById(R.id.customized_view);
        singleButton = (Button) view.findViewById(R.id.btn_single_cancel);

        //圆角
        View cancelBtn = view.findViewById(R.id.btn_single_cancel);
        // Gives the single cancel button a blue_3 background. The 5 dp values are converted to
        // pixels before they reach the factory.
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
        // On a screen 1080 pixels wide the dialog is 864 pixels wide.
        p.width = (int) (dm.widthPixels * 0.8); // 宽度为屏幕宽度的0.8倍
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度为对话框高度
        getWindow().setAttributes(p);

        // init runs last because it works on the choice buttons found above.
        init();
    }

    public NormalDialog(Context context) {
        // Uses the dialog_warn style as the theme.
        this(context, R.style.dialog_warn);
    }

    /**
     * Both choice buttons start out dismissing the dialog. Button 1 is styled with #5B5B5B and
     * button 2 with #FF3498DB, each as a 5 dp background and as a text color state list paired
     * with white.
     */
    private void init() {
        btn_choice1.setOnClickListener(dissmiss);
        btn_choice2.setOnClickListener(dissmiss);
        btn_choice2.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE, Color.parseColor("#FF3498DB"), DensityUtil.fromDpToPx(5.0F)));
        btn_choice2.setTextColor(DrawableFactory.makeColorStateList(Color.parseColor("#FF3498DB"), Color.WHITE));
        btn_choice1.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE, Color.parseColor("#5B5B5B"), DensityUtil.fromDpToPx(5.0F)));
        btn_choice1.setTextColor(DrawableFactory.makeColorStateList(Color.parseColor("#5B5B5B"), Color.WHITE));
    }

    public void setTextViewContent(int content) {
        tx_content.setText(content);
    }

    public void setTextViewContent(String content) {
        tx_content.setText(content);
    }

    /**
     * A title of -1 keeps the current text, and a null listener keeps the current handler. A
     * non-null listener replaces the default dismiss, so it must dismiss the dialog itself if
     * needed.
     */
    public void setChoiceOneButton(int title, View.OnClickListener listener) {
        if (title != -1) {
            btn_choice1.setText(title);
        }
        if (listener != null) {
            btn_choice1.setOnClickListener(listener);
        }
    }

    public void setChoiceTwoListener(int title, View.OnClickListener listener) {
        if (title != -1) {
            btn_choice2.setText(title);
        }
        if (listener != null) {
            btn_choice2.setOnClickListener(listener);
        }
    }

    /**
     * Same rules as the int overload, except that null, not -1, keeps the text.
     */
    public void setChoiceTwoListener(String title, View.OnClickListener listener) {
        if (title != null) {
            btn_choice2.setText(title);
        }
        if (listener != null) {
            btn_choice2.setOnClickListener(listener);
        }
    }

    public void setChoiceOneButton(String title, View.OnClickListener listener) {
        if (title != null) {
            btn_choice1.setText(title);
        }
        if (listener != null) {
            btn_choice1.setOnClickListener(listener);
        }
    }

    /**
     * The height is in pixels. The container comes from the inflated layout, so it already has
     * layout params to edit.
     */
    public void setCustomizedViewHeight(int height) {
        ViewGroup.LayoutParams params = mCustomizedView.getLayoutParams();
        params.height = height;
        mCustomizedView.setLayoutParams(params);
    }

    /**
     * Each call adds another child, so calling twice shows both views. The container is made
     * visible here.
     */
    public void setCustomizedView(View customizedView) {
        mCustomizedView.setVisibility(View.VISIBLE);
        mCustomizedView.addView(customizedView);
    }

    /**
     * Returns the container, not the view passed to setCustomizedView.
     */
    public View getCustomizedView() {
        return mCustomizedView;
    }

    /**
     * Hides the two-button row and shows the bottom strip instead. The strip gets a white
     * background with the same 5 dp values as the single cancel button.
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
     * Shows the single cancel row and hides the bottom strip. The two-button row's visibility is
     * not changed here.
     */
    public void showSingleCancelBtn() {
        lay_single_cancel.setVisibility(View.VISIBLE);
        v_bottom.setVisibility(View.GONE);
    }


    /**
     * The default handler for both choice buttons until a setter replaces it. dismiss repeats the
     * isShowing check.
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
