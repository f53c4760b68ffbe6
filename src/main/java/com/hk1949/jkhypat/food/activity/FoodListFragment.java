/*
 * Shows a paged, pull-to-refresh list of recipes for one food class, which is passed in the
 * fragment arguments. rqRecipe posts the class, the page number and the page size through rq_food,
 * adding the person id outside guide mode. The listener built in initRQs parses each reply, fills
 * dataLists and advances pageNo. MyAdapter reads that same list object, so calling
 * notifyDataSetChanged is enough to show new rows. Pull-down and onResume request page 1 again,
 * and pull-up requests whatever page pageNo now holds. Tapping a row opens the recipe detail in
 * SharedWebViewer.
 */
package com.hk1949.jkhypat.food.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.RecipeBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListFragment extends BaseFragment {

	private View layEmpty;
	private String foodClass;
	private JsonRequestProxy rq_food;
	private PullToRefreshListView ptrListView;
	private MyAdapter mAdapter;
	/**
	 * Page size sent to the server, and also the divisor used to work out the total page count.
	 */
	private int pageCount = 20;
	/**
	 * Next page to request; the response handler increments it after each page, and pull-down and
	 * onResume set it back to 1.
	 */
	private int pageNo = 1;

	/**
	 * Backing list shared by reference with MyAdapter; it is cleared only when a page-1 reply
	 * arrives.
	 */
	private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_food_list);
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);

		// OnRefreshListener2 gives a separate callback for each pull direction; which directions
		// the user can trigger depends on the mode set in the response handler.
		ptrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting before the request makes the reply clear the list instead of
						// appending to it.
						pageNo = 1;
						rqRecipe();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The previous reply already advanced pageNo, so this fetches the
						// following page.
						rqRecipe();
					}
				});
		mAdapter = new MyAdapter(dataLists, getActivity());
		ptrListView.setAdapter(mAdapter);

		// 无数据显示
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView) layEmpty
				.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView) layEmpty
				.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_diet);
		tvShowInfo.setText("暂无营养食疗");
		tvShowInfo2.setText("暂时没有可供查看的营养食疗");
		// The list shows this view whenever the adapter has no rows.
		ptrListView.setEmptyView(layEmpty);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the fragment was created without arguments; foodClass must be set before the
		// first rqRecipe.
		foodClass = this.getArguments().getString("foodClass");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rqRecipe();
	}

	/**
	 * Builds the request body and posts it, sending the page values as strings. rq_food must
	 * already exist from initRQs because cancel is called on it unconditionally.
	 */
	private void rqRecipe() {
		// Called before each post because onActivityCreated and onResume both load page 1 when the
		// fragment first appears.
		rq_food.cancel();
		final JSONObject params = new JSONObject();
		try {
			params.put("foodClass", foodClass);
			params.put("pageNo", "" + pageNo);
			params.put("pageCount", "" + pageCount);
			// Guide-mode requests carry no person id; getView uses the same check to decide on
			// favorite highlighting.
			if (!AppConfig.isGuideMode()) {// 如果不是导医模式
				params.put("personIdNo", mUserManager.getPersonId());
			}
			rq_food.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initRQs() {
		rq_food = new JsonRequestProxy(URL.queryRecipeLists());
		rq_food.setCache(false);
		rq_food.setCacheTime(604800000);
		rq_food.setCacheName("cache_recipe_lists");
		rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				OnResponse(response);
			}

			@Override
			public void onResponseSuccess(String successMessage) {
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				ToastFactory.showToast(getActivity(), erroMessage);
				ptrListView.onRefreshComplete();
			}

			// Parses one page reply. When JsonUtil.getSuccess returns null, nothing changes except
			// that the refresh indicator stops.
			private void OnResponse(String response) {
				ptrListView.onRefreshComplete();
				JSONObject json = JsonUtil.getSuccess(getActivity(), response);
				if (json != null) {
					ptrListView.onRefreshComplete();
					try {

						JSONObject datas = json.getJSONObject("data");
						int totalRecord = datas.getInt("totalRecord");
						// Example: totalRecord 45 with pageCount 20 gives ceil(2.25) = 3 pages;
						// the double cast keeps integer division from dropping the fraction.
						int totalPage = (int) Math
								.ceil((double) totalRecord / pageCount);
						// A page-1 reply replaces the list; any later page is appended.
						if (pageNo == 1) {
							dataLists.clear();
						}
						// With 3 pages, a reply for page 1 sets pageNo to 2 and keeps pull-up
						// enabled. After page 3, the test 3 < 3 fails, so only pull-down remains.
						// A totalRecord of 0 gives 0 pages and likewise disables pull-up.
						if (pageNo < totalPage) {
							pageNo++;
							ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}

						JSONArray objectList = datas.getJSONArray("objectList");
						for (int i = 0; i < objectList.length(); i++) {
							JSONObject jo = objectList.getJSONObject(i);
							// getString and getInt throw when a key is absent, which sends control
							// to the catch below; the optString fields fall back to an empty
							// string instead.
							String foodName = jo.getString("foodName");
							String foodPicPath = jo.getString("foodPicPath");
							String favoriteIdNo = jo.getString("favoriteIdNo");
							String viewCount = jo.getString("viewCount");

							int recipeIdNo = jo.getInt("recipeIdNo");
							String overview = jo.optString("overview");
							String nutritionFunc = jo
									.optString("nutritionFunc");
							String favoriteCount = jo
									.optString("favoriteCount");
							RecipeBean recipe = new RecipeBean();
							recipe.setFoodName(foodName);
							recipe.setFoodPicPath(foodPicPath);
							recipe.setRecipeIdNo(recipeIdNo);
							recipe.setOverview(overview);
							recipe.setViewCount(viewCount);
							recipe.setFavoriteIdNo(favoriteIdNo);
							recipe.setNutritionFunc(nutritionFunc);
							recipe.setFavoriteCount(favoriteCount);
							dataLists.add(recipe);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		pageNo = 1;
		rqRecipe();
	}

	/**
	 * Binds each RecipeBean to a recipe_listview row and reuses recycled rows through ViewHolder.
	 */
	private class MyAdapter extends BaseAdapter {

		private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();
		private Context context;

		public MyAdapter(ArrayList<RecipeBean> dataLists, Context context) {
			// Keeps the caller's list reference, so changes the fragment makes to dataLists are
			// visible here.
			this.dataLists = dataLists;
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataLists.size();
		}

		@Override
		public RecipeBean getItem(int position) {
			return dataLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and looks up its child views only for a new row; recycled rows carry
			// their holder in the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.recipe_listview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RecipeBean bean = dataLists.get(position);
			holder.tvTitle.setText(bean.getFoodName());
			// Each branch sets the text explicitly so a recycled row never keeps the previous
			// recipe's values.
			if (!StringUtil.isNull(bean.getNutritionFunc())) {
				holder.tvOverview.setText(bean.getNutritionFunc());
			} else {
				holder.tvOverview.setText("");
			}

			// 设置浏览量和点赞数
			if (StringUtil.isNull(bean.getViewCount())) {
				holder.tvView.setText("0");
			} else
				holder.tvView.setText(bean.getViewCount());
			if (StringUtil.isNull(bean.getFavoriteCount())) {
				holder.tvFavorite.setText("0");
			} else
				holder.tvFavorite.setText(bean.getFavoriteCount());

			// Orange text and the "on" icons appear only when not in guide mode and the recipe has
			// a favorite id. Every other case sets gray text and the "off" icons, which also
			// resets recycled rows.
			if (!AppConfig.isGuideMode()) {// 如果不是导医模式
				if (!StringUtil.isNull(bean.getFavoriteIdNo())) {
					holder.tvFavorite.setTextColor(getResources().getColor(
							R.color.orange));
					holder.tvView.setTextColor(getResources().getColor(
							R.color.orange));
					holder.tvFavorite
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.food_favorite_on), null,
									null, null);
					holder.tvView
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.food_view_on), null,
									null, null);
				} else {
					holder.tvFavorite.setTextColor(getResources().getColor(
							R.color.gray_text));
					holder.tvView.setTextColor(getResources().getColor(
							R.color.gray_text));
					holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.food_favorite_off), null, null,
							null);
					holder.tvView.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.food_view_off), null, null, null);
				}
			} else {
				holder.tvFavorite.setTextColor(getResources().getColor(
						R.color.gray_text));
				holder.tvView.setTextColor(getResources().getColor(
						R.color.gray_text));
				holder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.food_favorite_off),
						null, null, null);
				holder.tvView.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.food_view_off),
						null, null, null);
			}
			// Concatenating with an empty string passes the text "null" instead of a null
			// reference when the path is missing. The same placeholder drawable is given for all
			// three image states.
			ImageLoader.displayImage("" + bean.getFoodPicPath(),
					holder.ivFood, ImageLoader.getCommon(
							R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu));
			// A new listener is set on every bind so that a recycled row opens the recipe it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the title, collection type, id, image, function text, style 2 and the
					// detail URL built from the recipe id.
					Intent intent = new Intent(getActivity(),
							SharedWebViewer.class);
					intent.putExtra("title",
							bean.getFoodName());
					intent.putExtra(
							"type",
							CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
					intent.putExtra("id",
							bean.getRecipeIdNo());
					intent.putExtra("image",
							bean.getFoodPicPath());
					intent.putExtra("func",
							bean.getNutritionFunc());
					intent.putExtra("style", 2);
					intent.putExtra("URL", URL
							.queryRecipeDetail(bean.getRecipeIdNo()));
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs once per inflated row.
		 */
		public class ViewHolder {
			public View layoutRecipe;
			public TextView tvTitle;
			public TextView tvOverview;
			public ImageView ivFood;
			public TextView tvFavorite;
			public TextView tvView;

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

}
