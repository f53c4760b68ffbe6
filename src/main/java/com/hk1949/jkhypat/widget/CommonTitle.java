/*
 * Inflates the title layout into itself, applies the three custom attributes, then routes clicks:
 * the left view calls onLeftClick and both right-hand views call onRightClick. The right icon and
 * right text are made visible only when an attribute supplies them. setRightIcon changes only the
 * image; visibility is set through showRightIcon.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

/**
 * Title bar of the screens: a back control on the left, the title in the middle and an optional
 * icon or text on the right. The title, right icon and right text come from the layout attributes
 * titleText, rightIcon and rightText, or from the setters.
 */
public class CommonTitle extends RelativeLayout implements View.OnClickListener {

    private TextView tvLeft;
    private TextView tvTitle;
    private ImageView ivRight;
    private TextView tvRight;
    private OnTitleClickListener mOnTitleClickListener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_common_title, this);
        // A background from the layout attributes wins; the blue color is only the fallback.
        if (getBackground() == null) {
            setBackgroundResource(R.color.blue_3);
        }
        // Height never drops below the title height dimension.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.uikit_title_height));
        tvLeft = (TextView) findViewById(R.id.tv_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title_text);
        ivRight = (ImageView) findViewById(R.id.iv_title_right);
        tvRight = (TextView) findViewById(R.id.tv_title_right);

        // Attributes are read after the child views are found because they are written into them;
        // recycle releases the TypedArray once done.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitle);
        tvTitle.setText(a.getString(R.styleable.CommonTitle_titleText));
        // 0 means no rightIcon attribute, so the icon keeps its layout visibility.
        int rightIcon = a.getResourceId(R.styleable.CommonTitle_rightIcon, 0);
        if (rightIcon != 0) {
            ivRight.setImageResource(rightIcon);
            ivRight.setVisibility(VISIBLE);
        }
        String rightText = a.getString(R.styleable.CommonTitle_rightText);
        // A missing rightText attribute gives null, so the text view keeps its layout visibility.
        if (rightText != null) {
            tvRight.setText(rightText);
            tvRight.setVisibility(VISIBLE);
        }
        a.recycle();

        tvLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while no listener is set.
        if (mOnTitleClickListener == null) {
            return;
        }
        // Anything other than the left view is one of the two right views, so the icon and the
        // text share onRightClick.
        if (v == tvLeft) {
            mOnTitleClickListener.onLeftClick();
        } else {
            mOnTitleClickListener.onRightClick();
        }
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        mOnTitleClickListener = onTitleClickListener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setRightIcon(int resId) {
        ivRight.setImageResource(resId);
    }

    public void showRightIcon(boolean show) {
        ivRight.setVisibility(show ? VISIBLE : GONE);
    }

    public interface OnTitleClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
