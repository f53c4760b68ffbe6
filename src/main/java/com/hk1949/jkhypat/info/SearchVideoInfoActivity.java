/*
 * Searches lessons by title keyword and shows the matches in a pull-to-refresh list, 30 per page.
 * A keyboard search action stores the keyword, resets pageNo to 1 and posts through the single
 * rq_lessons proxy. Pulling down reloads page 1 and pulling up asks for the page that the last
 * response already advanced pageNo to. The response handler clears mDatas on page 1, appends the
 * parsed LessonBean items and switches pull-up on or off. The adapter reads the same mDatas list,
 * and tapping a row opens VideoPlayerListActivity with that lesson's content id.
 */
package com.hk1949.jkhypat.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.LessonBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoInfoActivity extends BaseActivity {
	/** 显示内容的listview */
	private PullToRefreshListView pullListView;
	// 请求参数
	private int pageNo = 1;
	/** 每次加载条数 */
	private int pageCount = 30;
	// listview适配器
	private MyAdapter mAdapter;
	/**
	 * The same list instance is handed to MyAdapter, so onResult changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<LessonBean> mDatas = new ArrayList<LessonBean>();
	private EditText etSearch;
	/**
	 * Null until the first search; while empty, rqLessons sends nothing.
	 */
	private String searchName;
	private JsonRequestProxy rq_lessons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_video_info);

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
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the IME search action or a hardware search key; event is null for IME
				// actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					searchName = etSearch.getText().toString();
					pageNo = 1;
					// Empty input sends no request, so the list keeps the previous results even
					// though pageNo was reset.
					if (!TextUtils.isEmpty(searchName)) {
						rqLessons();
					}else{
						searchName = "";
					}
					KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
					return true;
				}
				return false;
			}
		});
		
		etSearch.requestFocus();
		KeyBoardUtil.showKeyBoard(getActivity(), etSearch);
	}

	private void initListView() {
		mAdapter = new MyAdapter(getActivity(), mDatas);
		pullListView.setAdapter(mAdapter);
		// OnRefreshListener2 gives separate callbacks for the top (reload) and bottom (next page)
		// pulls.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 makes onResult clear the list before adding, so a pull-down replaces the
				// results rather than appending.
				pageNo = 1;
				rqLessons();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No increment here, because onResult already moved pageNo to the next unread
				// page.
				rqLessons();
			}
		});

	}

	private void initRQs() {
		rq_lessons = new JsonRequestProxy(URL.queryLessonList());
		rq_lessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				// The refresh indicator is stopped before parsing, so it ends even if the body
				// fails or cannot be parsed.
				pullListView.onRefreshComplete();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						JSONObject data = jo.getJSONObject("data");
						int totalRecord = data.getInt("totalRecord");
						// Ceiling division, e.g. 65 records / 30 = 2.17 → 3 pages; 0 records gives
						// 0 pages.
						int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);
						// This must run before pageNo is raised below, otherwise the first page
						// would never clear old results.
						if(pageNo==1){
							mDatas.clear();
						}
						// E.g. after page 2 of 3, pageNo becomes 3 and both pulls stay on; after
						// page 3 of 3 only pull-down remains.
						if (pageNo < totalPage) {
							pageNo += 1;
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						JSONArray objectList = data.getJSONArray("objectList");
						Gson gson = new Gson();
						for (int i = 0; i < objectList.length(); i++) {
							JSONObject lesson = objectList.getJSONObject(i);
							LessonBean lBean = gson.fromJson(lesson.toString(), LessonBean.class);
							mDatas.add(lBean);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastFactory.showToast(getActivity(), "解析失败");
					}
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
				ToastFactory.showToast(getActivity(), erroMessage, "获取失败");
			}
		});
	}

	private void rqLessons() {
		// Any pending request on the shared proxy is cancelled before a new page or keyword is
		// sent.
		rq_lessons.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageCount", pageCount + "");
		params.put("pageNo", pageNo + "");
		// Without a keyword there is nothing to post, so the refresh gesture is ended here instead
		// of by onResult.
		if(TextUtils.isEmpty(searchName)){
			pullListView.onRefreshComplete();
		}else{
			params.put("titleKeyWord", searchName);
			rq_lessons.post(params);
		}
	}

	private class MyAdapter extends BaseAdapter {

		public ArrayList<LessonBean> mDatas;
		public LayoutInflater mInflater;

		public MyAdapter(Activity activity, ArrayList<LessonBean> datas) {
			mInflater = activity.getLayoutInflater();
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public LessonBean getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A new row is inflated only when there is no recycled view; the holder is stored in
			// the tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.healthclass_listview_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initViews(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			LessonBean item = mDatas.get(position);
			mViewHolder.tv_title.setText(item.getTitle());

			mViewHolder.tvOverview.setText(item.getContentOverview());

			ImageLoader.displayImage(URL.getHealthPic(item.getTitlePic()), mViewHolder.iv_pic, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));

			// The listener is set again on every bind because recycled rows change position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), VideoPlayerListActivity.class);
					intent.putExtra("ContentIdNo", mDatas.get(position).getContentIdNo());
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public ImageView iv_pic;
			public TextView tv_title, tv_content, tvNum, tvOverview;

			public void initViews(View rootView) {
				iv_pic = (ImageView) rootView.findViewById(R.id.iv_pic);
				tv_title = (TextView) rootView.findViewById(R.id.tv_title);
				tv_content = (TextView) rootView.findViewById(R.id.tv_content);
				tvNum = (TextView) rootView.findViewById(R.id.tv_total_and_translate);
				tvOverview = (TextView) rootView.findViewById(R.id.tv_overview);

			}
		}
	}
}
