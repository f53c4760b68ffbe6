/*
 * Lets a list item slide horizontally to reveal up to scrollLimit pixels and then snap fully open
 * or shut. The owner forwards each touch event of an item to onTouchEvent. That method drags the
 * item during mostly horizontal moves, reports taps through OnItemClickListener, and on release
 * starts a Scroller animation toward 0 or scrollLimit. FixPositionRunnable posts on the
 * main-thread Handler drive the animation frames, and each frame records in mScrolled and
 * mScrolledView whether the animated item rests open. While an item is open, the next gesture on
 * any item only closes it.
 */
package com.hk1949.jkhypat.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.Map;

public class ListViewItemHorizontalScrollHelper
{
	private Context mContext;
	/**
	 * Finger position at the previous event, used to compute each move's delta.
	 */
	private float mX;
	private float mY;
	/**
	 * Finger position at ACTION_DOWN, used only on release to tell a tap from a drag.
	 */
	private float mOriginalX;
	private float mOriginalY;
	/**
	 * One Scroller is shared by all items, so starting a snap or restore replaces any animation
	 * still in progress.
	 */
	private Scroller mScroller;
	private Handler mHandler;
	/**
	 * Written only by FixPositionRunnable.run: true, with the item's view, while the last animated
	 * item sits away from scrollX 0.
	 */
	private boolean mScrolled;
	private View mScrolledView;
	/**
	 * Keyed by item view; the entry is replaced with a new runnable on every touch event that
	 * isn't blocked, and animation frames repost the current entry for their view.
	 */
	private Map<View, FixPositionRunnable> mFixPositionRunnableMaps;
	private OnItemClickListener mOnItemClickListener;

	public ListViewItemHorizontalScrollHelper(Context context, OnItemClickListener onItemClickListener)
	{
		mContext = context;
		mOnItemClickListener = onItemClickListener;
		mScroller = new Scroller(mContext);
		// Main looper, so every scroll frame runs on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
		mFixPositionRunnableMaps = new HashMap<>();
	}

	/**
	 * 触摸若干次能使前一次触摸点击过的条目恢复原位
	 * 
	 * @param event
	 * @param horizontalScrollItem
	 *            可水平滚动的条目
	 * @param scrollLimit
	 *            可水平滚动的最大距离
	 * @return
	 */
	public boolean onTouchEvent(MotionEvent event, View horizontalScrollItem, int scrollLimit)
	{
		boolean intercept = false;
		// An item is open, so this whole gesture, whichever item it lands on, only animates the
		// open item back to 0.
		if (mScrolled)
		{
			System.out.println(mScrolled);
			horizontalScrollItem.getParent().requestDisallowInterceptTouchEvent(true);
			restoreScrollPositionSmoothly(mScrolledView);
			// Track the finger so a swipe continuing after the close starts from here, and keep
			// this gesture from ever counting as a click.
			mX = event.getX();
			mY = event.getY();
			// NaN makes the release distance NaN, and NaN compared with the slop is false.
			mOriginalX = Float.NaN;
			mOriginalY = Float.NaN;
			intercept = true;
		} else
		{
			// 为条目登记复位任务
			mFixPositionRunnableMaps.put(horizontalScrollItem, new FixPositionRunnable(horizontalScrollItem));
			// Actions other than these four leave intercept false.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					mX = event.getX();
					mY = event.getY();
					mOriginalX = event.getX();
					mOriginalY = event.getY();
					intercept = true;
					break;
				case MotionEvent.ACTION_MOVE:
					float dX = event.getX() - mX;
					float dY = event.getY() - mY;
					mX = event.getX();
					mY = event.getY();
					// A move counts as horizontal only when |dX| beats |dY| by more than 1 px; for
					// example dX 3, dY 2.5 stays vertical and the parent list keeps the gesture.
					if (Math.abs(dX) > Math.abs(dY) + 1)
					{
						horizontalScrollItem.getParent().requestDisallowInterceptTouchEvent(true);
						// The int cast truncates toward zero, so a 0.7 px move scrolls nothing;
						// the clamp keeps scrollX within 0..scrollLimit.
						horizontalScrollItem.scrollBy(getRealScrollBy(horizontalScrollItem, scrollLimit, (int)dX), 0);
						intercept = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					horizontalScrollItem.getParent().requestDisallowInterceptTouchEvent(false);
					// 判断是点击还是左右移动
					double distance = Math.sqrt(Math.pow(event.getX() - mOriginalX, 2) + Math.pow(event.getY() - mOriginalY, 2));
					// Only ACTION_UP can click, so a cancelled gesture never does; the slop is the
					// platform's density-scaled touch threshold.
					if (event.getAction() == MotionEvent.ACTION_UP && distance < ViewConfiguration.get(mContext).getScaledTouchSlop())
					{
						horizontalScrollItem.performClick();
						if (mOnItemClickListener != null)
						{
							mOnItemClickListener.onItemClick(horizontalScrollItem);
						}
					}

					// Runs after a click too, snapping the item to the nearer end.
					fixPosition(horizontalScrollItem, scrollLimit);
					break;
			}
		}

		return intercept;
	}

