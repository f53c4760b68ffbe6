/*
 * A swipe-refresh layout that creates and holds its own vertical RecyclerView and turns two
 * gestures into callbacks. A pull-down refresh calls onPullDown. In BOTH mode only, stopping with
 * the last item visible calls onPullUp. The scroll listener records the last visible position on
 * each scroll and checks it when scrolling stops, skipping the check while a refresh is running.
 * mode starts as null, which canPullUp treats the same as PULL_DOWN.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PullToRefreshRecyclerView extends SwipeRefreshLayout {
	OnPullCallBack onPullCallBack;
	private RecyclerView recyclerView;
	Mode mode;
	/**
	 * Updated in onScrolled and read when scrolling goes idle; it stays 0 until the first scroll.
	 */
	int lastVisibleItem = 0;

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public static enum Mode {
		BOTH, PULL_DOWN
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshRecyclerView(Context context) {
		super(context);
		init();
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public boolean canPullUp() {
		return mode == Mode.BOTH;
	}

	private void init() {
		recyclerView = new RecyclerView(getContext());
		recyclerView.setVerticalScrollBarEnabled(true);
		recyclerView.setHasFixedSize(true);
		recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext());
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 当不滚动时
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (lastVisibleItem + 1 == recyclerView.getAdapter()
							.getItemCount() && !isRefreshing()) {
						if (canPullUp()) {
							if (onPullCallBack != null) {
								onPullCallBack.onPullUp();
							}
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = ((LinearLayoutManager) recyclerView
						.getLayoutManager()).findLastVisibleItemPosition();
			}
		});

		LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(recyclerView);
		// A pull-down refresh is forwarded in either mode; stopping the refresh spinner is left to
		// the caller.
		setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (onPullCallBack != null) {
					onPullCallBack.onPullDown();
				}
			}
		});
	}

	public void setOnPullCallBack(OnPullCallBack cb) {
		this.onPullCallBack = cb;
	}

	public static interface OnPullCallBack {
		void onPullDown();

		void onPullUp();
	}

}
