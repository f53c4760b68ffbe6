/*
 * Binds health-information items to list rows and opens an item's detail page when its title area
 * is tapped. getView reuses a recycled row through the ViewHolder stored as its tag. initValue
 * then fills the title, indented summary, publish date and thumbnail, and initEvent attaches a
 * click listener that starts SharedWebViewer with the item's id, title, detail URL, picture and
 * summary as extras. Both steps read the same position from mDatas, which BaseListAdapter holds.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.bean.HealthInfoBean;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.List;

public class BPKnowledgeAdapter extends BaseListAdapter<HealthInfoBean> {
	
	public BPKnowledgeAdapter(Context context ,List<HealthInfoBean> datas) {
		super(context, datas);
	}
	

	/**
	 * A row is inflated only when no recycled view is supplied. initValue and initEvent both run
	 * on every call, so a reused row never keeps the text, image or listener of the item it showed
	 * before.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_bp_knowledge, null);
			viewHolder = new ViewHolder();
			viewHolder.initView(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		initValue(viewHolder, position);
		initEvent(viewHolder, position);
		return view;
	}

	private void initValue(ViewHolder viewHolder, int position) {
		HealthInfoBean bean = mDatas.get(position);
		viewHolder.tvTitle.setText(bean.getTitle());
		// Two full-width spaces indent the first line of the summary.
		viewHolder.tvSummary.setText("　　"+bean.getSummary());
		// A missing publish date clears the field instead of leaving a recycled row's old date;
		// otherwise the timestamp is shown as year-month-day.
		viewHolder.tvDate.setText(bean.getPublishDate()==null?"":DateUtil.getFormatDate(bean.getPublishDate().longValue(),"yyyy-MM-dd"));

		// With no title picture an empty address is passed with the default list drawable option,
		// rather than a URL built from a blank name.
		ImageLoader.displayImage(StringUtil.isNull(bean.getTitlePic()) ? "" : URL
				.getHealthPic(bean.getTitlePic()), viewHolder.ivDiet, ImageLoader
				.getCommon(R.drawable.default_liebiao_fuwu));
	}
	
	private void initEvent(ViewHolder viewHolder, int position) {
        // The bean is captured as final so the listener opens the item bound in this call; the
        // next bind replaces the listener along with the bean.
        final HealthInfoBean bean = mDatas.get(position);
        viewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SharedWebViewer.class);

                i.putExtra("type", "Info");
                Logger.e("get content id ","bean.contentIdNo value" + bean.contentIdNo);
                i.putExtra("id", bean.contentIdNo);

                i.putExtra("title", bean.getTitle());
                i.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
                i.putExtra("image", bean.getTitlePic());
                i.putExtra("func", bean.getSummary());
                mContext.startActivity(i);
            }
        });
    }
	/**
	 * Holds the row's views so findViewById runs once per inflated row instead of on every bind.
	 */
	public class ViewHolder {
		
		private ImageView ivDiet;

		private TextView tvTitle;
		
		private TextView tvSummary;
		
		private TextView tvDate;

        private View layoutTitle;

		
		public void initView(View view) {
			ivDiet = (ImageView) view.findViewById(R.id.iv_diet);
			tvTitle = (TextView) view.findViewById(R.id.tv_title_diet);
			tvSummary = (TextView) view.findViewById(R.id.tv_summary);
			tvDate = (TextView) view.findViewById(R.id.tv_date);
            layoutTitle = view.findViewById(R.id.layout_title);

		}
	}

}
