/*
 * Shows a list of order cancel reasons, each row a label with a selected or unselected icon taken
 * from the reason's checked flag. The adapter never changes that flag itself. A row tap only
 * reports the row position through the callback set with setCallBack, so the caller updates the
 * reasons and asks the list to redraw.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.OrderCancelReason;

import java.util.ArrayList;
import java.util.List;

public class CancelOrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Replaced in the constructor by the caller's own list, not a copy, so edits the caller makes
     * to it show on the next redraw.
     */
    private List<OrderCancelReason> reasons = new ArrayList<OrderCancelReason>();
    private OnSelectReason onSelectReason;

    public CancelOrderAdapter(Context mContext,List<OrderCancelReason> reasons) {
        this.mContext = mContext;
        this.reasons = reasons;
        mInflater = LayoutInflater.from(mContext);
    }

    private Context mContext;

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public OrderCancelReason getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Rows are recycled: a new view gets its holder stored as the tag, and a reused one gets
        // it back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_cancel_order_reason,
                    null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        OrderCancelReason reason=getItem(position);
        mViewHolder.tvReason.setText(reason.getLabel());
        // Both branches set the icon so a recycled row never keeps the previous reason's state.
        if(reason.isChecked()){
            mViewHolder.ivReason.setImageResource(R.drawable.order_select);
        }else {
            mViewHolder.ivReason.setImageResource(R.drawable.order_unselect);
        }
        // A fresh listener is set on each bind so the tap reports this row's current position;
        // with no callback set the tap does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=onSelectReason){
                    onSelectReason.select(position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView tvReason;
        public ImageView ivReason;
        private void initViews(View view) {
            tvReason=(TextView)view.findViewById(R.id.tv_reason);
            ivReason=(ImageView)view.findViewById(R.id.iv_reason);
        }
    }
    public interface OnSelectReason{
        void select(int position);
    }
    public void setCallBack(OnSelectReason onSelectReason){
        this.onSelectReason=onSelectReason;
    }
}
