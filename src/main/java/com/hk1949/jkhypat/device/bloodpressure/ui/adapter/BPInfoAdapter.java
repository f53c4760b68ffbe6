/*
 * Binds health-info articles to rows using the same adapter_bf_food layout as the recipe list,
 * with a view holder kept in each row, and opens the article's web page on tap. Unlike the recipe
 * rows, colors and icons are set only in guide mode.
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
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.bean.HealthInfoBean;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.List;

public class BPInfoAdapter extends BaseListAdapter<HealthInfoBean> {

	public BPInfoAdapter(Context context, List<HealthInfoBean> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates the recipe row layout, so the ids the holder looks up are the same ones
			// BPFoodAdapter uses.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bf_food, null);
			holder = new ViewHolder();
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HealthInfoBean bean = mDatas.get(position);
		holder.tvTitle.setText(bean.getTitle());
		// The summary falls back to "" so a recycled row does not keep an earlier article's
		// summary.
		holder.tvOverview.setText(StringUtil.isNull(bean.getSummary()) ? "" : bean.getSummary());
		// Concatenating with "" turns the view count into text before it reaches setText.
		holder.tvView.setText("" + bean.getViewCount());
		holder.tvFavorite.setText(bean.getAttentionNumber());
		// Outside guide mode, colors and icons are not touched, so a row keeps whatever the layout
		// or its last bind set.
		if (AppConfig.isGuideMode()) {
			holder.tvFavorite.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			holder.tvView.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_off), null, null, null);
			holder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_off), null, null, null);
		}

		// Adding "" makes a null picture path the string "null", so displayImage always receives a
		// String.
		ImageLoader.displayImage(bean.getTitlePic() + "", holder.ivFood, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SharedWebViewer.class);
				// The type is the literal "Info"; both "id" and the detail URL come from
				// contentIdNo.
				intent.putExtra("type", "Info");
				Logger.e("get content id ", "bean.contentIdNo value" + bean.contentIdNo);
				intent.putExtra("id", bean.contentIdNo);
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
				intent.putExtra("image", bean.getTitlePic());
				intent.putExtra("func", bean.getSummary());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public View layoutRecipe;
		public TextView tvTitle;
		public TextView tvOverview;
		public ImageView ivFood;
		public TextView tvFavorite;
		public TextView tvView;

		/**
		 * Finds the row views once per inflated row; the ids are the ones defined in
		 * adapter_bf_food.
		 */
		public void initView(View v) {
			layoutRecipe = v.findViewById(R.id.layout_recipe);
			tvTitle = (TextView) v.findViewById(R.id.tv_title);
			tvOverview = (TextView) v.findViewById(R.id.tv_overview);
			ivFood = (ImageView) v.findViewById(R.id.iv_food);
			tvFavorite = (TextView) v.findViewById(R.id.tvFavorite);
			tvView = (TextView) v.findViewById(R.id.tvView);
		}
	}
}
