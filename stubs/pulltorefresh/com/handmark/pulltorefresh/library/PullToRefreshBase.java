// Stand-in for handmark PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves
// as a compiled library. Only the members this app calls, written from its callers: a vertical
// frame around the real scrolling view, a pull down at the top or a pull up at the bottom (as the
// mode allows) starts a refresh and calls OnRefreshListener2; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0, PULL_START = 1, PULL_END = 2;

    private final T mRefreshableView;
    private final View mStartIndicator;
    private final View mEndIndicator;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private int mPull = PULL_NONE;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        // The wrapped view takes the layout's attributes: the frame's visibility counts, the view's padding.
        mRefreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        mStartIndicator = newIndicator(context);
        mEndIndicator = newIndicator(context);
        addIndicators(mStartIndicator, mEndIndicator);
    }

    /** Creates the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the two refresh indicators: above and below the wrapped view. */
    protected void addIndicators(View start, View end) {
        addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(end, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static View newIndicator(Context context) {
        FrameLayout frame = new FrameLayout(context);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        bar.setVisibility(View.GONE);
        frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    private static void showIndicator(View indicator, boolean show) {
        ((FrameLayout) indicator).getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh from the top as a pull down would; does nothing while one runs. */
    public final void setRefreshing() {
        if (!mRefreshing) {
            startRefresh(PULL_START);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        showIndicator(mStartIndicator, false);
        showIndicator(mEndIndicator, false);
    }

    private void startRefresh(int pull) {
        mRefreshing = true;
        showIndicator(pull == PULL_START ? mStartIndicator : mEndIndicator, true);
        if (mListener != null) {
            if (pull == PULL_START) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                detectPull(event);
                break;
            default:
                break;
        }
        return mPull != PULL_NONE;
    }

    /** Starts a pull once a move passes the touch slop the way the mode and the view allow. */
    private void detectPull(MotionEvent event) {
        if (mRefreshing || mPull != PULL_NONE) {
            return;
        }
        float dy = event.getY() - mDownY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPull = PULL_START;
        } else if (-dy > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPull = PULL_END;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                detectPull(event);
                if (mPull != PULL_NONE) {
                    showIndicator(mPull == PULL_START ? mStartIndicator : mEndIndicator, true);
                }
                return mPull != PULL_NONE;
            case MotionEvent.ACTION_UP:
                int pull = mPull;
                mPull = PULL_NONE;
                float distance = Math.abs(event.getY() - mDownY);
                if (pull != PULL_NONE && !mRefreshing && distance > 2 * mTouchSlop) {
                    startRefresh(pull);
                    return true;
                }
                if (!mRefreshing) {
                    onRefreshComplete();
                }
                return pull != PULL_NONE;
            case MotionEvent.ACTION_CANCEL:
                mPull = PULL_NONE;
                if (!mRefreshing) {
                    onRefreshComplete();
                }
                return true;
            default:
                return false;
        }
    }
}
