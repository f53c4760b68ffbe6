/*
 * Turns a flat list of physical exam items into a sectioned table. InputProcessor.classifyByGroup
 * groups the items, and each group becomes a synthetic header item followed by that group's own
 * items in formatedDatas. positions records where the headers sit, getCount reports the flattened
 * size, and getView uses positions to choose header or item binding. formatData runs in the
 * constructor and again before each notifyDataSetChanged, so callers must change mDatas and then
 * call notifyDataSetChanged to rebuild the table.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.business.process.InputProcessor;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperReportDetailAdapter extends BaseListAdapter<DictPhysicalItem> {
    /**
     * Replaced on each formatData call by the map classifyByGroup returns; that map's iteration
     * order decides the order in which groups appear.
     */
    private Map<DictPhysicalGroup, List<DictPhysicalItem>> groupToItemsMap = new HashMap<>();
    /**
     * Rows actually displayed: headers and items interleaved. getCount and both binders read this
     * list, not mDatas.
     */
    private List<DictPhysicalItem> formatedDatas = new ArrayList<>();
    /**
     * Indices in formatedDatas that hold group headers rather than real items.
     */
    private List<Integer> positions = new ArrayList<>();

    public PaperReportDetailAdapter(Context context, List<DictPhysicalItem> datas) {
        super(context, datas);

        formatData();
    }

    @Override
    public int getCount() {
        return formatedDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_display_paper_detail, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (positions.contains(position)) {
            initGroupValue(holder, position);
        } else {
            initItemValue(holder, position);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        formatData();
        super.notifyDataSetChanged();
    }

    /**
     * Example: group A with items a1 and a2, plus group B with b1, gives formatedDatas [A, a1, a2,
     * B, b1] and positions [0, 3]; an empty mDatas yields no rows.
     */
    private void formatData() {
        groupToItemsMap.clear();
        groupToItemsMap = InputProcessor.classifyByGroup(mDatas);

        formatedDatas.clear();
        positions.clear();
        for (Map.Entry<DictPhysicalGroup, List<DictPhysicalItem>> entry : groupToItemsMap.entrySet()) {
            // The header is a fresh item that carries only the group code and name, so its result
            // fields stay unset.
            DictPhysicalItem item = new DictPhysicalItem();
            item.setItemGroupCode(entry.getKey().getItemGroupCode());
            item.setItemGroupName(entry.getKey().getItemGroupName());

            // The size is read before the header is added, so the stored index is the header's own
            // index.
            positions.add(formatedDatas.size());
            formatedDatas.add(item);
            formatedDatas.addAll(entry.getValue());
        }
    }

    private void initGroupValue(ViewHolder holder, int position) {
        DictPhysicalItem item = formatedDatas.get(position);

        //表格title，tvKey宽度改为填充父窗体
        ViewGroup.LayoutParams lp = holder.tvKey.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.tvKey.setLayoutParams(lp);
        holder.tvKey.setText(item.getItemGroupName());
        // Background and text colour are set on every bind because a row view may be recycled
        // between a header and an item.
        holder.convertView.setBackgroundColor(mContext.getResources().getColor(R.color.blue_1));
        holder.tvKey.setTextColor(Color.parseColor("#ffffff"));
    }

    private void initItemValue(ViewHolder holder, int position) {
        DictPhysicalItem item = formatedDatas.get(position);

        holder.tvKey.setText(item.getItemName() + (StringUtil.isNull(item.getItemUnit()) ? "" : item.getItemUnit()));
        // Width goes back to wrap content, undoing the full width a header may have left on this
        // recycled view.
        ViewGroup.LayoutParams lp = holder.tvKey.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.tvKey.setLayoutParams(lp);

        holder.tvKey.setTextColor(Color.parseColor("#333333"));
        // A numeric quantity result takes precedence; without one the qualitative result is shown,
        // or an empty string when StringUtil.isNull reports it empty.
        if (item.getQuantityResult() == null) {
            holder.tvValue.setText(StringUtil.isNull(item.getQualitativeResult()) ? "" : item.getQualitativeResult());
        } else {
            holder.tvValue.setText(String.valueOf(item.getQuantityResult()));
        }

        //设置背景
        if (position % 2 == 0) {
            // Parity uses the flattened position, which counts headers: in [A, a1, a2, B, b1], a1
            // at 1 is gray and a2 at 2 and b1 at 4 are white.
            holder.convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_1));
        }
    }

    /**
     * Keeps the row root so the header and item binders can recolour the whole row, not just its
     * text views.
     */
    private class ViewHolder {
        View convertView;
        TextView tvKey;
        TextView tvValue;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
            this.tvKey = (TextView) this.convertView.findViewById(R.id.tvKey);
            this.tvValue = (TextView) this.convertView.findViewById(R.id.tvValue);
        }

    }
}
