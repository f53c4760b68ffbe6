/*
 * Searches health articles by title keyword and lists them page by page. A search typed into the
 * edit box, or a pull on the list, goes through rqInfo, which posts the keyword, page number and
 * page size. infoResponse then clears or extends dataLists and promotes the first item of page 1
 * into a large header view. It also advances pageNo and turns pull-up on or off depending on
 * whether more pages remain. pageNo, searchName and dataLists are shared by the key handler, the
 * pull listeners, the response listener and the adapter.
 */
package com.hk1949.jkhypat.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.HealthInfoBean;
import com.hk1949.jkhypat.bean.InfoTypeBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHealthInfoActivity extends BaseActivity {

	private View headView;
	private ImageView ivPic;
	private TextView tvTitle;
	private String hPic, hTitle;
	private PullToRefreshListView pullListView;
	private MyAdapter mAdapter;
	private JsonRequestProxy rq_info;
	private EditText etSearch;
	private String searchName;

	private ArrayList<HealthInfoBean> dataLists = new ArrayList<HealthInfoBean>();
	/**
	 * Page size, sent as pageCount and also used to work out the total number of pages.
	 */
	private int pageCount = 20;
	/**
	 * Next page to request, counted from 1; it is reset to 1 for a new search or a pull-down and
	 * raised only after a page arrives.
	 */
	private int pageNo = 1;
	private InfoTypeBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_health_info);
		initView();
		initListView();
		initRQs();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);

		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Reacts to the keyboard's search action or a hardware search key; other actions
				// return false so the default handling runs.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
					searchName = etSearch.getText().toString();
					pageNo = 1;
					// An empty box sends nothing, but pageNo is still reset and the keyboard is
					// hidden.
					if (!TextUtils.isEmpty(searchName)) {
						rqInfo();
					} else {
						searchName = "";
					}
					KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
					flag = true;
				}
				return flag;
			}
		});
		etSearch.requestFocus();
		KeyBoardUtil.showKeyBoard(getActivity(), etSearch);
	}

	private void initListView() {
		mAdapter = new MyAdapter(getActivity(), dataLists);
		pullListView.setAdapter(mAdapter);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from page 1 with the current keyword, which makes the
						// response clear the list.
						pageNo = 1;
						rqInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for pageNo, which the previous response has already
						// advanced to the following page.
						rqInfo();
					}
				});
	}

	private void rqInfo() {
		Logger.e("SearchLog", "--searchName--" + searchName + "--boolean--"
				+ StringUtil.isEmpty(searchName));
		// Also covers pulls made before any search: no response will arrive, so the refresh
		// indicator is stopped here.
		if (StringUtil.isEmpty(searchName)) {
			ToastFactory.showToast(getActivity(), "搜索内容不能为空");
			pullListView.onRefreshComplete();
		} else {
			rq_info.cancel();
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("pageCount", "" + pageCount);
			maps.put("pageNo", "" + pageNo);
			maps.put("titleKeyWord", searchName);
			rq_info.post(maps);
		}
	}

	private void initRQs() {
		rq_info = new JsonRequestProxy(URL.queryHealthInformation());
		// Caching is off, so every page is fetched from the network.
		rq_info.setCache(false);
		rq_info.setCacheTime(7 * 24 * 60 * 60 * 1000);
		rq_info.setCacheName("cache_health_lists");
		rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				infoResponse(response);
			}

			private void infoResponse(String response) {
				// Stops the refresh indicator first, so it ends even when parsing fails.
				pullListView.onRefreshComplete();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				try {
					if (jo != null) {
						JSONObject object = jo.getJSONObject("data");
						int totalRecord = object.getInt("totalRecord");
						// Rounded up so a partial last page counts: for example, 45 records / 20 =
						// 2.25, which gives 3 pages.
						int totalPage = (int) Math.ceil((double) totalRecord
								/ pageCount);
						// A first page replaces the list; later pages append to it.
						if (pageNo == 1) {
							dataLists.clear();
						}
						JSONArray datas = object.getJSONArray("objectList");
						for (int i = 0; i < datas.length(); i++) {
							JSONObject js = datas.getJSONObject(i);
							int contentIdNo = js.getInt("contentIdNo");
							String columnCode = js.getString("columnCode");
							String title = js.getString("title");
							String titlePic = js.getString("titlePic");
							HealthInfoBean health = new HealthInfoBean();
							health.setColumnCode(columnCode);
							health.setContentIdNo(contentIdNo);
							health.setTitle(title);
							health.setTitlePic(titlePic);
							dataLists.add(health);
						}

						// 第一页的第一条结果作为头部展示，并从列表中移除
						if (!dataLists.isEmpty() && pageNo == 1) {
							int count = pullListView
									.getRefreshableView().getHeaderViewsCount();
							Logger.e("TAG", " 个数 ：" + count);
							// The header is added only while the list has exactly one header view,
							// so repeated first-page loads reuse the existing header instead of
							// stacking another one.
							if (pullListView.getRefreshableView()
									.getHeaderViewsCount() == 1) {
								addHeadView();
								pullListView.getRefreshableView()
										.addHeaderView(headView);
							}
							// Declared final so the click listener below keeps this item after it
							// is removed from dataLists.
							final HealthInfoBean headBean = dataLists.get(0);
							hTitle = headBean.getTitle();
							hPic = headBean.titlePic;
							tvTitle.setText(hTitle);
							ImageLoader.displayImage(URL.getHealthPic(hPic),
									ivPic, ImageLoader.getCommon(
											R.drawable.default_liebiao_fuwu,
											R.drawable.default_liebiao_fuwu,
											R.drawable.default_liebiao_fuwu));
							// Each first-page load replaces this listener, so a tap on the header
							// opens the current top result.
							ivPic.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											SharedWebViewer.class);
									intent.putExtra("type", "Info");
									intent.putExtra("id",
											headBean.contentIdNo);
									intent.putExtra("title",
											headBean.getTitle());
									intent.putExtra("URL", URL
											.getInfoDetailURL(headBean.contentIdNo));
									intent.putExtra("image",
											headBean.getTitlePic());
									intent.putExtra("func",
											headBean.getSummary());
									SearchHealthInfoActivity.this
											.startActivity(intent);
								}
							});

							dataLists.remove(0);
						} else if (pageNo == 1 && headView != null) {
							pullListView.getRefreshableView()
									.removeHeaderView(headView);
						}

						// While pages remain, pageNo moves on and pull-up is enabled; on the last
						// page only pull-down stays. For example, with 3 pages, once page 3 loads
						// pageNo stays 3 and pull-up is turned off.
						if (pageNo < totalPage) {
							pageNo++;
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// The adapter shares dataLists, so this redraws the rows with the changes
						// above.
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					ToastFactory.showToast(getActivity(), "解析错误");
					e.printStackTrace();
				}
			}

			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				// Stops the indicator on failure too; otherwise the list would stay in its
				// refreshing state.
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
	}

	private void addHeadView() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Makes the header a 2:1 banner across the screen: for example, 1080 px wide gives 540 px
		// tall.
		layoutParams.width = ScreenUtil.getScreenWidth(getActivity());
		layoutParams.height = layoutParams.width / 2;
		// Inflated against the list to get its layout parameters but not attached, because the
		// caller adds it with addHeaderView.
		headView = getActivity().getLayoutInflater().inflate(
				R.layout.health_info_header, pullListView, false);
		ivPic = (ImageView) headView.findViewById(R.id.iv_pic);
		tvTitle = (TextView) headView.findViewById(R.id.tv_title);
		headView.setLayoutParams(layoutParams);
	}

	/**
	 * Draws each article row with an image and a title. It holds the activity's own list, so the
	 * item moved into the header never appears as a row.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<HealthInfoBean> dataLists = new ArrayList<HealthInfoBean>();

		public MyAdapter(Context context, ArrayList<HealthInfoBean> dataLists) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a view is inflated and given a ViewHolder only when there is none
			// to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.nutrition_listview,
						null);
				viewHolder = new ViewHolder();
				viewHolder.initView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HealthInfoBean bean = dataLists.get(position);

			// Alternates white and light grey (238,238,238) backgrounds by position; position 0 is
			// the second search result, because the first became the header.
			if (position % 2 == 0) {
				viewHolder.layoutTitle.setBackgroundColor(Color.rgb(255, 255,
						255));
			} else {
				viewHolder.layoutTitle.setBackgroundColor(Color.rgb(238, 238,
						238));
			}
			viewHolder.tvTitle.setText(bean.getTitle());
			ImageLoader.displayImage(URL.getHealthPic(bean.getTitlePic()),
					viewHolder.ivDiet, ImageLoader.getCommon(
							R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu));
			// Set on every bind so that a recycled row opens the article it now shows. Rows pass
			// the fixed title "详情", while the header passes the article's own title.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							SharedWebViewer.class);
					intent.putExtra("type", "Info");
					intent.putExtra("id", bean.contentIdNo);
					intent.putExtra("title", "详情");
					intent.putExtra("URL",
							URL.getInfoDetailURL(bean.contentIdNo));
					intent.putExtra("image", bean.getTitlePic());
					intent.putExtra("func", bean.getSummary());
					SearchHealthInfoActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView ivDiet;
			private View layoutTitle;
			private TextView tvTitle;

			/**
			 * Looks up the row's views once, so getView can skip findViewById when a row is
			 * reused.
			 */
			public void initView(View v) {
				ivDiet = (ImageView) v.findViewById(R.id.iv_diet);
				tvTitle = (TextView) v.findViewById(R.id.tv_title_diet);
				layoutTitle = v.findViewById(R.id.layout_title);
			}
		}
	}

}
