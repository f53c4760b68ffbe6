/*
 * Flattens a list of AssessResultType groups into one ListView sequence for an assessment report.
 * Each group takes item.size() rows in order: the first row of a group is shown as a title and the
 * rest as numbered content lines. getCount, getItem and getItemViewType each walk the groups with
 * a running start offset to map a flat position to a group and an index inside it, so they must
 * agree on the sizes. getView picks the layout from the view type and fills the matching TextView
 * from getItem.
 */
package com.hk1949.jkhypat.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.assessment.data.model.AssessResultType;

import java.util.List;

public class AssessReportResultAdapter extends BaseAdapter {

	private List<AssessResultType> mList;
    private Context context;
	private LayoutInflater mInflater;
    /**
     * These are the row view types. getViewTypeCount returns TYPE_COUNT, so ListView keeps
     * separate recycled views for the title and content layouts, and any convertView handed to
     * getView came from a row of the same type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_COUNT = 2;
	
	public AssessReportResultAdapter(Context context, List<AssessResultType> list){
		this.mList = list;
        this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The total row count is the sum of the group sizes, and a null list gives zero rows.
		// Example: groups of sizes 3 and 2 give 5 rows.
		int count = 0;
        if (mList != null) {
            for (AssessResultType item : mList) {
                count += item.size();
            }
        }
        return count;
	}

	@Override
	public Object getItem(int pos) {
		 int PrePosition = 0;
	        Object result = null;
	        for (AssessResultType item : mList) {
	            int size = item.size();
	            // Example with sizes 3 and 2: pos 4 skips the first group (the offset becomes 3).
	            // Its relative position 1 is below 2, so the result is "1、" followed by that
	            // group's entry 1. Pos 3 gives relative 0 and returns the group's entry 0
	            // unchanged as the title.
	            int relativePosition = pos - PrePosition;
	            if (relativePosition < size) {
	                if (relativePosition == 0) {
	                    result = item.getItem(relativePosition);
	                }else{
	                    result = relativePosition + "、" + item.getItem(relativePosition);
	                }
	                break;
	            }
	            PrePosition += size;
	        }
	        // The result stays null when pos is at or past the total count.
	        return result;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		switch (getItemViewType(pos)) {
		case TYPE_HEADER:
			ViewHolder headerHolder;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.lv_assess_report_title, parent, false);
            	headerHolder = new ViewHolder(convertView);
            	convertView.setTag(headerHolder);
            }else {
            	headerHolder = (ViewHolder) convertView.getTag();
            }
            initTitleValue(headerHolder,pos);
			break;
		case TYPE_ITEM:
			ViewHolder itemHolder;
            if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.lv_assess_report_content, parent, false);
            	itemHolder = new ViewHolder(convertView);
            	convertView.setTag(itemHolder);
            }else {
            	itemHolder = (ViewHolder) convertView.getTag();
            }
            initContentValue(itemHolder,pos);
			break;
		}
		
		return convertView;
	}

	@Override
    public int getItemViewType(int position) {
        // A row defaults to content. Only a position equal to a group's start offset becomes a
        // header, for example 0 and 3 for sizes 3 and 2.
        int type = TYPE_ITEM;
        int PrePosition = 0;
        for(AssessResultType item : mList){
            int size = item.size();
            int relativePosition = position - PrePosition;
            if (relativePosition == 0) {
                type = TYPE_HEADER;
                break;
            }
            PrePosition += size;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
	
	private void initTitleValue(ViewHolder holder,int pos) {
		// Title rows receive the raw entry 0 rather than a built string, hence the cast to
		// CharSequence.
		holder.tvTitle.setText((CharSequence)getItem(pos));
	}

	private void initContentValue(ViewHolder holder,int pos) {
		// Content rows receive the String that getItem builds by concatenation.
		holder.tvContent.setText((String)getItem(pos));
	}
	
	/**
	 * The holder looks up both text views whichever layout was inflated, and only the one matching
	 * the row type is written.
	 */
	private class ViewHolder {
		private TextView tvContent;
		private TextView tvTitle;
		public ViewHolder(View view) {
			tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
		}
	}
	
}
