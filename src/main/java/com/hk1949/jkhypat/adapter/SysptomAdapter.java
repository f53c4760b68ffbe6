/*
 * Shows Symptom objects in a grid built from the sysptom_item layout and keeps the tapped ones in
 * a set. Each tap toggles its symptom and redraws the grid. getSelected returns the chosen
 * symptoms in list order. showSelected is package-visible and is shared with SymptomResultAdapter,
 * so both grids use the same colours.
 */
package com.hk1949.jkhypat.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Symptom;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 症状网格: 点一下选中, 再点取消; getSelected 按列表顺序返回选中的症状
 */
public class SysptomAdapter extends BaseAdapter {

    private BaseActivity mActivity;
    private ArrayList<Symptom> mDatas;
    /**
     * Membership uses Symptom's equals and hashCode, so the selection follows the item, not the
     * recycled view.
     */
    private Set<Symptom> selected = new HashSet<>();

    public SysptomAdapter(BaseActivity activity, ArrayList<Symptom> datas) {
        mActivity = activity;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Symptom getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed for layout parameters only; with false the view is not attached
            // here.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.sysptom_item, parent, false);
        }
        final Symptom symptom = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(symptom.symptomName);
        // Reapplied on every bind so a recycled view drops the last item's selected colours.
        showSelected(tvName, selected.contains(symptom));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed remove means the symptom was not selected, so it is added; one tap
                // selects, the next clears.
                if (!selected.remove(symptom)) {
                    selected.add(symptom);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static void showSelected(TextView tvName, boolean isSelected) {
        // Selected: blue background with white text; otherwise white background with dark text.
        // Both attributes are set in each case, so either state fully overwrites the other.
        tvName.setBackgroundColor(isSelected ? Color.parseColor("#1B82D2") : Color.WHITE);
        tvName.setTextColor(isSelected ? Color.WHITE : Color.parseColor("#212121"));
    }

    public ArrayList<Symptom> getSelected() {
        ArrayList<Symptom> result = new ArrayList<>();
        // Walks mDatas rather than the set, so with [A, B, C] and taps B then A the result is [A,
        // B].
        for (Symptom symptom : mDatas) {
            if (selected.contains(symptom)) {
                result.add(symptom);
            }
        }
        return result;
    }
}
