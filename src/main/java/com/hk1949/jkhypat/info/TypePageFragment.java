/*
 * Shows one column of health articles, chosen by the code argument, in a pull-to-refresh list
 * loaded 10 per page. newInstance stores the code; onCreate reads it, and onCreateView builds the
 * views, creates the rq_info proxy and asks for page 1. On each page-1 response the first article
 * is removed from dataLists and shown in a header view (a 2:1 image plus title), while the rest
 * fill the adapter rows. Both the header and the rows open SharedWebViewer with the same set of
 * extras. mActivity, set in onAttach, is the context for inflating, toasts and intents, and
 * onDetach clears the support Fragment's child manager field by reflection.
 */
package com.hk1949.jkhypat.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.HealthInfoBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康资讯分组页面
 */
public class TypePageFragment extends Fragment {
	private View layEmpty;
	private String code;
	private List<HealthInfoBean> dataLists = new ArrayList<HealthInfoBean>();
	private MyAdapter mAdapter;
	/**
	 * Page size sent as pageCount; also the divisor when working out the page total.
	 */
	private int pageCount = 10;
	private int pageNo = 1;
	private JsonRequestProxy rq_info;
	/**
	 * Set in onAttach, which runs before onCreate and onCreateView, so it is available to every
	 * method that builds views or intents.
	 */
	private Activity mActivity;
	private TextView tvTitle;
	private ImageView ivPic;
	private View headView;
	private TextView tvSearch;
	private PullToRefreshListView pullListView;
	/**
	 * Title and image name of the first article of page 1, shown in the header.
	 */
	private String hTitle;
	private String hPic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.public_pull_items, null);
		// onCreateView can run again on the same instance, so paging restarts and the first
		// request clears the list.
		pageNo = 1;
		initView(view);
		initRQs();
		rqInfo();
		return view;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		// Requires arguments, so the fragment must be created through newInstance; otherwise arg
		// is null.
		code = arg.getString("code");
	}

	/**
	 * The code travels in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static TypePageFragment newInstance(String code) {
		TypePageFragment pageFragment = new TypePageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	private void initView(View v) {
		pullListView = (PullToRefreshListView) v.findViewById(R.id.listview);
		// The adapter checks pullListView.isIdle() on this same list to decide whether to load row
		// images.
		pullListView.setOnScrollListener(pullListView.defaultScrollListener);
		tvSearch = (TextView) v.findViewById(R.id.et_search);
		tvSearch.setHint("请输入搜索相关的资讯");
		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchHealthInfoActivity.class);
				startActivity(intent);
			}
		});
		mAdapter = new MyAdapter(mActivity, dataLists);
		pullListView.setAdapter(mAdapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				rqInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				rqInfo();
			}
		});
		
		layEmpty = v.findViewById(R.id.layEmpty);
		TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
		
		ivShowImg.setImageResource(R.drawable.no_health_info);
		tvShowInfo1.setText("暂无健康资讯");
		tvShowInfo2.setText("暂时没有可供查看的健康资讯");
		
		// The list shows layEmpty whenever the adapter has no rows.
		pullListView.setEmptyView(layEmpty);
	}

	private void initRQs() {
		rq_info = new JsonRequestProxy(URL.queryHealthInformation());
		rq_info.setCache(false);
		// Seven days in milliseconds: 7·24·60·60·1000 = 604,800,000; setCache(false) is called
		// just before it.
		rq_info.setCacheTime(7 * 24 * 60 * 60 * 1000L);
		rq_info.setCacheName("cache_health_lists");
		rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				infoResponse(response);
			}

			@Override
			public void onResponseSuccess(String response) {
			}

			private void infoResponse(String response) {
				pullListView.onRefreshComplete();
				JSONObject jo = JsonUtil.getSuccess(mActivity, response);
				try {
					if (jo!= null ) {
						JSONObject object = jo.getJSONObject("data");
						int totalRecord = object.getInt("totalRecord");
						// E.g. 25 records with pageCount 10 gives 2.5, rounded up to 3 pages.
						int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);
						if (pageNo == 1) {
							dataLists.clear();
						}
						Gson gson = new Gson();
						JSONArray datas = object.getJSONArray("objectList");
						for (int i = 0; i < datas.length(); i++) {
							JSONObject js = datas.getJSONObject(i);
							HealthInfoBean health = gson.fromJson(js.toString(), HealthInfoBean.class);
							dataLists.add(health);
						}
						// Only on page 1 does the first article move into the header; later pages
						// append all of their items to the rows.
						if (!dataLists.isEmpty() && pageNo == 1) {
							int count = pullListView.getRefreshableView().getHeaderViewsCount();
							Logger.e("TAG", " 个数 ：" + count);
							// The header is added only while the list has exactly one header view,
							// so repeated page-1 loads reuse the same header instead of stacking
							// copies.
							if (pullListView.getRefreshableView().getHeaderViewsCount() == 1) {
								addHeadView();
								pullListView.getRefreshableView().addHeaderView(headView);
							}
							// Kept in a final local so the click listener keeps this article after
							// it leaves dataLists below.
							final HealthInfoBean headBean = dataLists.get(0);
							hTitle = headBean.getTitle();
							hPic = headBean.titlePic;
							tvTitle.setText(hTitle);
							// An empty image name passes "" to the loader, which leaves the
							// placeholder drawable in place.
							ImageLoader.displayImage(StringUtil.isNull(hPic) ? "" : URL.getHealthPic(hPic), ivPic, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
							ivPic.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(mActivity, SharedWebViewer.class);
									i.putExtra("type", "Info");
									i.putExtra("id", headBean.contentIdNo);
									i.putExtra("title", headBean.getTitle());
									i.putExtra("URL", URL.getInfoDetailURL(headBean.contentIdNo));

									i.putExtra("image", headBean.getTitlePic());
									i.putExtra("func", headBean.getSummary());
									startActivity(i);
								}
							});
							// Removed after binding the header so the rows start from the second
							// article; a page 1 with one item leaves the rows empty.
							dataLists.remove(0);
						}
						// Paging runs after the header step, so the pageNo == 1 checks above still
						// see the page just received.
						if (pageNo < totalPage) {
							pageNo += 1;
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					ToastFactory.showToast(mActivity, "解析错误");
					e.printStackTrace();
				}
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				ToastFactory.showToast(mActivity, erroMessage);
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void rqInfo() {
		rq_info.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("pageCount", pageCount + "");
		maps.put("pageNo", pageNo + "");
		// Code "00" puts a null columnCode into the map; any other code is sent as the column
		// filter.
		maps.put("columnCode", code.equals("00") ? null : code);
		rq_info.post(maps);
	}

	public class MyAdapter extends BaseAdapter {
		private List<HealthInfoBean> dataLists = new ArrayList<HealthInfoBean>();
		private LayoutInflater inflater;
		private Context context;

		/**
		 * Stores the list reference it is given, so it shares the fragment's dataLists.
		 */
		public MyAdapter(Context context, List<HealthInfoBean> dataLists) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.dataLists = dataLists;

		}

		@Override
		public int getCount() {
			return dataLists.size();
		}

		@Override
		public HealthInfoBean getItem(int position) {
			return dataLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.nutrition_listview, null);
				viewHolder = new ViewHolder();
				viewHolder.initView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final HealthInfoBean bean = dataLists.get(position);
			// Alternating row backgrounds: white on even positions, light grey (238,238,238) on
			// odd ones.
			if (position % 2 == 0) {
				viewHolder.layoutTitle.setBackgroundColor(Color.rgb(255, 255, 255));
			} else {
				viewHolder.layoutTitle.setBackgroundColor(Color.rgb(238, 238, 238));
			}
			viewHolder.tvTitle.setText(bean.getTitle());
			viewHolder.tvSummary.setText(bean.getSummary());
			// A null publishDate shows blank; otherwise the long value is formatted as yyyy-MM-dd.
			viewHolder.tvDate.setText(bean.getPublishDate() == null ? "" : DateUtil.getFormatDate(bean.getPublishDate().longValue(), "yyyy-MM-dd"));
			// Images load only while the list is idle; during scrolling the row shows the
			// placeholder drawable.
			if (pullListView.isIdle()) {
				ImageLoader.displayImage(URL.getHealthPic(bean.getTitlePic()), viewHolder.ivDiet, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));

			} else {
				viewHolder.ivDiet.setImageResource(R.drawable.default_liebiao_fuwu);
			}

			// Sends the same extras as the header click, taken from this row's bean.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(mActivity, SharedWebViewer.class);
					i.putExtra("type", "Info");
					Logger.e("get content id ", "bean.contentIdNo value" + bean.contentIdNo);
					i.putExtra("id", bean.contentIdNo);

					i.putExtra("title", bean.getTitle());
					i.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
					i.putExtra("image", bean.getTitlePic());
					i.putExtra("func", bean.getSummary());
					startActivity(i);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private ImageView ivDiet;
			private TextView tvTitle, tvSummary, tvDate;
			private View layoutTitle;

			public void initView(View v) {
				ivDiet = (ImageView) v.findViewById(R.id.iv_diet);
				tvTitle = (TextView) v.findViewById(R.id.tv_title_diet);
				tvSummary = (TextView) v.findViewById(R.id.tv_summary);
				tvDate = (TextView) v.findViewById(R.id.tv_date);
				layoutTitle = v.findViewById(R.id.layout_title);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	private void addHeadView() {
		// Inflated against pullListView without attaching it; resizeHeaderImageView then replaces
		// its layout params.
		headView = mActivity.getLayoutInflater().inflate(R.layout.health_info_header, pullListView, false);
		resizeHeaderImageView();
		ivPic = (ImageView) headView.findViewById(R.id.iv_pic);
		ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tvTitle = (TextView) headView.findViewById(R.id.tv_title);

	}

	/**
	 * 头部图片设置成 宽：高=2：1
	 */
	private void resizeHeaderImageView() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		layoutParams.width = ScreenUtil.getScreenWidth(mActivity);
		// Height is half the screen width, e.g. 1080 px wide → 540 px high.
		layoutParams.height = layoutParams.width / 2;
		headView.setLayoutParams(layoutParams);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the private mChildFragmentManager field of the support Fragment to null after
			// detaching; if that field does not exist, the exception is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
