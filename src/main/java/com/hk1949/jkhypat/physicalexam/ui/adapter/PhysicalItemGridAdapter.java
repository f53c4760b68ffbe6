/*
 * Fills a grid with one icon-and-label cell per exam project child in the list it was given, and
 * opens PhysicalItemListActivity for a tapped child. getView reuses cells through a ViewHolder
 * kept in the view's tag. On each bind it sets the child's class name, loads its picture through
 * ImageLoader, and attaches a click listener that puts the child in the Intent under
 * "key_physical_item_child". The caller's list object itself is held, so getCount and getView
 * always read its current contents.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectChild;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalItemListActivity;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemGridAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so a null argument makes
     * getCount throw.
     */
    private List<ExamProjectChild> childLists = new ArrayList<>();
    private LayoutInflater mInflater;

    public PhysicalItemGridAdapter(Activity context, List<ExamProjectChild> childLists) {
        this.mContext = context;
        this.childLists = childLists;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return childLists.size();
    }

    @Override
    public ExamProjectChild getItem(int position) {
        return childLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.inflate_exam_child_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The child is final so the anonymous click listener below can capture it; each bind
        // installs a new listener, replacing the one left by the cell's previous child.
        final ExamProjectChild child = getItem(position);
        mViewHolder.tvIconName.setText(child.getClassName());
        // A path that StringUtil.isNull rejects goes to the loader as null, which clears the icon
        // and drops a load still pending for the cell's previous child.
        if (!StringUtil.isNull(child.getPicPath())){
            ImageLoader.displayImage(child.getPicPath(), mViewHolder.ivIcon, ImageLoader.getCommon());
        } else {
            ImageLoader.displayImage(null, mViewHolder.ivIcon, ImageLoader.getCommon());
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhysicalItemListActivity.class);
                // PhysicalItemListActivity reads the child back under this key, so the two must
                // match.
                intent.putExtra("key_physical_item_child", child);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the icon and label views once per inflated cell so that recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        private ImageView ivIcon;
        private TextView tvIconName;

        private void initViews(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
            tvIconName = (TextView) v.findViewById(R.id.tvIconName);
        }
    }
}
