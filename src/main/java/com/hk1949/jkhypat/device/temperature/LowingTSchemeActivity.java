/*
 * Shows a paged, pull-to-refresh list of plans from the server, filtered to one plan class, and
 * marks each plan against the user's own registered plans. onCreate sets up two request proxies,
 * sends the first page query and binds the adapter. A successful page response rebuilds or extends
 * beanLists, then requests the user's own plans, whose response refills myLists. MyAdapter reads
 * both lists each time it binds a row to decide whether the row shows an added plan or offers to
 * add one. A RefreshHealthRecord event reloads from page one, and onResume refreshes the user's
 * plans once they have been loaded.
 */
package com.hk1949.jkhypat.device.temperature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.LowingBPBean;
import com.hk1949.jkhypat.bean.MyPlanBean;
import com.hk1949.jkhypat.device.plan.PlanExecuteActivity;
import com.hk1949.jkhypat.device.remind.SettingRemindActivity;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强质方案
 * 
 */
public class LowingTSchemeActivity extends BaseActivity {

	private PullToRefreshListView pullListView;
	private JsonRequestProxy rq_query;

	/**
	 * Next page to request. It starts at 1, the query handler advances it only while more pages
	 * remain, and pull-down and the refresh event reset it to 1.
	 */
	private int pageNo = 1;
	/**
	 * Page size sent with each query and also used to compute totalPage from totalRecord.
	 */
	private int pageCount = 10;
	private JsonRequestProxy rq_self;// 我自己的方案
	/**
	 * The same list object is handed to MyAdapter, so clearing or adding here changes what the
	 * adapter shows after notifyDataSetChanged.
	 */
	private ArrayList<LowingBPBean> beanLists = new ArrayList<LowingBPBean>();
	/**
	 * The user's registered plans; getView matches each listed plan against these by planIdNo and
	 * planClass.
	 */
	private ArrayList<MyPlanBean> myLists = new ArrayList<MyPlanBean>();
	private MyAdapter adapter;

	private UserManager mUserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserManager = UserManager.getInstance(getActivity());
		// Paired with the unregister in onDestroy so events stop reaching a destroyed activity.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_lowing_lpscheme);
		initView();
		initRQs();
		rqQurey();

