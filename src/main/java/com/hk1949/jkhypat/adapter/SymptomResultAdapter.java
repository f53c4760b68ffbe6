/*
 * Shows result symptoms in a grid built from the sysptom_item layout and remembers which ones the
 * user tapped. Each tap toggles the tapped symptom in a set and redraws the grid. The colours come
 * from SysptomAdapter.showSelected, so this grid and the symptom grid look the same. getSelected
 * walks the data list, so its output follows display order rather than tap order.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.SymptomResultBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 相关症状网格: 点一下选中, 再点取消; getSelected 按列表顺序返回选中的症状
 */
public class SymptomResultAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SymptomResultBean.SymptomBean> mDatas;
    /**
     * Keyed by the bean's equals and hashCode, not by position or view, so a selection survives
     * view recycling.
     */
    private Set<SymptomResultBean.SymptomBean> selected = new HashSet<>();

    public SymptomResultAdapter(Context context, ArrayList<SymptomResultBean.SymptomBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public SymptomResultBean.SymptomBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sysptom_item, parent, false);
        }
        final SymptomResultBean.SymptomBean symptom = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(symptom.getSymptomName());
        // Styled on every bind because a recycled view may still carry the colours of the item it
        // showed before.
        SysptomAdapter.showSelected(tvName, selected.contains(symptom));
        // The listener is replaced on each bind so it captures the symptom now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the symptom was absent, so this one call toggles: a
                // present symptom is dropped, an absent one is added.
                if (!selected.remove(symptom)) {
                    selected.add(symptom);
                }
                // Redraws the grid so the new colour appears at once.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public ArrayList<SymptomResultBean.SymptomBean> getSelected() {
        ArrayList<SymptomResultBean.SymptomBean> result = new ArrayList<>();
        // Example: data [A, B, C] with C tapped and then A returns [A, C].
        for (SymptomResultBean.SymptomBean symptom : mDatas) {
            if (selected.contains(symptom)) {
                result.add(symptom);
            }
        }
        return result;
    }
}
