/*
 * A BaseAdapter that shows each lesson's picture and title. It reads the ArrayList passed in, not
 * a copy, so the caller changes that list and then calls notifyDataSetChanged. getView reuses a
 * recycled row when one is given and rebinds both the title and the image every time.
 */
package com.hk1949.jkhypat.home.lesson.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.LessonBean;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.ArrayList;

/**
 * The lessons grid: picture and title of each lesson.
 */
public class ContentLessonAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LessonBean> lessons;

    public ContentLessonAdapter(Context context, ArrayList<LessonBean> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public LessonBean getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position itself, so ids change whenever the list is reordered or
        // items are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. A reused row's old title and image are
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false);
        }
        LessonBean lesson = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(lesson.getTitle());
        // The lesson's titlePic goes through URL.getHealthPic before loading. The
        // default_liebiao_fuwu drawable is passed as the loader's placeholder image.
        ImageLoader.displayImage(URL.getHealthPic(lesson.getTitlePic()), (ImageView) convertView.findViewById(R.id.iv_pic),
                ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
        return convertView;
    }
}
