/*
 * Feeds a horizontal row of body-fat metrics, drawing each one as a single TextView with its icon
 * above its name. The caller picks the highlighted position with setSelectIndex. The setter itself
 * does not refresh the row, so notifyDataSetChanged must follow it before the icons change.
 */
package com.hk1949.jkhypat.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.bean.BodyFatTypeBean;

import java.util.ArrayList;

/**
 * The body-fat metric row (weight, fat, water, ...): each item shows its icon above its name,
 * the selected one with its selected icon.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<BodyFatTypeBean> types;
    /**
     * Starts at 0, so the first metric shows as selected until set; an index outside the list
     * highlights none.
     */
    private int selectIndex;

    public HorizontalListViewAdapter(Context context, ArrayList<BodyFatTypeBean> types) {
        this.context = context;
        this.types = types;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a new
        // one.
        TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        BodyFatTypeBean type = types.get(position);
        item.setGravity(Gravity.CENTER);
        // These paddings are raw pixels, not dp.
        item.setPadding(16, 8, 16, 8);
        item.setText(type.getIvName());
        // The second argument puts the icon on top; 0 for the other sides means no drawable there.
        item.setCompoundDrawablesWithIntrinsicBounds(0,
                position == selectIndex ? type.getSelectDrawableResId() : type.getDrawableResId(), 0, 0);
        return item;
    }
}
