/*
 * Lists the comments on a plan, page by page, and lets the user post a new one. The plan id comes
 * from the host activity's intent. rq_query loads pages into commentLists, the same list object
 * MyAdapter renders. pageNo holds the next page to request. It is reset to 1 on pull-down or when
 * a RefreshHealthRecord event arrives. A successful post through rq_add publishes that event,
 * which this fragment also subscribes to. That reloads the list from the first page so the new
 * comment appears.
 */
package com.hk1949.jkhypat.device.plan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.CommentsBean;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluatePlanFragment extends BaseFragment {
	private JsonRequestProxy rq_query;
	private JsonRequestProxy rq_add;

	/**
	 * pageNo is 1-based and is advanced by the query response, not by the request. pageCount is
	 * the page size sent to the server.
	 */
	private int pageNo = 1,pageCount = 10,planIdNo;
	/**
	 * Shared by reference with MyAdapter, so clearing or appending here followed by
	 * notifyDataSetChanged updates the list.
	 */
	private ArrayList<CommentsBean> commentLists = new ArrayList<>();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private PullToRefreshListView pullListView;
	private MyAdapter adapter;

	private UserManager mUserManager;

	private EditText etComments;
	private Button sendBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 if the intent carries no "planIdNo".
		planIdNo = getActivity().getIntent().getIntExtra("planIdNo",0);
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		setRootView(inflate(R.layout.fragment_evaluate_plan));
		// Must run before initRQs, because rq_add's URL is built from this manager's token.
		mUserManager = UserManager.getInstance(getActivity());
		initRQs();
		rqQuery();
		initListView();
	}

	@Override
	public void initViews() {
		sendBtn = (Button) findViewById(R.id.btn_send);
		etComments = (EditText) findViewById(R.id.et_comments);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(etComments.getText().toString())){
					ToastFactory.showToast(getActivity(),"请评论");
				}else if(etComments.length()>800) {
					ToastFactory.showToast(getActivity(),"您输入的评论内容已达上限400");
				}else{
					rqAdd();
					// Cleared only after rqAdd has read the field; clearing first would post an
					// empty comment.
					etComments.setText("");
				}
			}
		});
	}

	@Override
	public void initRQs() {
		rq_query = new JsonRequestProxy(URL.queryPlanComments());
		rq_query.setCache(true);
		rq_query.setCacheName("cache_healthplan_comments");
		// The cache lifetime is 7 days, which is 604,800,000 ms.
		rq_query.setCacheTime(7 * 24 * 60 * 60 * 1000L);
		rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseSuccess(String result) {

			}

			@Override
			public void onResult(String result) {
				queryResponse(result);
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				// Stops the pull indicator on failure too, so the list does not stay stuck in its
				// refreshing state.
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), erroMessage);
			}

			@Override
			public void onResponseLocal(String result) {

			}

			private void queryResponse(String json) {
				hideProgressDialog();
				// Runs before parsing, so the pull indicator stops even if the server reports
				// failure or parsing throws.
				pullListView.onRefreshComplete();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), json);
				// A null result from JsonUtil.getSuccess skips parsing entirely.
				if (jo != null) {
					Gson gson = new Gson();
					try {
						JSONObject json2 = jo.getJSONObject("data");
						int totalRecord = json2.optInt("totalRecord");
						// For example, totalRecord 23 with pageCount 10 gives ceil(2.3) = 3 pages.
						// A totalRecord of 0 gives 0 pages, so page 1 leaves pull-up disabled.
						int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
						// Only the first page replaces the list; later pages append.
						if (pageNo == 1) {
							commentLists.clear();
						}
						// With 3 pages, loading page 1 moves pageNo to 2 and allows pull-up. Once
						// page 3 has loaded, pageNo stays 3 and only pull-down remains.
						if (pageNo < totalPage) {
							pageNo++;
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						JSONArray array = json2.getJSONArray("objectList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							CommentsBean comment = gson.fromJson(object.toString(), CommentsBean.class);
							commentLists.add(comment);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}
		});

		// The token is read once here, so a later token change is not reflected in this URL.
		rq_add = new JsonRequestProxy(URL.addPlanComment(mUserManager.getToken()));
		rq_add.setCache(true);
		rq_add.setCacheName("cache_plan_comments");
		rq_add.setCacheTime(7 * 24 * 60 * 60 * 1000L);
		rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseSuccess(String result) {

			}

			@Override
			public void onResult(String result) {
				addResponse(result);
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
			}

			@Override
			public void onResponseLocal(String result) {

			}

			private void addResponse(String result) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), result);
				if (jo != null) {
					ToastFactory.showToast(getActivity(), "评论成功");
					// onRefreshHealthRecord below receives this event and reloads from page 1.
					EventBus.getDefault().post(new RefreshHealthRecord());
				}
			}
		});

	}

	private void rqQuery() {
		showProgressDialog();
		// Cancels any pending query on this proxy before sending the new page request.
		rq_query.cancel();
		HashMap<String, String> maps = new HashMap<>();
		maps.put("pageCount",pageCount + "");
		maps.put("pageNo",pageNo + "");
		maps.put("planIdNo",planIdNo + "");
		rq_query.post(maps);
	}

	private void rqAdd() {
		showProgressDialog();
		rq_add.cancel();
		HashMap<String, String> maps = new HashMap<>();
		maps.put("comment", etComments.getText().toString() + "");
		Logger.e("mira","--add time--"+new Date().getTime());
		// The creation time is sent as epoch milliseconds in decimal text.
		maps.put("createDateTime", new Date().getTime() + "");
		maps.put("personIdNo", mUserManager.getPersonId() + "");
		maps.put("planIdNo", planIdNo + "");
		rq_add.post(maps);
	}

	private void initListView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new MyAdapter(getActivity(), commentLists);
		pullListView.setAdapter(adapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the response clear the list before refilling it.
				pageNo = 1;
				rqQuery();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the pageNo the previous response already advanced to.
				rqQuery();
			}
		});

	}

	/**
	 * Delivered on the main thread, so rqQuery can touch the progress dialog and views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshHealthRecord(RefreshHealthRecord event) {
		pageNo = 1;
		rqQuery();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Renders each CommentsBean as one row. The constructor replaces the field's initial empty
	 * list with the caller's list.
	 */
	public class MyAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public ArrayList<CommentsBean> commentLists = new ArrayList<>();
		public Context context;

		public MyAdapter(Context context, ArrayList<CommentsBean> commentLists) {

			this.context = context;
			this.commentLists = commentLists;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentLists.size();
		}

		@Override
		public CommentsBean getItem(int position) {
			return commentLists.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered, and keeps its views in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.health_plan_comments_listview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentsBean bean = getItem(position);
			// Without a person, the title is blanked and no avatar load is started.
			if(bean.getPerson() != null) {
				String picPath = bean.getPerson().getPicPath();
				ImageLoader.displayImage(picPath, holder.imgPerson, ImageLoader.getCommon(R.drawable.default_wode_touxiang,
						R.drawable.default_wode_touxiang, R.drawable.default_wode_touxiang));

				holder.tvTitle.setText(bean.getPerson().getPersonName());
			}else {
				holder.tvTitle.setText("");
			}
			holder.tvComments.setText(bean.getComment());
			long createDateTime = bean.getCreateDateTime();
			Date date = new Date(createDateTime);
			Logger.e("mira","--date--"+date);
			// Epoch milliseconds are shown as yyyy-MM-dd through the fragment's shared formatter.
			String showTime = sdf.format(date);
			holder.tvTime.setText(showTime);

			return convertView;
		}

		/**
		 * Caches the four row views so getView avoids repeated findViewById lookups.
		 */
		public class ViewHolder {
			private ImageView imgPerson;
			private TextView tvComments;
			private TextView tvTitle;
			private TextView tvTime;
			public void initView(View v) {
				imgPerson = (ImageView) v.findViewById(R.id.img_person);
				tvComments = (TextView) v.findViewById(R.id.tv_comments);
				tvTitle = (TextView) v.findViewById(R.id.tv_title);
				tvTime = (TextView) v.findViewById(R.id.tv_time);

			}

		}

	}

}
