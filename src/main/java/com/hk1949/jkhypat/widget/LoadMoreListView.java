package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when its last row comes into view, if the controller says
 * there is more data and no page is loading; the loading view shows at the foot until
 * loadComplete().
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private View loadingView;
    private boolean loading;
    private LoadController loadController;
    private OnLoadListener onLoadListener;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setLoadController(LoadController loadController) {
        this.loadController = loadController;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /** Ends the loading of a page: hides the loading view and lets the next page be asked for. */
    public void loadComplete() {
        loading = false;
        if (loadingView != null) {
            removeFooterView(loadingView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading || onLoadListener == null || totalItemCount == 0
                || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        if (loadController != null && !loadController.haveMoreData()) {
            return;
        }
        loading = true;
        if (loadingView != null) {
            addFooterView(loadingView, null, false);
        }
        onLoadListener.onLoadMore(this);
    }

    public interface LoadController {
        boolean haveMoreData();
    }

    public interface OnLoadListener {
        void onLoadMore(ListView listView);
    }
}
