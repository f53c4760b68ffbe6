/*
 * Shows the image paths passed under the "resultlist" argument as swipeable, zoomable pages.
 * onCreateView decodes every image up front into a PhotoView, downsampled toward the screen size,
 * and the pager adapter only attaches and detaches those prebuilt views. removeFrag returns to the
 * selector by removing the preview fragment and showing the selector fragment, both read from
 * static fields of MultiImageSelectorActivity.
 */
package me.nereo.multi_image_selector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mars.multiimageselector.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class MultiImagePreviewFragment extends Fragment {
    private ArrayList<String> resultList = new ArrayList<String>();
    private View view;
    private ViewPager vp_preview;
    private List<PhotoView> viewList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments holding this key must be set before the view is created, since the loops below
        // read the list directly.
        resultList=getArguments().getStringArrayList("resultlist");
        viewList = new ArrayList<PhotoView>();
        StringBuilder temp=new StringBuilder();
        for (int i=0;i<resultList.size();i++)
        {
            temp.append(resultList.get(i));
            temp.append("  ");
        }
        Log.e("lx-MultiImage..Fragment","MultiImagePreviewFragment->点击预览，选中图片个数："+resultList.size()+"，"+temp);
        view=inflater.inflate(R.layout.fragment_preview_multi_image,container,false);
        vp_preview=(ViewPager) view.findViewById(R.id.vp_preview);
        for (int i=0;i<resultList.size();i++)
        {
            // Each bitmap is decoded once and kept for the fragment's life, one PhotoView per path
            // in the same order, so pager position i shows resultList index i.
            Bitmap bm_temp=decodeSampled(resultList.get(i),
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            PhotoView v_temp=new PhotoView(getActivity());
            v_temp.setImageBitmap(bm_temp);
            viewList.add(v_temp);
        }
        vp_preview.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the views themselves, so an identity check matches the key returned by
                // instantiateItem.
                return view==object;
            }
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // Only detaches; the view stays in viewList so instantiateItem can attach it
                // again.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container,
                                          int position) {
                container.addView(viewList.get(position));
            return viewList.get(position);
            }
        });


        return view;
    }

    private Bitmap decodeSampled(String path, int reqWidth, int reqHeight)
    {
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path,opts);
        int sample=1;
        // Doubles while both halved dimensions still reach the target, keeping the result at least
        // the requested size: 4320x7680 against 1080x1920 gives 2, then 4, and stops at 8 because
        // 540 < 1080.
        while (opts.outWidth/(sample*2)>=reqWidth && opts.outHeight/(sample*2)>=reqHeight)
        {
            sample*=2;
        }
        opts.inSampleSize=sample;
        opts.inJustDecodeBounds=false;
        return BitmapFactory.decodeFile(path,opts);
    }

    public void removeFrag()
    {
        FragmentManager fragmanager=getFragmentManager();
        FragmentTransaction ft_temp=fragmanager.beginTransaction();
        ft_temp.remove(MultiImageSelectorActivity.multiImagePreviewFragment);
        ft_temp.show(MultiImageSelectorActivity.multiImageSelectorFragment);
        ft_temp.commit();
    }

}
