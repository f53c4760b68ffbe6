/*
 * Binds a list of ExceptionProject items to RecyclerView rows inflated from project_exam_item,
 * each showing the item's exception name. A tap on a row's content area goes to the
 * OnLookListener, if one is set, with the item and its position.
 */
package com.hk1949.jkhypat.disease.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.disease.data.model.ExceptionProject;

import java.util.ArrayList;
import java.util.List;

public class ProjectExceptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list itself, so the caller refills that list
     * and then calls notifyDataSetChanged to update the rows.
     */
    private List<ExceptionProject> exceptionProjects = new ArrayList<>();
    private Activity mContext;
    private OnLookListener onLookListener;

    public ProjectExceptionAdapter(Activity context, List<ExceptionProject> datas) {
        mContext = context;
        this.exceptionProjects = datas;
    }

    public void setOnLookListener(OnLookListener onLookListener) {
        this.onLookListener = onLookListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = mContext.getLayoutInflater().inflate(R.layout.project_exam_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolder.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ExceptionProject exceptionProject = exceptionProjects.get(position);
        viewHolder.tvName.setText(exceptionProject.getExceptionName());
        // A fresh listener on each bind replaces the one left by the row's previous item, so a
        // recycled row reports its current item.
        viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLookListener != null) {
                    onLookListener.lookItem(exceptionProject, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return exceptionProjects.size();
    }

    public interface OnLookListener {
        void lookItem(ExceptionProject exceptionProject, int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private View layoutContent;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_title);
            layoutContent = itemView.findViewById(R.id.layout_content);
        }
    }
}