	/**
	 * 使列表条目恢复原位
	 * 
	 * @param horizontalScrollItem
	 */
	public void restoreScrollPosition(View horizontalScrollItem)
	{
		// Jumps without animation; mScrolled and mScrolledView change only on a later
		// FixPositionRunnable run.
		horizontalScrollItem.scrollTo(0, 0);
	}

	/**
	 * 使列表条目平滑恢复原位
	 * 
	 * @param horizontalScrollItem
	 */
	public void restoreScrollPositionSmoothly(View horizontalScrollItem)
	{
		if (horizontalScrollItem != null)
		{
			// Animates from the current scrollX by its negative, ending at 0; scrollX 150 gives dx
			// -150.
			mScroller.startScroll(horizontalScrollItem.getScrollX(), 0, -horizontalScrollItem.getScrollX(), 0);
			mHandler.post(mFixPositionRunnableMaps.get(horizontalScrollItem));
		}
	}

	/**
	 * A finger moving right scrolls back toward 0 but not below it: scrollX 30 with dX 50 gives
	 * -30. A finger moving left scrolls toward scrollLimit but not past it: limit 200, scrollX
	 * 180, dX -50 gives min(20, 50) = 20.
	 */
	private int getRealScrollBy(View scrollView, int scrollLimit, int expectScrollBy)
	{
		return expectScrollBy > 0 ? -Math.min(scrollView.getScrollX(), expectScrollBy) : Math.min(scrollLimit - scrollView.getScrollX(), -expectScrollBy);
	}

	/**
	 * 按Scroller的进度逐帧滚动条目，并记录条目是否处于滚动状态
	 *
	 */
	private class FixPositionRunnable implements Runnable
	{
		private View scrollView;

		public FixPositionRunnable(View scrollView)
		{
			this.scrollView = scrollView;
		}

		@Override
		public void run()
		{
			// State is read before this frame moves, so the final run, where computeScrollOffset
			// returns false, records the resting position.
			mScrolled = scrollView.getScrollX() != 0;
			mScrolledView = mScrolled ? scrollView : null;
			if (mScroller.computeScrollOffset())
			{
				scrollView.scrollTo(mScroller.getCurrX(), 0);
				mHandler.post(mFixPositionRunnableMaps.get(scrollView));
			}
		}
	}

	private void fixPosition(View scrollView, int scrollLimit)
	{
		// Snaps open when past half of scrollLimit (integer division), else closed: with limit
		// 200, scrollX 120 gives dx 80 and ends at 200, while scrollX 90 gives dx -90 and ends at
		// 0; exactly 100 closes.
		int destX = scrollView.getScrollX() > scrollLimit / 2 ? scrollLimit - scrollView.getScrollX() : -scrollView.getScrollX();
		mScroller.startScroll(scrollView.getScrollX(), 0, destX, 0);
		mHandler.post(mFixPositionRunnableMaps.get(scrollView));
	}

	public interface OnItemClickListener
	{
		public void onItemClick(View horizontalScrollItem);
	}
}
