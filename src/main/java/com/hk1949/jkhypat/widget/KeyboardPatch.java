/*
 * Keeps a view clear of the soft keyboard. On each global layout of the window, it measures how
 * much of the window's bottom lies outside the visible frame and sets the view's bottom padding to
 * its starting padding plus that height. Nothing happens until enable() registers the listener.
 */
package com.hk1949.jkhypat.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a view above the soft keyboard: while the keyboard covers the bottom of the window, the
 * view gets that much bottom padding.
 */
public class KeyboardPatch implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View decorView;
    private final View contentView;
    private final int paddingBottom;

    public KeyboardPatch(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        // The starting padding is kept so it can be restored when the keyboard hides.
        this.paddingBottom = contentView.getPaddingBottom();
    }

    public void enable() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        // For example, a root 1920 high with a visible bottom of 1200 gives 720 covered, so a
        // starting padding of 16 becomes 736.
        int covered = decorView.getRootView().getHeight() - visible.bottom;
        int bottom = covered > 0 ? paddingBottom + covered : paddingBottom;
        // Padding is only set when it differs, so each layout does not set off another one.
        if (contentView.getPaddingBottom() != bottom) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), bottom);
        }
    }
}
