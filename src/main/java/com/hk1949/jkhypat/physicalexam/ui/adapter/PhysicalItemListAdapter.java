/*
 * Lists exam project categories, each row showing a category name above a nested GridView of that
 * category's children. getView reuses rows through a ViewHolder stored in the tag. On every bind
 * it builds a new PhysicalItemGridAdapter over the category's child list and sets it on the row's
 * grid, so that grid adapter handles taps on individual children.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectChild;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemListAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * The constructor overwrites this with the caller's list itself, so later changes to that list
     * are seen on the next getCount.
     */
    private ArrayList<ExamProjectCategory> categoryLists = new ArrayList<>();
    private LayoutInflater mInflater;

    public PhysicalItemListAdapter(Activity context, ArrayList<ExamProjectCategory> categoryLists) {
        this.mContext = context;
        this.categoryLists = categoryLists;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categoryLists.size();
    }

    @Override
    public ExamProjectCategory getItem(int position) {
        return categoryLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.inflate_exam_cates_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        ExamProjectCategory exam = getItem(position);
        mViewHolder.tvCatesName.setText(exam.getClassName());
        // A recycled row may now stand for a different category, so a new grid adapter is built
        // for each bind, and setAdapter drops the previous category's children; a null child list
        // fails once the grid calls getCount.
        List<ExamProjectChild> childs = exam.getChildList();
        PhysicalItemGridAdapter mGridAdapter = new PhysicalItemGridAdapter(mContext, childs);
        mViewHolder.gridView.setAdapter(mGridAdapter);
        return convertView;
    }

    /**
     * Holds the name label and the nested grid, looked up once when the row is inflated.
     */
    private class ViewHolder {
        private TextView tvCatesName;
        private GridView gridView;

        private void initViews(View view) {
            tvCatesName = (TextView) view.findViewById(R.id.tvCatesName);
            gridView = (GridView) view.findViewById(R.id.gridView);
        }
    }
}
