/*
 * Binds each PhysicalItem to an item_clinical_significance row, reusing convertView and filling
 * the group name and the clinical meaning rendered from HTML.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;

import java.util.List;

/**
 * The clinical meaning of each exam item: the item's name over its meaning (HTML).
 */
public class ClinicalSignificeAdapter extends BaseListAdapter<PhysicalItem> {

    public ClinicalSignificeAdapter(Context context, List<PhysicalItem> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached, since the list attaches
            // the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clinical_significance, parent, false);
        }
        PhysicalItem item = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getItemGroupName());
        String meaning = item.getClinicalMeaning();
        ((TextView) convertView.findViewById(R.id.tvContent)).setText(meaning == null ? "" : Html.fromHtml(meaning));
        return convertView;
    }
}
