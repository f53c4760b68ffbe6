/*
 * A themed dialog built from dialog_version_hint. It holds a content text, two choice buttons, a
 * single-cancel area, a bottom strip and a container for extra views. It sizes itself to 80% of
 * the screen width and 60% of its height. Both choice buttons close the dialog until
 * setChoiceOneButton or setChoiceTwoListener replace their text or listener. hideButtons and
 * showSingleCancelBtn change which bottom area is visible, and setCustomizedView adds a caller's
 * view to the container.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;

public class VersionHintDialog extends Dialog {
    private LayoutInflater mInflater;
    private TextView tx_content;
    private Button btn_choice1;
    private Button btn_choice2;
    private View lay_buttons;
    private View v_bottom;
    private View lay_single_cancel;
    private Button singleButton;
    /**
     * The container that setCustomizedView appends children to; getCustomizedView also exposes it.
     */
    private LinearLayout mCustomizedView;

    public TextView getContentTextView() {
        return tx_content;
    }

    public VersionHintDialog(Context context) {
        this(context, R.style.dialog_warn);
    }

    @Override
    public void dismiss() {
        // Skips super.dismiss when the dialog is not showing, so the shared closing listener and
        // callers can dismiss without checking first.
        if (this != null && isShowing()) {
            super.dismiss();
        }
    }

    public Button getBtn_choice1() {
        return btn_choice1;
    }

    public Button getBtn_choice2() {
        return btn_choice2;
    }

    public void setSingleButtonText(String title) {
        // Sets the text of the button inside the single-cancel area that showSingleCancelBtn
        // reveals.
        singleButton.setText(title);
    }

    public VersionHintDialog(Context context, int theme) {
        super(context, theme);

        mInflater = LayoutInflater.from(context);
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.dialog_version_hint, null);
        tx_content = (TextView) view.findViewById(R.id.tx_content);
        btn_choice1 = (Button) view.findViewById(R.id.btn_choice1);
        btn_choice2 = (Button) view.findViewById(R.id.btn_choice2);
        lay_buttons = view.findViewById(R.id.lay_buttons);
        v_bottom = view.findViewById(R.id.v_bottom);
        lay_single_cancel = view.findViewById(R.id.lay_single_cancel);
        mCustomizedView = (LinearLayout) view.findViewById(R.id.customized_view);
        singleButton = (Button) view.findViewById(R.id.btn_single_cancel);
        // 自定义Dialog大小，该段代码必须放在setContentView之后
        this.setContentView(view, new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // On a 1080 by 1920 screen this gives a fixed 864 by 1152 pixel window, whatever the
        // content's size.
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = (int) (dm.heightPixels * 0.6);
        getWindow().setAttributes(p);
        // 按钮事件
        init();
    }

    /**
     * Both choice buttons use this as their default action; it closes the dialog only if it is
     * showing.
     */
    private View.OnClickListener dissmiss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (VersionHintDialog.this.isShowing())
                VersionHintDialog.this.dismiss();
        }
    };

    private void init() {
        btn_choice1.setOnClickListener(dissmiss);
        btn_choice2.setOnClickListener(dissmiss);
    }

    public void setTextViewContent(int content) {
        tx_content.setText(content);
    }

    public void setTextViewContent(String content) {
        tx_content.setText(content);
    }

    public void setChoiceOneButton(int title,
                                   View.OnClickListener listener) {
        // -1 keeps the current text, and a null listener keeps the closing listener from init.
        if (title != -1)
            btn_choice1.setText(title);

        if (listener != null)
            btn_choice1.setOnClickListener(listener);
    }

    public void setChoiceTwoListener(int title,
                                     View.OnClickListener listener) {
        if (title != -1)
            btn_choice2.setText(title);
        if (listener != null)
            btn_choice2.setOnClickListener(listener);
    }

    public void setChoiceTwoListener(String title,
                                     View.OnClickListener listener) {
        // A null title keeps the current text; a non-null listener replaces the closing one, so
        // that listener has to dismiss the dialog itself if it should close.
        if (title != null)
            btn_choice2.setText(title);
        if (listener != null)
            btn_choice2.setOnClickListener(listener);
    }

    public void setChoiceOneButton(String title,
                                   View.OnClickListener listener) {
        if (title != null)
            btn_choice1.setText(title);

        if (listener != null)
            btn_choice1.setOnClickListener(listener);
    }

    public void setCustomizedViewHeight(int height) {
        // Changes only the height, in pixels, in the container's existing layout parameters, then
        // reapplies them so the layout updates.
        ViewGroup.LayoutParams param = mCustomizedView.getLayoutParams();
        param.height = height;
        mCustomizedView.setLayoutParams(param);
    }

    public void setCustomizedView(View child) {
        // Each call appends another child; earlier children stay, since nothing is removed.
        mCustomizedView.setVisibility(View.VISIBLE);
        mCustomizedView.addView(child);
    }

    public View getCustomizedView() {
        return mCustomizedView;
    }

    /**
     * 隐藏按钮
     */
    public void hideButtons() {
        // Takes the two-button row out of the layout and shows the bottom strip in its place. The
        // strip is painted with a white drawable from DrawableFactory, using two 5 dp values
        // converted to pixels.
        lay_buttons.setVisibility(View.GONE);

        v_bottom.setVisibility(View.VISIBLE);
        v_bottom.setBackgroundDrawable(
                DrawableFactory.makeNoStrokeGradientDrawable(Color.WHITE, 0.0F, 0.0F,
                        DensityUtil.fromDpToPx(5.0F), DensityUtil.fromDpToPx(5.0F)));
    }

    /**
     * 显示单个取消按钮
     */
    public void showSingleCancelBtn() {
        // Shows the single-cancel area and hides the bottom strip, the reverse of what hideButtons
        // does with that strip.
        lay_single_cancel.setVisibility(View.VISIBLE);
        v_bottom.setVisibility(View.GONE);
    }
}
