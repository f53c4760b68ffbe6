/*
 * Shows filter groups, each row a title and a grid of options bound through a new
 * FilterItemAdapter on every bind. Tapping an option clears every option of that group and checks
 * the tapped one, giving one choice per group. Then notifyDataSetChanged rebinds the rows so the
 * fresh grid adapters read the new flags.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;

import java.util.List;

public class FilterAdapter extends BaseListAdapter<FilterType>{
    public FilterAdapter(Context context, List<FilterType> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_phy_exam_filter_item, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(mViewHolder, position);
        initEvent(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        FilterType filter = mDatas.get(position);
        // The title comes from the first option's description with its first five characters
        // removed, e.g. "abcdefgh" becomes "fgh". The group needs at least one option, and that
        // description needs at least five characters, or get or substring throws.
        String sDes = filter.getChildList().get(0).getDescription();
        sDes = sDes.substring(5, sDes.length());
        holder.tvName.setText(sDes);
        FilterItemAdapter filterItemAdapter = new FilterItemAdapter(mContext, filter.getChildList());
        holder.gridView.setAdapter(filterItemAdapter);
    }

    private void initEvent(ViewHolder holder, final int position) {
        // Set again on each bind so the click acts on the group at this row's current position.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                uncheckFilters(position);
                mDatas.get(position).getChildList().get(childPosition).setCheck(true);
                notifyDataSetChanged();

            }
        });
    }

    /**
     * Only the options of the given group are cleared; other groups keep their choice.
     */
    private void uncheckFilters(int position) {
        List<FilterType.Child> children = mDatas.get(position).getChildList();
        for(int i = 0; i < children.size(); i++) {
            children.get(i).setCheck(false);
        }
    }

    private class ViewHolder {
        public GridView gridView;
        public TextView tvName;

        public ViewHolder(View rootView) {
            this.gridView = (GridView) rootView.findViewById(R.id.gridView);
            this.tvName = (TextView) rootView.findViewById(R.id.tvName);
        }
    }
}
