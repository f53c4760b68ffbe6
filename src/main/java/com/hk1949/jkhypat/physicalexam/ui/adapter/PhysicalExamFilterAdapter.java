/*
 * Shows one row per filter type, each with a name label and a grid of that type's options run by a
 * nested PhysicalExamFilterItemAdapter. A selection in a grid reaches this adapter's CallBack with
 * the outer row position, so the caller learns both the filter type and the chosen option. Option
 * adapters are cached per FilterType instance across binds. setCallBack can be called at any time,
 * because the callback field is read only when a selection happens.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;
import com.hk1949.jkhypat.utils.Logger;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PhysicalExamFilterAdapter extends BaseAdapter {
    private List<FilterType> filterTypes = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    Context context;
    private CallBack callBack;
    /**
     * IdentityHashMap matches keys by reference. A FilterType that is equal but a different object
     * gets its own new option adapter, which starts with the first option checked.
     */
    private final Map<FilterType, PhysicalExamFilterItemAdapter> itemAdapters = new IdentityHashMap<>();

    public PhysicalExamFilterAdapter(List<FilterType> mFilterTypes, Context context) {
        this.filterTypes = mFilterTypes;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filterTypes.size();
    }

    @Override
    public FilterType getItem(int position) {
        return filterTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.choose_phy_exam_filter_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initViews(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        FilterType filter = getItem(position);
        // The label comes from the first child's description, so each filter type needs at least
        // one child. The first five characters are dropped and a colon is appended; a description
        // shorter than five characters makes substring throw.
        String sDes = filter.getChildList().get(0).getDescription();
        mViewHolder.tvName.setText(sDes.substring(5, sDes.length()) + ":");
        // One option adapter is kept per filter type and reused on every bind, so the grid's
        // checked option survives when the row is rebound.
        PhysicalExamFilterItemAdapter itemAdaper = itemAdapters.get(filter);
        if (itemAdaper == null) {
            itemAdaper = new PhysicalExamFilterItemAdapter(filter.getChildList(), context);
            itemAdapters.put(filter, itemAdaper);
        }
        // A new listener is installed on each bind so that it captures this row's current outer
        // position.
        itemAdaper.setCallBack(new PhysicalExamFilterItemAdapter.CallBack() {
            @Override
            public void select(int pos, FilterType.Child child) {
                Logger.e("select", " pos " + pos +
                        " type " + child.getType() +
                        " value " + child.getValue());
                if (callBack != null) {
                    // Forwards the outer row position rather than pos, the option's index inside
                    // the grid, which is only logged.
                    callBack.select(position, child);
                }
            }
        });
        mViewHolder.gridView.setAdapter(itemAdaper);

        return convertView;
    }

    public void setCallBack(CallBack cb) {
        this.callBack = cb;
    }

    public interface CallBack {
        void select(int position, FilterType.Child child);
    }

    private class ViewHolder {

        GridView gridView;
        TextView tvName;

        public void initViews(View rootView) {
            gridView = (GridView) rootView.findViewById(R.id.gridView);
            tvName = (TextView) rootView.findViewById(R.id.tvName);
        }
    }
}
