// Stand-in for handmark PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshListView).
// The refresh indicators sit in the list as its header and footer rows, so the list starts with one
// header. defaultScrollListener and isIdle() are this app's own additions to the list: the listener
// records whether the list is scrolling and, once it stops, redraws the visible rows, so that rows
// built while isIdle() was false can load their images.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private boolean mIdle = true;

    public final AbsListView.OnScrollListener defaultScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            boolean wasIdle = mIdle;
            mIdle = scrollState == SCROLL_STATE_IDLE;
            if (mIdle && !wasIdle) {
                view.invalidateViews();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isIdle() {
        return mIdle;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addIndicators(View start, View end) {
        addView(getRefreshableView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getRefreshableView().addHeaderView(start, null, false);
        getRefreshableView().addFooterView(end, null, false);
    }
}
