/*
 * RecyclerView form of the category list: each item shows a category name and a GridView filled by
 * a PhysicalItemGridAdapter over that category's children. onCreateViewHolder inflates the same
 * row layout that PhysicalItemListAdapter uses, and MyViewHolder looks up the two views once.
 * onBindViewHolder then writes the data for the given position.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectChild;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mContext;
    private List<ExamProjectCategory> categoryLists = new ArrayList<>();

    public PhysicalItemRecycleAdapter(Activity mContext, List<ExamProjectCategory> datas) {
        this.mContext = mContext;
        this.categoryLists = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mContext.getLayoutInflater().inflate(R.layout.inflate_exam_cates_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a MyViewHolder for every viewType.
        MyViewHolder myHolder = (MyViewHolder) holder;
        ExamProjectCategory exam = categoryLists.get(position);
        myHolder.tvCatesName.setText(exam.getClassName());
        // A bound holder may have shown another category before, so a fresh grid adapter is set
        // each time; the grid then reads only this category's children.
        List<ExamProjectChild> childs = exam.getChildList();
        PhysicalItemGridAdapter mGridAdapter = new PhysicalItemGridAdapter(mContext, childs);
        myHolder.gridView.setAdapter(mGridAdapter);
    }

    @Override
    public int getItemCount() {
        return categoryLists.size();
    }

    /**
     * Stores the name label and nested grid so that binds do no view lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCatesName;
        private GridView gridView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvCatesName = (TextView) itemView.findViewById(R.id.tvCatesName);
            gridView = (GridView) itemView.findViewById(R.id.gridView);
        }
    }
}
