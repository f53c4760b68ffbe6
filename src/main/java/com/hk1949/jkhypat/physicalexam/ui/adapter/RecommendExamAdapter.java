/*
 * Lists recommended exam items with a checkbox, a title, the clinical meaning rendered from HTML,
 * and two prices. The checkbox state is read from and written back to each item's selected flag,
 * so the data list itself holds the selection. A CallBack, if set, is told of each check or
 * uncheck with the position and the item. Binding runs initValue and then initEvent, and that
 * order matters because the checkbox listener is detached while values are set.
 */
package com.hk1949.jkhypat.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.utils.NumberUtil;

import java.util.List;

public class RecommendExamAdapter extends BaseListAdapter<PhysicalItem> {

	/**
	 * select and unSelect are called after the item's selected flag has already been updated.
	 */
	public interface CallBack{

		public void select(int position,PhysicalItem exam);
		public void unSelect(int position,PhysicalItem exam);
		
		
	}
	
	private CallBack callBack;
	
    public RecommendExamAdapter(Context context, List<PhysicalItem> data) {
        super(context, data);
    }
    
    public void setCallBack(CallBack cb){
    	callBack = cb;
    	
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_exam, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        
        initValue(mViewHolder, position);
		initEvent(mViewHolder, position);

        return convertView;
    }

	private void initValue(ViewHolder holder,final int position) {
		final PhysicalItem exam = mDatas.get(position);
		
		// Removes the listener left from the row's previous item; otherwise setChecked below would
		// fire it, flip the old item's flag and call back with the wrong position.
		holder.cbSelected.setOnCheckedChangeListener(null);
		
		if(exam.isSelected()){
			holder.cbSelected.setChecked(true);
		}else{
			holder.cbSelected.setChecked(false);
		}
		
		holder.tvTitle.setText(exam.getItemGroupName());
		// Html.fromHtml renders markup in the clinical meaning as styled text instead of showing
		// the tags.
		holder.tvContent.setText(Html.fromHtml(exam.getClinicalMeaning()));
		holder.tvActualPrice.setText("\u00a5"+NumberUtil.formatValue(exam.getPricePromote().doubleValue()));
		holder.tvOrginPrice.setText("\u00a5"+NumberUtil.formatValue(exam.getPriceOrigin()));
		// setFlags replaces all paint flags, so anti-aliasing is set again on the next line.
		holder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tvOrginPrice.getPaint().setAntiAlias(true);
		//隔行换色
		if(position %2 == 0){
			// mutate gives this view its own drawable state, so the alpha change does not reach
			// other views sharing the same background; even rows are fully transparent and odd
			// rows get alpha 40 out of 255.
			holder.layoutContent.getBackground().mutate().setAlpha(0);
		}else{
			holder.layoutContent.getBackground().mutate().setAlpha(40);
		}
	}
    
    private void initEvent(ViewHolder mViewHolder, final int position) {
    	final PhysicalItem exam = mDatas.get(position);
		// Attached only after initValue has set the checked state, so binding never triggers it;
		// it fires on user taps and writes the new state into the item captured here.
		mViewHolder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					exam.setSelected(true);
					
				}else{
					exam.setSelected(false);
					
				}
				
				// The item's flag is updated even when no callback is set.
				if(RecommendExamAdapter.this.callBack != null){
					if(isChecked){
						RecommendExamAdapter.this.callBack.select(position, exam);
					}else{
						RecommendExamAdapter.this.callBack.unSelect(position, exam);
					}
				}
				
			}
		});
		
	}
    
    private class ViewHolder {
    	private View layoutContent;
    	private  CheckBox cbSelected;
    	private  TextView tvTitle;
    	private  TextView tvContent;
    	private  TextView tvActualPrice;
    	private  TextView tvOrginPrice;    	
    	
        public ViewHolder(View rootView) {
        	layoutContent = rootView.findViewById(R.id.layout_content);
        	cbSelected = (CheckBox) rootView.findViewById(R.id.cbSelected);
        	tvContent = (TextView) rootView.findViewById(R.id.tvContent);
        	tvActualPrice = (TextView) rootView.findViewById(R.id.tvActualPrice);
        	tvOrginPrice = (TextView) rootView.findViewById(R.id.tvOrginPrice);
        	tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }
}
