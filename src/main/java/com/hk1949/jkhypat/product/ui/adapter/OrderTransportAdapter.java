/*
 * Displays shipment tracking entries in a list, each row a single TextView holding the entry's
 * text and, on the next line, its time. getView reuses rows through a tagged ViewHolder, and
 * initValue colours position 0 blue and every other row grey, so whichever entry the caller puts
 * first is highlighted.
 */
package com.hk1949.jkhypat.product.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.product.data.mode.OrderDetailTransport;

import java.util.List;

public class OrderTransportAdapter extends BaseListAdapter<OrderDetailTransport.TransportInfo> {

    public OrderTransportAdapter(Context context, List<OrderDetailTransport.TransportInfo> datas) {
        super(context, datas);
    }

    private class ViewHolder {
        private TextView tvTransportContent;

        public ViewHolder(View view) {
            tvTransportContent = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    private void initValue(ViewHolder viewHolder, int position) {
        // Both branches set the colour because a recycled row may previously have been the blue
        // first row.
        if (position == 0) {
            viewHolder.tvTransportContent.setTextColor(mContext.getResources().getColor(R.color.blue_1));
        } else {
            viewHolder.tvTransportContent.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        }
        viewHolder.tvTransportContent.setText(mDatas.get(position).getContext() + "\n" + mDatas.get(position).getFtime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            // With a null parent the root layout's own layout_ attributes are not applied when
            // inflating.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_transport_item, null, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        initValue(mViewHolder, position);
        return convertView;
    }
}
