/*
 * Shows a health plan's daily detail pages in a ViewPager and lets the user either add the plan
 * (through reminder settings) or mark the shown day complete. onCreate reads the intent extras,
 * builds the views and three request proxies, then fires the detail query, whose response fills
 * planLists, builds the pager and jumps to the page at index complete. The shared fields flag,
 * complete, dayIndex and modifyLastTime drive the bottom button: page changes update dayIndex, and
 * doJudge checks it against complete and the last completion date before rqComplete posts. A
 * successful completion increments complete. onResume refreshes myLists, which the post-add click
 * handler searches for the registration id.
 */
package com.hk1949.jkhypat.device.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DetailPlanBean;
import com.hk1949.jkhypat.bean.LowingBPBean;
import com.hk1949.jkhypat.bean.MyPlanBean;
import com.hk1949.jkhypat.device.remind.SettingRemindActivity;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康方案执行界面
 */
public class PlanExecuteActivity extends BaseActivity {

	// ---------控件-----------
	private TextView tvTitle, tvComplete;
	private TextView tvMany, tvComments;
	private LinearLayout layoutComplete;
	private ViewPager viewPager;

	// --------请求-----------
	private JsonRequestProxy rq_query; // 能看见详细计划内容
	private JsonRequestProxy rq_complete; // 完成
	private JsonRequestProxy rq_self; // 获取自己添加的计划是否完成了，完成的哪一天了

	// ----------变量-----------
	private PlanPagerAdapter pagerAdapter;
	/**
	 * pageNo and pageCount are only sent as fixed paging parameters in rqComplete.
	 */
	private int pageNo = 1;
	private int pageCount = 100;
	/**
	 * Day number of the selected page; onPageSelected sets it, onActivityResult's handler forces
	 * it to 1, and rqComplete posts it.
	 */
	private int dayIndex = 1; // 传入的值

