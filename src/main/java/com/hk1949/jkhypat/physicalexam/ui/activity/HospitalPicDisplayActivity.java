/*
 * Shows a hospital's pictures full screen in a ViewPager built in code, with no layout file.
 * onCreate reads the picture list from the intent and sets an inline PagerAdapter. The adapter
 * makes one ImageView per page, loads its URL through ImageLoader and finishes the activity when
 * the view is tapped. onCreate then moves the pager to the tapped index.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a hospital, one a page, opened at the picture tapped in the hospital detail
 * ("key_hospital_pic": the pictures, "key_pic_pos": the index tapped). A tap closes it.
 */
public class HospitalPicDisplayActivity extends AppCompatActivity {

    /**
     * Read by every adapter callback, so it must never be null once onCreate has run.
     */
    private List<Hospital.HospitalPic> pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unchecked cast. A missing extra gives null, which is replaced just below.
        pics = (List<Hospital.HospitalPic>) getIntent().getSerializableExtra("key_hospital_pic");
        if (pics == null) {
            // With an empty list getCount returns 0 and the pager stays blank instead of throwing
            // on pics.size().
            pics = new ArrayList<>();
        }
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(0xFF000000);
        setContentView(viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, returned from instantiateItem, so
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(HospitalPicDisplayActivity.this);
                ImageLoader.displayImage(pics.get(position).getPicUrl(), imageView, ImageLoader.getCommon());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page's view when the pager drops it, so only the pages the pager
                // keeps stay attached.
                container.removeView((View) object);
            }
        });
        // Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no
        // adapter. A missing extra opens the first picture.
        viewPager.setCurrentItem(getIntent().getIntExtra("key_pic_pos", 0));
    }
}
