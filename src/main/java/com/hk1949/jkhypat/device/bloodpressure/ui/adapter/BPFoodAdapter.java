/*
 * Binds recipe items to list rows, reusing a view holder kept in each row, and opens a web detail
 * page for a tapped recipe. Each bind writes every text, color, icon and click listener, because
 * recycled rows keep whatever the last recipe left. Counts and icons are highlighted only outside
 * guide mode, and only when the recipe has a favorite id.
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
import com.hk1949.jkhypat.bean.RecipeBean;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.List;

public class BPFoodAdapter extends BaseListAdapter<RecipeBean> {

	public BPFoodAdapter(Context context, List<RecipeBean> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled; the holder is stored in its tag so later
		// binds skip the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bf_food, null);
			holder = new ViewHolder();
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures this position's recipe.
		final RecipeBean bean = mDatas.get(position);
		holder.tvTitle.setText(bean.getFoodName());
		// The empty-string branch clears text that a recycled row may still show from another
		// recipe.
		if (!StringUtil.isNull(bean.getNutritionFunc())) {
            holder.tvOverview.setText(bean.getNutritionFunc());
        }else{
            holder.tvOverview.setText("");
        }
		// A missing view or favorite count is shown as "0" rather than blank.
		if(StringUtil.isNull(bean.getViewCount())){
			holder.tvView.setText("0");
		}else{
			holder.tvView.setText(bean.getViewCount());
		}
		if(StringUtil.isNull(bean.getFavoriteCount())){
			holder.tvFavorite.setText("0");
		}else{
			holder.tvFavorite.setText(bean.getFavoriteCount());
		}
		// Highlighting needs both conditions: not guide mode and a non-empty favorite id. Both
		// gray branches set every color and icon, so a recycled orange row is reset either way.
		if (!AppConfig.isGuideMode()) {
			if (!StringUtil.isNull(bean.getFavoriteIdNo())) {
				holder.tvFavorite.setTextColor(mContext.getResources().getColor(R.color.orange));
				holder.tvView.setTextColor(mContext.getResources().getColor(R.color.orange));
				holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_on), null, null, null);
				holder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_on), null, null, null);
			} else {
				holder.tvFavorite.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				holder.tvView.setTextColor(mContext.getResources().getColor(R.color.gray_text));
				holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_off), null, null, null);
				holder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_off), null, null, null);
			}
		} else {
			holder.tvFavorite.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			holder.tvView.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_off), null, null, null);
			holder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_off), null, null, null);
		}

		// Adding "" hands displayImage a String even when the path is null (it becomes "null");
		// the same placeholder drawable is passed for all three states.
		ImageLoader.displayImage(bean.getFoodPicPath() + "", holder.ivFood, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
		// A new listener is set on every bind, so a recycled row opens the recipe it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SharedWebViewer.class);
				intent.putExtra("title", bean.getFoodName());
				// The collect type comes from CollectionHelper's Food entry, and the detail URL is
				// built from the same recipe id that is sent as "id".
				intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
				intent.putExtra("id", bean.getRecipeIdNo());
				intent.putExtra("image", bean.getFoodPicPath());
				intent.putExtra("func", bean.getNutritionFunc());
				intent.putExtra("style", 2);
				intent.putExtra("URL", URL.queryRecipeDetail(bean.getRecipeIdNo()));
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
		 * Looks up the row views once per inflated row; these ids must exist in adapter_bf_food.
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