	/**
	 * Refilled by each detail query response; the adapter keeps a reference to this same list.
	 */
	private ArrayList<DetailPlanBean> planLists = new ArrayList<DetailPlanBean>();
	/**
	 * The user's own registered plans, refilled by rq_self on every onResume.
	 */
	private ArrayList<MyPlanBean> myLists = new ArrayList<MyPlanBean>();
	/**
	 * Null when the "plan" extra is absent; the reminder button then builds one carrying only
	 * planIdNo.
	 */
	private LowingBPBean lowingBean;
	private int planIdNo;
	private int commentCount;
	private int completeCount;
	/**
	 * Count of completed days: compared with dayIndex, used as the pager's start index, and
	 * incremented after each successful completion.
	 */
	private int complete;
	private int registerIdNo;
	/**
	 * Millisecond time of the last completion; doJudge compares its calendar date with today's.
	 */
	private long modifyLastTime;
	/**
	 * getValue defaults this to -1 when the extra is missing. initView treats any value other than
	 * 0 as completion mode, while onPageSelected sets no button text for -1.
	 */
	private int flag = 0;//0表示“添加”，1表示“完成”
	/**
	 * When true, the add button only shows a toast instead of opening reminder settings.
	 */
	private boolean exsitSame2;
	/**
	 * Only controls whether the reminder icon is added to the header.
	 */
	private boolean isAdd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册EventBus
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_plan_execute);
		// Must run first: initView reads flag, isAdd and exsitSame2, and initRQs builds URLs from
		// planIdNo.
		getValue();
		initView();
		initRQs();
		rqQuery();
	}

	private void getValue() {
		Intent intent = getIntent();
		lowingBean = (LowingBPBean) intent.getSerializableExtra("plan");
		planIdNo = intent.getIntExtra("planIdNo", 0);
		commentCount = intent.getIntExtra("commentCount", 0);
		registerIdNo = intent.getIntExtra("registerIdNo", 0);
		completeCount = intent.getIntExtra("completeCount", 0);
		complete = intent.getIntExtra("complete", 0);
		modifyLastTime = intent.getLongExtra("modifyLastTime",0);
		flag = intent.getIntExtra("flag", -1);
		Logger.e("rose","--initView() time value--"+modifyLastTime+" complete value:"+complete+" flag value:"+flag);
		exsitSame2 = intent.getBooleanExtra(	"exsitSame2", false);
		isAdd = intent.getBooleanExtra("isAdd",false);
	}

	private void initView() {
		// --------头布局-----------
		setLeftImageButtonListener(finishActivity); // 退出当前界面
		setTitle("计划详情");

		// =============内容布局==============
		layoutComplete = (LinearLayout) findViewById(R.id.layout_complete);// “添加”、“完成”
		tvComplete = (TextView) findViewById(R.id.tv_complete);// “添加”、“完成”
		viewPager = (ViewPager) findViewById(R.id.vPager);

		setRightImg(R.drawable.icon_pinglun, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EvaluatePlanActivity.class);
				intent.putExtra("planIdNo", planIdNo);
				startActivity(intent);
			}
		});

		// The reminder icon appears only when isAdd is true.
		if(isAdd) {
			setRightImg1(R.drawable.ic_set_remind, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(lowingBean==null){
						lowingBean = new LowingBPBean();
						lowingBean.planIdNo = planIdNo;
					}
					Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
					intent.putExtra("plan", lowingBean);
					intent.putExtra("key_is_setting_remind",true);
					startActivity(intent);
				}
			});
		}

		// The callback reads tvTitle, tvMany and tvComments when it runs; they are assigned below.
		// Pages are only selected after the query response sets an adapter, which happens after
		// this method returns.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				tvTitle.setText(planLists.get(pos).getDetailTitle());
				tvMany.setText("有" + completeCount + "人完成");
				dayIndex = planLists.get(pos).dayIndex;

				tvComments.setText("评论" + commentCount + "条");

				Logger.e("OnPageChangeListener"," pos value "+pos+" complete value "+complete);

				Logger.e("viewPager"," dayIndex value "+dayIndex+" complete value "+complete+" flag value "+flag);
				// Example with flag 1 and complete 2: a page with dayIndex 2 shows "已完成" and is
				// disabled, while dayIndex 3 shows "完成" and is enabled.
				if(dayIndex<=complete && flag==1){
					tvComplete.setText("已完成");
					layoutComplete.setEnabled(false);
					layoutComplete.setBackgroundResource(R.drawable.gray_corner_button_border);
				}else{
					layoutComplete.setEnabled(true);
					if(flag==0){
						tvComplete.setText("添加计划");
					}else if(flag == 1){
						tvComplete.setText("完成");
					}
					layoutComplete.setBackgroundResource(R.drawable.white_corner_button_border);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMany = (TextView) findViewById(R.id.tv_number);
		tvComments = (TextView) findViewById(R.id.tv_comments);

		// flag 0 means add mode. Any other value wires the completion handler, which
		// onActivityResult may later replace.
		if (flag == 0) {
			tvComplete.setText("添加计划");
			layoutComplete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 添加铃声提醒时间
					if (exsitSame2) {
						ToastFactory.showToast(getActivity(),
								"您已经添加了同样的计划");
					} else {
						// Request code 1 is matched in onActivityResult.
						Intent intent = new Intent(getActivity(),
								SettingRemindActivity.class);
						intent.putExtra("plan", lowingBean);
						startActivityForResult(intent, 1);
					}
				}
			});
		} else {
			tvComplete.setText("完成");
			layoutComplete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 每天只能完成一次
					if (doJudge()) {
						rqComplete();
					}
				}
			});
		}
	}

	// 初始化请求
	private void initRQs() {
		// Unlike the other two proxies, this one is built with a context and caches responses for
		// 604800000 ms, which is 7 × 24 × 3600 × 1000, one week.
		rq_query = new JsonRequestProxy(getActivity(),
				URL.queryHealthPlan(planIdNo));
		rq_query.setCache(true); // 设置缓存
		rq_query.setCacheName("cache_healthplan_lists");
		rq_query.setCacheTime(604800000L); // 一周
		// Only onResult processes data; the success and local callbacks are left empty.
		rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			private void queryResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						// Cleared first so that a refresh triggered by EventBus rebuilds the pages
						// instead of appending duplicates.
						planLists.clear();
						JSONArray array = jo.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							int detailIdNo = json.optInt("detailIdNo");
							int planIdNo = json.optInt("planIdNo");
							int dayIndex = json.optInt("dayIndex");
							String detailTitle = json.optString("detailTitle");
							String contentPath = json.optString("contentPath");
							long createLastTime = json
									.optLong("createLastTime");
							long modifyLastTime = json
									.optLong("modifyLastTime");

							DetailPlanBean bean = new DetailPlanBean();
							bean.dayIndex = dayIndex;
							bean.planIdNo = planIdNo;
							bean.detailIdNo = detailIdNo;
							bean.detailTitle = detailTitle;
							bean.contentPath = contentPath;
							bean.createLastTime = createLastTime;
							bean.modifyLastTime = modifyLastTime;

							planLists.add(bean);
						}

						// A new adapter is created on every response, so the pager is rebuilt from
						// planLists each time.
						pagerAdapter = new PlanPagerAdapter(
								getSupportFragmentManager(), planLists);
						viewPager.setAdapter(pagerAdapter);
						// Opens at index complete. For example, complete 2 shows the third
						// returned detail; ViewPager clamps an index past the last page.
						viewPager.setCurrentItem(complete);
						Logger.e("viewPager after "," viewPager complete "+complete+" dayIndex value"+dayIndex);
						// With complete 0 the pager stays on page 0, so no onPageSelected fires
						// and the texts are set here. dayIndex also keeps its initial value of 1.
						if (complete == 0) {
							tvTitle.setText(planLists.get(0).getDetailTitle());
							tvMany.setText("有" + completeCount + "人完成");
							tvComments.setText("评论" + commentCount + "条");
						}

					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResult(String response) {
				queryResponse(response);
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

		rq_complete = new JsonRequestProxy(
				URL.completeHealthPlan(mUserManager.getToken()));
		rq_complete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			// Does not refresh the button; doJudge has already updated it before posting.
			private void completeResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					// Storing the current time makes a later doJudge on the same day reject
					// another completion.
					modifyLastTime = System.currentTimeMillis();
					complete++;
				}
			}

			@Override
			public void onResult(String response) {
				completeResponse(response);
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

		// Fetches the user's registered plans by personId and token.
		rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
		rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			private void selfResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if(jo!=null){
					try {
						myLists.clear();
						JSONArray array = jo.getJSONArray("data");
						for(int i = 0;i<array.length();i++) {
							JSONObject json = array.getJSONObject(i);
							// These locals shadow the fields of the same names, so the activity's
							// complete, registerIdNo, planIdNo and modifyLastTime are left
							// unchanged.
							int complete = json.optInt("complete");
							Logger.e("JSONObject"," complete value "+complete);
							int registerIdNo = json.optInt("registerIdNo");
							int planIdNo = json.optInt("planIdNo");
							long modifyLastTime = json.optLong("modifyLastTime");
							// getJSONObject throws when "plan" is absent. The catch below then
							// stops parsing, and myLists keeps only the entries added so far.
							JSONObject object = json.getJSONObject("plan");
							String title = object.optString("title");
							String overview = object.optString("overview");
							int days = object.optInt("days");
							String planClass = object.optString("planClass");

							MyPlanBean my = new MyPlanBean();
							my.complete = complete;
							Logger.e("initRQs complete"," my.complete "+complete);
							my.registerIdNo = registerIdNo;
							my.planIdNo = planIdNo;
							my.modifyLastTime = modifyLastTime;

							MyPlanBean.Plan plan = new MyPlanBean.Plan();
							plan.title = title;
							plan.overview = overview;
							plan.days = days;
							plan.planClass = planClass;
							my.setPlan(plan);

							myLists.add(my);
						}
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResult(String response) {
				selfResponse(response);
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

	private void rqQuery() {
		showProgressDialog();
		// Cancels any in-flight query before posting again with an empty body.
		rq_query.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		rq_query.post(maps);
	}

	// --------获取自己是否添加了本计划
	private void rqMyself() {
		showProgressDialog();
		rq_self.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		rq_self.post(maps);
	}

	// --------提交完成---------
	private void rqComplete() {
		showProgressDialog();
		rq_complete.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("pageCount", pageCount + "");
		maps.put("pageNo", pageNo + "");
		Logger.e("rose", "--传入的dayIndex的值--" + dayIndex);
		maps.put("dayIndex", dayIndex + "");
		maps.put("registerIdNo", registerIdNo + "");
		Logger.e("coming again rqComplete"," registerIdNo value "+registerIdNo);
		Logger.e("rqComplete", " complete value " + complete + "");
		rq_complete.post(maps);
	}

	/**
	 * Returns true when a completion should be posted. When complete is 0, only day 1 passes. When
	 * the last completion was today, every day is rejected. On another day, only dayIndex ==
	 * complete + 1 passes. Example with complete 3, last done yesterday: day 4 posts, day 5 is
	 * "not started", and day 2 is "already done".
	 */
	private boolean doJudge() {
		Logger.e("rose", "-complete value=" + complete);
		boolean flg = true;
		if (complete == 0) {
			if (dayIndex > 1) {
				ToastFactory.showToast(getActivity(), "这天的计划还未开始哦");
				return false;
			}
			// The button is greyed and disabled before the request's outcome is known.
			tvComplete.setText("已完成");
			layoutComplete.setBackgroundResource(R.drawable.gray_corner_button_border);
			layoutComplete.setEnabled(false);
			return flg;
		} else if (complete > 0) {
			layoutComplete.setEnabled(true);
			// ------判断上次完成的日期是否是今天
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			int nowMonth = cal.get(Calendar.MONTH) + 1;
			int nowDay = cal.get(Calendar.DAY_OF_MONTH);
			// Zero-padded yyyyMMdd strings in the default time zone are equal exactly when both
			// times fall on the same calendar day.
			String nowDate = String.format("%04d%02d%02d", nowYear, nowMonth, nowDay);

			cal.setTimeInMillis(modifyLastTime);
			int lastYear = cal.get(Calendar.YEAR);
			int lastMonth = cal.get(Calendar.MONTH) + 1;
			int lastDay = cal.get(Calendar.DAY_OF_MONTH);
			String lastDate = String.format("%04d%02d%02d", lastYear, lastMonth, lastDay);

			Logger.e("rose", "--lastDate--value-" + lastDate + "-nowDate value--"
					+ nowDate);
			if (nowDate.compareTo(lastDate) == 0) {
				if (dayIndex <= complete) {
					// 这天的计划你已经完成了哦
					ToastFactory.showToast(getActivity(), "这天的计划你已经完成了哦");
					layoutComplete.setEnabled(true);
					flg = false;
					return flg;
				} else {
					ToastFactory.showToast(getActivity(), "这天的计划还未开始哦");
					layoutComplete.setEnabled(true);
					flg = false;
					return flg;
				}
			} else {
				if (dayIndex <= complete) {
					// 这天的计划你已经完成了哦
					ToastFactory.showToast(getActivity(), "这天的计划你已经完成了哦");
					layoutComplete.setEnabled(true);
					flg = false;
					return flg;
				} else if (dayIndex == complete + 1) {
					ToastFactory.showToast(getActivity(), "你已经完成当天计划了");
					tvComplete.setText("已完成");
					layoutComplete.setBackgroundResource(R.drawable.gray_corner_button_border);
					layoutComplete.setEnabled(false);
					return flg;
				} else if (dayIndex > complete + 1) {
					ToastFactory.showToast(getActivity(), "这天的计划还未开始哦");
					layoutComplete.setEnabled(true);
					flg = false;
					return flg;
				}
			}
		}
		// Reached only when complete is negative.
		return true;
	}

	// ==========监听EventBus==========
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshHealthRecord(RefreshHealthRecord record) {
		rqQuery();
	}

	// ===========生命周期==========
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from reminder settings, so myLists is current
		// before the post-add handler searches it.
		rqMyself();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销EventBus
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles the add flow started with request code 1.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			flag = data.getIntExtra("flag", -1);
			if (flag == 1) { // 添加成功
				tvComplete.setText("完成");
				// Replaces the add-mode listener so the same button now posts completions.
				layoutComplete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<MyPlanBean> myLists2 = new ArrayList<MyPlanBean>();
						// ArrayList.clone gives a shallow copy, so the loop below walks a snapshot
						// even if selfResponse clears myLists meanwhile.
						myLists2 = (ArrayList<MyPlanBean>) myLists.clone();
						MyPlanBean addedPlan = null;
						// ---完成
						if (doJudge()) {
							for (MyPlanBean plan : myLists2) {
								// If several entries match, the last one wins.
								if (plan.planIdNo == lowingBean.planIdNo) {
									Logger.e("coming if equal method");
									addedPlan = plan;
								}
							}
							// If the plan is not yet in myLists, the button is reset, because
							// doJudge may have greyed it, and the list is refetched; the user has
							// to tap again.
							if (addedPlan == null) {
								tvComplete.setText("完成");
								layoutComplete.setBackgroundResource(R.drawable.white_corner_button_border);
								layoutComplete.setEnabled(true);
								rqMyself();
								return;
							}
							registerIdNo = addedPlan.registerIdNo;
							// A freshly added plan always completes its first day, whatever page
							// is shown.
							dayIndex = 1;
							rqComplete();
						}
					}
				});
			}
		}
	}

	/**
	 * Holds the activity's own planLists reference and creates one PlanPagerFragment per detail.
	 */
	public class PlanPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<DetailPlanBean> planLists = new ArrayList<DetailPlanBean>();

		public PlanPagerAdapter(FragmentManager fm,
				ArrayList<DetailPlanBean> planLists) {
			super(fm);
			this.planLists = planLists;
		}

		@Override
		public Fragment getItem(int position) {
			Logger.e("Fragment get day ",position+" dayIndex value "+dayIndex+" complete value "+complete);
			return PlanPagerFragment.newInstance(planLists.get(position));
		}

		@Override
		public int getCount() {
			return planLists.size();
		}
	}
}