		initListView();

	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("强质方案");
		pullListView = (PullToRefreshListView) findViewById(R.id.listView);

	}

	private void initRQs() {
		this.rq_query = new JsonRequestProxy(URL.queryPlanPage());
		this.rq_query
				.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

					@Override
					public void onResult(String response) {
						queryRespones(response);
					}

					private void queryRespones(String response) {
						hideProgressDialog();
						pullListView.onRefreshComplete();
						JSONObject jo = JsonUtil.getSuccess(getActivity(),
								response);
						if (jo != null) {
							try {
								JSONObject json = jo.getJSONObject("data");
								int totalRecord = json.getInt("totalRecord");
								// For example, totalRecord 25 with pageCount 10 gives ceil(2.5) =
								// 3 pages, and totalRecord 0 gives 0 pages.
								int totalPage = (int) Math.ceil((double) totalRecord/ pageCount);
								// the first page replaces the list instead of appending to it
								if(totalPage==1 || pageNo==1){
									beanLists.clear();
								}
								// With 3 pages and pageNo 1, pageNo becomes 2 and pull-up is
								// enabled. Once page 3 arrives, pageNo stays 3 and only pull-down
								// remains, so pull-up can never request past the last page.
								if (pageNo < totalPage) {
									pageNo++;
									pullListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									pullListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}

								JSONArray array = json
										.getJSONArray("objectList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									// getInt is used here rather than optInt, so a record without
									// planIdNo throws and ends the loop in the catch below. The
									// other fields fall back to 0 or an empty string.
									int planIdNo = object.getInt("planIdNo");
									int days = object.optInt("days");
									int registerCount = object
											.optInt("registerCount");
									int commentCount = object
											.optInt("commentCount");
									int completeCount = object
											.optInt("completeCount");
									String planClass = object
											.optString("planClass");
									String title = object.optString("title");
									String overview = object
											.optString("overview");
									LowingBPBean temp = new LowingBPBean();
									temp.days = days;
									temp.overview = overview;
									temp.planClass = planClass;
									temp.planIdNo = planIdNo;
									temp.title = title;
									temp.commentCount = commentCount;
									temp.registerCount = registerCount;
									temp.setCompleteCount(completeCount);
									beanLists.add(temp);
								}
								// The user's own plans are fetched after every page so row
								// matching stays current. The notify below shows the new page at
								// once with the old myLists, and the second response notifies
								// again.
								rqMyself();
								adapter.notifyDataSetChanged();

							} catch (JSONException e) {
								ToastFactory.showToast(getActivity(), "解析失败");
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onResponseSuccess(String response) {

					}

					@Override
					public void onResponseLocal(String response) {

					}

					// The error path leaves pageNo and beanLists unchanged, so the same page is
					// requested again on the next pull.
					@Override
					public void onResponseError(String erroMessage) {
						hideProgressDialog();
						pullListView.onRefreshComplete();
						ToastFactory.showToast(getActivity(), erroMessage);
					}
				});

		// The URL is built once, from the person id and token read at this point.
		this.rq_self = new JsonRequestProxy(URL.getMyPlan(
				mUserManager.getPersonId(), mUserManager.getToken()));
		this.rq_self
				.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

					@Override
					public void onResult(String response) {
						selfResponse(response);
					}

					private void selfResponse(String response) {
						hideProgressDialog();
						pullListView.onRefreshComplete();
						JSONObject jo = JsonUtil.getSuccess(getActivity(),
								response);
						if (jo != null) {
							try {
								// The list is cleared only after the success check, so a failed
								// response keeps the previous plans.
								myLists.clear();
								JSONArray array = jo.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									int complete = json.optInt("complete");
									int registerIdNo = json
											.optInt("registerIdNo");
									int planIdNo = json.optInt("planIdNo");
									long modifyLastTime = json
											.optLong("modifyLastTime");
									JSONObject object = json
											.getJSONObject("plan");
									String title = object.optString("title");
									String overview = object
											.optString("overview");
									int days = object.optInt("days");
									String planClass = object
											.optString("planClass");
									int completeCount = object
											.optInt("completeCount");

									MyPlanBean my = new MyPlanBean();
									my.complete = complete;
									my.registerIdNo = registerIdNo;
									my.planIdNo = planIdNo;
									my.modifyLastTime = modifyLastTime;

									MyPlanBean.Plan plan = new MyPlanBean.Plan();
									plan.title = title;
									plan.overview = overview;
									plan.days = days;
									plan.planClass = planClass;
									plan.completeCount = completeCount;
									my.setPlan(plan);

									myLists.add(my);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								ToastFactory.showToast(getActivity(), "解析失败");
								e.printStackTrace();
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
						hideProgressDialog();
						ToastFactory.showToast(getActivity(), erroMessage);
					}
				});
	}

	/**
	 * Cancelling first keeps a late response for an earlier request from landing after this one
	 * and changing pageNo twice.
	 */
	private void rqQurey() {
		showProgressDialog();
		rq_query.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("pageCount", "" + pageCount);
		maps.put("pageNo", "" + pageNo);
		maps.put("planClass", "04");
		rq_query.post(maps);
	}

	private void rqMyself() {
		showProgressDialog();
		rq_self.cancel();

		HashMap<String, String> maps = new HashMap<String, String>();
		// The body is empty because the person id and token are already part of the URL.
		rq_self.post(maps);

	}

	private void initListView() {
		adapter = new MyAdapter(getActivity(), beanLists);
		pullListView.setAdapter(adapter);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to page 1 makes the response clear beanLists instead of
						// appending to it.
						pageNo = 1;
						rqQurey();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// pageNo was already advanced by the previous response, so this fetches
						// the following page.
						rqQurey();
					}

				});
	}

	/**
	 * A non-static inner class, so it can read the activity's myLists and start activities. Its
	 * list field refers to the activity's beanLists.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<LowingBPBean> beanLists = new ArrayList<LowingBPBean>();
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context, ArrayList<LowingBPBean> list) {
			this.context = context;
			this.beanLists = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return beanLists.size();
		}

		@Override
		public LowingBPBean getItem(int position) {
			return beanLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflation and view lookups happen only for new rows. Recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.lowing_blood_pressure_scheme, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LowingBPBean bean = getItem(position);

			boolean isAdded = false;
			boolean exsitSame = false;
			MyPlanBean addedPlan=null;
			// The first entry that matches by id or by class ends the scan. For example, with
			// myLists [id 5 class X, id 7 class X] and a bean with id 7 and class X, the first
			// entry matches by class, so exsitSame is true and isAdded stays false.
			for (int i = 0; i < myLists.size(); i++) {
				MyPlanBean plan = myLists.get(i);
				if (plan.planIdNo == bean.planIdNo) {// 已经添加
					addedPlan = plan;
					isAdded = true;
					break;
				} else {
					if (plan.plan.planClass.equals(bean.planClass)) {// 是否有相同类型的方案
						exsitSame = true;
						break;
					}
				}
			}

			// The listeners below are anonymous classes, so they need final copies of these loop
			// results.
			final MyPlanBean addedPlan2 = addedPlan;
			final boolean exsitSame2 = exsitSame;

			// Both branches set the button and row listeners, so a recycled row never keeps the
			// handlers of the plan it showed before.
			if (isAdded) {
				holder.btnEvent.setBackgroundResource(R.drawable.gray_corner_retangle);
				holder.btnEvent.setText("已添加");
				holder.btnEvent.setTextColor(getResources().getColor(
						R.color.gray_text));
				holder.btnEvent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PlanExecuteActivity.class);
						intent.putExtra("planIdNo", bean.planIdNo);
						intent.putExtra("complete", addedPlan2.complete);
						intent.putExtra("registerIdNo", addedPlan2.registerIdNo);
						intent.putExtra("completeCount",
								addedPlan2.plan.completeCount);
						intent.putExtra("commentCount", bean.commentCount);
						intent.putExtra("modifyLastTime",
								addedPlan2.modifyLastTime);
						intent.putExtra("flag", 1);
						startActivity(intent);
					}
				});
				// The row click sends the same extras as the button, plus the bean under "plan".
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PlanExecuteActivity.class);
						intent.putExtra("planIdNo", bean.planIdNo);
						intent.putExtra("complete", addedPlan2.complete);
						intent.putExtra("registerIdNo", addedPlan2.registerIdNo);
						intent.putExtra("completeCount",
								addedPlan2.plan.completeCount);
						intent.putExtra("commentCount", bean.commentCount);
						intent.putExtra("modifyLastTime",
								addedPlan2.modifyLastTime);
						intent.putExtra("flag", 1);
						intent.putExtra("plan", bean);
						startActivity(intent);
					}
				});
			} else {
				holder.btnEvent.setText("添加计划");
				holder.btnEvent.setTextColor(getResources().getColor(
						R.color.blue_1));
				holder.btnEvent.setBackgroundResource(R.drawable.blue_corner_retangle);
				holder.btnEvent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Blocks registering a second plan of a class the user already has.
						if (exsitSame2) {
							ToastFactory.showToast(getActivity(), "您已经添加了同样的计划");
						} else {
							Intent intent = new Intent(getActivity(),
									SettingRemindActivity.class);
							intent.putExtra("plan", bean);
							startActivity(intent);
						}
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// flag 0 marks a plan that is not registered, and exsitSame2 is passed on
						// so the next screen knows about the class conflict.
						Intent intent = new Intent(getActivity(),
								PlanExecuteActivity.class);
						intent.putExtra("planIdNo", bean.planIdNo);
						intent.putExtra("commentCount", bean.commentCount);
						intent.putExtra("completeCount", bean.getCompleteCount());
						intent.putExtra("flag", 0);
						intent.putExtra("plan", bean);
						intent.putExtra("exsitSame2", exsitSame2);
						startActivity(intent);
					}
				});

			}

			holder.tvTitle.setText(bean.title);
			holder.tvContent.setText(bean.overview);
			// registerCount is shown as the number of people who added the plan, and commentCount
			// as the number of comments.
			holder.tvComment.setText("已有" + bean.registerCount + "人"
					+ "添加计划，共" + bean.commentCount + "条评论");
			return convertView;
		}

		/**
		 * Caches the view lookups for one row, so findViewById runs once per inflated view.
		 */
		public class ViewHolder {
			private TextView tvTitle, tvContent, tvComment;
			private Button btnEvent;

			private void initView(View v) {
				tvTitle = (TextView) v.findViewById(R.id.tv_title);
				tvComment = (TextView) v.findViewById(R.id.tv_comment);
				tvContent = (TextView) v.findViewById(R.id.tv_content);
				btnEvent = (Button) v.findViewById(R.id.btn_event);

			}
		}

	}

	/**
	 * Runs on the main thread because rqQurey shows a dialog and the response updates the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshHealthRecord(RefreshHealthRecord refreshHealthRecord) {
		// Reloads from the first page so the response replaces the list.
		pageNo = 1;
		rqQurey();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while myLists is empty. The first fill comes from the query response, which
		// calls rqMyself.
		if (myLists.size() != 0) {
			rqMyself();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
