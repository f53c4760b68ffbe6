/*
 * RecyclerView adapter that shows one exam item name per left_single_line row and opens the item's
 * interpretation page on tap. It holds the caller's list by reference, so the caller must call a
 * notify method after changing it. The click work is delegated to
 * PhysicalItemSeriesListAdapter.openItemDetail, so both lists open the same page.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.physicalexam.data.model.CatesExamCode;

import java.util.List;

/**
 * The exam items found by a search, one name a row; a tap opens the item's interpretation page.
 */
public class ItemByIconAdapter extends RecyclerView.Adapter<ItemByIconAdapter.ViewHolder> {
    private BaseActivity mContext;
    /**
     * The caller's list, not a copy. getItemCount and onBindViewHolder read it directly.
     */
    private List<CatesExamCode> mDatas;

    public ItemByIconAdapter(BaseActivity context, List<CatesExamCode> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.left_single_line, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CatesExamCode item = mDatas.get(position);
        holder.tvName.setText(item.getPhysicalName());
        // Set on every bind because holders are reused. The listener captures this position's
        // item, so a recycled row never opens the item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhysicalItemSeriesListAdapter.openItemDetail(mContext, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
