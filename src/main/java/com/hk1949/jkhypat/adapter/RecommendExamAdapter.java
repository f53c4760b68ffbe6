/*
 * Shows recommended exam items as checkable rows with a title, clinical meaning, promotional price
 * and struck-through original price, using the mContext and mDatas kept by BaseListAdapter. Each
 * bind runs initValue, then initEvent. The first detaches the checkbox listener and copies the
 * item's selected flag into the checkbox; the second attaches a fresh listener. Ticking or
 * unticking stores the flag on the PhysicalItem itself, so the choice survives row recycling, and
 * then notifies the CallBack through select or unSelect.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.utils.NumberUtil;

import java.util.List;

public class RecommendExamAdapter extends BaseListAdapter<PhysicalItem> {

    private CallBack callBack;

    public RecommendExamAdapter(Context context, List<PhysicalItem> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false applies the row layout's size
            // parameters without adding the view to the parent here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_exam, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Order matters: if the listener were attached before the checked state is set, setChecked
        // would fire it and report a select or unselect the user never made.
        initValue(mViewHolder, position);
        initEvent(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        PhysicalItem exam = mDatas.get(position);
        // Cleared because a recycled row still holds a listener bound to another item.
        holder.cbSelected.setOnCheckedChangeListener(null);
        if (exam.isSelected()) {
            holder.cbSelected.setChecked(true);
        } else {
            holder.cbSelected.setChecked(false);
        }
        holder.tvTitle.setText(exam.getItemGroupName());
        holder.tvContent.setText(exam.getClinicalMeaning());
        // Both prices get a ¥ prefix and are formatted through NumberUtil; the promotional price
        // is first converted with doubleValue.
        holder.tvActualPrice.setText("¥" + NumberUtil.formatValue(exam.getPricePromote().doubleValue()));
        holder.tvOrginPrice.setText("¥" + NumberUtil.formatValue(exam.getPriceOrigin()));
        // setFlags replaces the whole flag set, so anti-aliasing is switched back on right after.
        holder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvOrginPrice.getPaint().setAntiAlias(true);
    }

    private void initEvent(ViewHolder mViewHolder, final int position) {
        final PhysicalItem exam = mDatas.get(position);
        mViewHolder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag lives on the item, so initValue restores the checkbox from it whenever
                // this item is bound again.
                if (isChecked) {
                    exam.setSelected(true);
                } else {
                    exam.setSelected(false);
                }
                // Without a registered callback the flag still changes; no one is notified.
                if (callBack != null) {
                    if (isChecked) {
                        callBack.select(position, exam);
                    } else {
                        callBack.unSelect(position, exam);
                    }
                }
            }
        });
    }

    private class ViewHolder {
        private CheckBox cbSelected;
        private TextView tvContent;
        private TextView tvActualPrice;
        private TextView tvOrginPrice;
        private TextView tvTitle;

        public ViewHolder(View rootView) {
            cbSelected = (CheckBox) rootView.findViewById(R.id.cbSelected);
            tvContent = (TextView) rootView.findViewById(R.id.tvContent);
            tvActualPrice = (TextView) rootView.findViewById(R.id.tvActualPrice);
            tvOrginPrice = (TextView) rootView.findViewById(R.id.tvOrginPrice);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }

    public static interface CallBack {
        public void select(int position, PhysicalItem bean);

        public void unSelect(int position, PhysicalItem bean);
    }
}
