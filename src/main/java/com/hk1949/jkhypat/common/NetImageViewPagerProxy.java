/*
 * Fills a ViewPager with image pages, one per path. setPaths inflates every page at once and
 * starts each image load through ImageLoader with a placeholder drawable. It then attaches a fresh
 * adapter that hands those same views to the pager. setViewPager must be called before setPaths,
 * since setPaths uses the pager directly.
 */
package com.hk1949.jkhypat.common;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.ImageLoader;

public class NetImageViewPagerProxy
{
	MyPagerAdapter mPagerAdapter;
	ViewPager viewPager;
	View[] views;
	String[] paths;
	Activity mActivity;

	public NetImageViewPagerProxy(Activity activity)
	{
		this.mActivity = activity;
	}

	private Activity getActivity()
	{
		return mActivity;
	}

	public void setViewPager(ViewPager v)
	{
		this.viewPager = v;
	}

	public void setPaths(String[] paths)
	{
		this.paths = paths;
		// One page view per path, all created up front and kept for the adapter's lifetime; an
		// empty array gives a pager with no pages.
		views = new View[paths.length];
		for (int i = 0; i < views.length; i++)
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.home_image_item,null);
			views[i] = view;
			ImageView imgView = (ImageView) views[i].findViewById(R.id.iv_image);
			ImageLoader.displayImage(paths[i], imgView, ImageLoader.getCommon(R.drawable.default_shangpin));
		}

		mPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(mPagerAdapter);
		// Opens on the second page, index 1, not the first.
		viewPager.setCurrentItem(1);
		mPagerAdapter.notifyDataSetChanged();
	}

	private class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key object, so identity is the
			// whole test.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(views[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(views[position]);
			return views[position];
		}

	}

}
