/*
 * A frame layout that inflates the cart button layout and shows a count badge on it. addViews
 * finds the badge text view once, and setCartCount updates it. Every constructor calls init, which
 * sets the count to zero, so the badge starts hidden.
 */
package com.hk1949.jkhypat.widget.mall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.DrawableFactory;

public class ShoppingCart extends FrameLayout {

    TextView tvCount;

    public ShoppingCart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addViews();
        setCartCount(0);

    }

    public ShoppingCart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShoppingCart(Context context) {
        super(context);
        init();
    }

    private void addViews() {
        // Inflating with a null parent means the layout's own root layout attributes are not
        // applied, so addView gives it default FrameLayout parameters.
        View cartView = LayoutInflater.from(getContext()).inflate(R.layout.shoppingcart_button, null);
        tvCount = (TextView) cartView.findViewById(R.id.tv_count);

        Drawable tvBg = DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, Color.parseColor("#E0E0E0"));
        tvCount.setBackgroundDrawable(tvBg);
        // The stroke background is drawn at 70% opacity.
        tvCount.setAlpha(0.7f);


        addView(cartView);
    }

    public void setCartCount(int count) {
        // A zero or negative count still sets the text but hides the badge with INVISIBLE, which
        // keeps its space. For example, 0 hides it and 3 shows "3".
        if (count <= 0) {
            tvCount.setText("" + count);
            tvCount.setVisibility(INVISIBLE);
        } else {
            tvCount.setText("" + count);
            tvCount.setVisibility(VISIBLE);
        }
    }
}
