/*
 * Lists the products of an order for evaluation; each row shows the product image, its name and an
 * evaluate button whose text, look and enabled state follow the product's current status. Clicks
 * on the button are passed with the row position to an OnGoodEvaluateListener set by the owner,
 * and nothing happens while none is set. When SingleGoodsEvaluateActivity marks a bean as
 * evaluated, binding that bean again here shows the disabled "已评价" state.
 */
package com.hk1949.jkhypat.product.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.bean.ProductOrderDetailBean;
import com.hk1949.jkhypat.utils.ImageLoader;

import java.util.List;

public class SingleGoodsAdapter extends BaseListAdapter<ProductOrderDetailBean> {

    /**
     * Optional callback; it is null until setOnGoodEvaluateListener is called.
     */
    private OnGoodEvaluateListener onGoodEvaluateListener;

    public SingleGoodsAdapter(Context context, List<ProductOrderDetailBean> datas) {
        super(context, datas);
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView evaluate;

        public ViewHolder(View root) {
            icon = (ImageView) root.findViewById(R.id.icon);
            name = (TextView) root.findViewById(R.id.name);
            evaluate = (TextView) root.findViewById(R.id.evaluate);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_goods_evaluate_single_goods, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductOrderDetailBean product = mDatas.get(position);
        ImageLoader.displayImage(product.getProductPic(), holder.icon, R.drawable.default_shangpin);
        holder.name.setText(product.getProductName());
        // Evaluated products get a grey, disabled button; any other status gets the blue, enabled
        // one.
        if (product.getCurrentStatus() == ProductOrderDetailBean.CURRENT_STATUS_EVALUATED) {
            holder.evaluate.setBackgroundResource(R.drawable.bg_gray_4);
            holder.evaluate.setTextColor(mContext.getResources().getColor(R.color.gray_text));
            holder.evaluate.setText("已评价");
            // Disabling the view keeps the click listener below from firing for an already
            // evaluated product.
            holder.evaluate.setEnabled(false);
        } else {
            holder.evaluate.setBackgroundResource(R.drawable.bg_blue_8);
            holder.evaluate.setTextColor(mContext.getResources().getColor(R.color.blue_3));
            holder.evaluate.setText("评价晒单");
            holder.evaluate.setEnabled(true);
        }

        // A new listener is set on every bind so a recycled row reports its current position, not
        // the one it was first created for.
        holder.evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after rows were bound still
                // receives clicks.
                if (onGoodEvaluateListener != null) {
                    onGoodEvaluateListener.onEvaluate(position);
                }

            }
        });

        return convertView;
    }

    public interface OnGoodEvaluateListener {
        void onEvaluate(int position);
    }

    /**
     * Replaces any earlier listener; passing null turns the button clicks into no-ops.
     */
    public void setOnGoodEvaluateListener(OnGoodEvaluateListener mListener) {
        this.onGoodEvaluateListener = mListener;
    }
}
