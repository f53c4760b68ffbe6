/*
 * A RecyclerView adapter that binds each lesson's title and picture and forwards taps to an
 * optional OnItemClick. It reads the list passed in, not a copy, so the caller must notify the
 * adapter after changing that list. Each bind attaches a new click listener that holds that
 * position's lesson, so a recycled row always reports the lesson it currently shows.
 */
package com.hk1949.jkhypat.home.lesson.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.LessonBean;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;

/**
 * The lessons strip of the home tab: picture and title of each lesson; a tap goes to OnItemClick.
 */
public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.ViewHolder> {

    /**
     * Callback for a tapped lesson. It receives the LessonBean itself rather than its position.
     */
    public interface OnItemClick {
        void click(LessonBean lesson);
    }

    private Context context;
    private List<LessonBean> lessons;
    /**
     * Null until setOnItemClick is called. Until then taps are ignored.
     */
    private OnItemClick onItemClick;

    public LessonAdapter(Context context, List<LessonBean> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below captures this row's lesson.
        final LessonBean lesson = lessons.get(position);
        holder.tvTitle.setText(lesson.getTitle());
        // The picture address is built by URL.getHealthPic from titlePic. The default_liebiao_fuwu
        // drawable is passed as the loader's placeholder image.
        ImageLoader.displayImage(URL.getHealthPic(lesson.getTitlePic()), holder.ivPic,
                ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
        // A new listener on each bind replaces the one from the row's earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is checked at tap time, so a callback set after binding still
                // receives later taps.
                if (onItemClick != null) {
                    onItemClick.click(lesson);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    /**
     * Looks up the picture and title views once per inflated row, so binds need no findViewById
     * calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
