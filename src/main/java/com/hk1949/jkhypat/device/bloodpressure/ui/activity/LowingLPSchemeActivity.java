/*
 * Shows a paged, pull-to-refresh list of blood-pressure plans next to the user's own plans, and
 * opens the reminder-setting or plan-execution screen for a tapped row. rqAllPlans posts a page
 * query. Its reply, handled by queryRespones, fills beanLists, sets how far the list may be pulled
 * and then triggers rqMyPlans; selfResponse refills myLists from that second reply. Both lists are
 * handed to the adapter once and only changed in place, so each reply ends with
 * notifyDataSetChanged. pageNo is shared by the pull listeners, onResume and the refresh event,
 * which all reset it to 1 before asking for the first page again.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.LowingBPBean;
import com.hk1949.jkhypat.bean.MyPlanBean;
import com.hk1949.jkhypat.device.bloodpressure.ui.adapter.LowingBPSchemaAdapter;
import com.hk1949.jkhypat.device.plan.PlanExecuteActivity;
import com.hk1949.jkhypat.device.remind.SettingRemindActivity;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 降压方案界面
 */
public class LowingLPSchemeActivity extends NewBaseActivity {
    /**
     * Next page to request. Starts at 1, goes back to 1 on pull-down, resume and refresh events, and queryRespones advances
     * it only while more pages remain.
     */
    private int pageNo = 1;
    /**
     * Page size sent as pageCount and also used to work out the total number of pages.
     */
    private int pageCount = 10;
    private CommonTitle mCtTitle;
    private PullToRefreshListView pullListView;
    private LowingBPSchemaAdapter adapter;
    private JsonRequestProxy rq_query;
    private JsonRequestProxy rq_self;
    /**
     * The adapter reads this same list object; it is cleared and filled in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<LowingBPBean> beanLists = new ArrayList<>();
    /**
     * Passed to the adapter together with beanLists and, like it, only changed in place.
     */
    private List<MyPlanBean> myLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refresh events reach
        // onRefreshHealthRecord only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lowing_lpscheme);
        // Order matters: initValue creates the adapter that initEvent attaches a listener to, and
        // initRequest builds rq_query before rqAllPlans posts with it.
        initView();
        initValue();
        initEvent();
        initRequest();
        rqAllPlans();
    }

    @Override
    public void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    @Override
    protected void initValue() {
        // The adapter holds the two list fields themselves, so later replies only need
        // notifyDataSetChanged.
        adapter = new LowingBPSchemaAdapter(getActivity(), beanLists, myLists);
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                LowingLPSchemeActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, which makes queryRespones clear the list before
                // adding the results.
                pageNo = 1;
                rqAllPlans();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for pageNo as the last reply left it, which already names the next
                // page; pull-up is only possible while the mode is BOTH.
                rqAllPlans();
            }
        });
        adapter.setOnLowingBPSchemaListener(new LowingBPSchemaAdapter.OnLowingBPSchemaListener() {

            @Override
            public void onAddLowingBPSchema(int position) {
                // Only a plan without registration info opens the reminder screen; tapping add on
                // a plan that has it does nothing.
                if (beanLists.get(position).getRegInfo() == null){
                    Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                    intent.putExtra("plan",beanLists.get(position));
                    startActivity(intent);
                }


            }

            @Override
            public void onClickAddedLowingBPSchema(int position) {

                // Added case: the complete flag, register id and last modify time are read from
                // getRegInfo(), so this path expects the bean to carry registration info; flag 1
                // and isAdd true are sent.
                LowingBPBean bean = beanLists.get(position);
                MyPlanBean myPlanBean = findMyPlanBeanById(bean.planIdNo);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("commentCount", bean.commentCount);
                intent.putExtra("complete",bean.getRegInfo().getComplete());
                intent.putExtra("registerIdNo",bean.getRegInfo().getRegisterIdNo());
                intent.putExtra("completeCount", bean.getCompleteCount());
                intent.putExtra("modifyLastTime",bean.getRegInfo().getModifyLastTime());
                intent.putExtra("flag", 1);
                intent.putExtra("plan", bean);
                intent.putExtra("isAdd", true);
                startActivity(intent);
            }

            @Override
            public void onClickNotAddedLowingBPSchema(int position) {
                // Not-added case: no registration fields are sent, and flag 0 with isAdd false
                // replace the flag 1 and true pair used for added plans.
                LowingBPBean bean = beanLists.get(position);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("commentCount", bean.commentCount);
                intent.putExtra("completeCount", bean.getCompleteCount());
                intent.putExtra("flag", 0);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("plan", bean);
                intent.putExtra("isAdd", false);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        rq_query = new JsonRequestProxy(URL.queryPlanPage());
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                queryRespones(response);
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                // On failure the spinner and pull indicator are stopped as well, so the list does
                // not stay in its refreshing state; pageNo is unchanged, so a retry asks for the
                // same page.
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
        // Person id and token are put into the URL here, once, when initRequest runs; that is why
        // rqMyPlans posts an empty map.
        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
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

    private void queryRespones(String response) {
        hideProgressDialog();
        pullListView.onRefreshComplete();
        // When getSuccess returns null, the lists, pageNo and pull mode are all left as they were.
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
        if (jo != null) {
            try {
                JSONObject json = jo.getJSONObject("data");
                int totalRecord = json.getInt("totalRecord");
                // Example: totalRecord 25 with pageCount 10 gives ceil(2.5) = 3 pages; totalRecord
                // 0 gives 0 pages.
                int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                // When the first page is loaded, the list is emptied first, so reloading replaces
                // its items.
                if (pageNo == 1) {
                    beanLists.clear();
                }
                // pageNo moves on before the items are added, so afterwards it names the next page
                // to fetch. With 3 pages, the replies for pages 1 and 2 raise it to 2 and 3 and
                // allow pull-up (BOTH). The reply for page 3 fails 3 < 3, keeps pageNo at 3 and
                // allows only pull-down. With 0 pages, page 1 also ends with pull-down only.
                if (pageNo < totalPage) {
                    pageNo++;
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                JSONArray array = json.getJSONArray("objectList");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Each array item is turned back into text and mapped by Gson onto
                    // LowingBPBean.
                    LowingBPBean blood = gson.fromJson(object.toString(), LowingBPBean.class);
                    beanLists.add(blood);
                }
                // The user's plans are fetched again after every page, so myLists is refreshed on
                // each load.
                rqMyPlans();
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A missing data, totalRecord or objectList key lands here; items added before the
                // failure stay in the list.
                ToastFactory.showToast(getActivity(), "解析失败");
                e.printStackTrace();
            }
        }
    }

    private void selfResponse(String response) {
        hideProgressDialog();
        pullListView.onRefreshComplete();
        JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
        if (jo != null) {
            try {
                // Cleared before parsing so myLists reflects only the latest reply.
                myLists.clear();
                JSONArray array = jo.getJSONArray("data");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    MyPlanBean my = gson.fromJson(json.toString(), MyPlanBean.class);
                    myLists.add(my);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                ToastFactory.showToast(getActivity(), "解析失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * 从我的方案中查找 planIdNo 相同的方案
     */
    private MyPlanBean findMyPlanBeanById(int planIdNo) {
        // Linear scan that returns the first plan with a matching planIdNo, or null when myLists
        // is empty or nothing matches.
        if (myLists == null || myLists.size() == 0) {
            return null;
        }
        for (int i = 0; i < myLists.size(); i++) {
            if (myLists.get(i).planIdNo == planIdNo) {
                return myLists.get(i);
            }
        }
        return null;
    }

    /**
     * 获取全部方案请求
     */
    private void rqAllPlans() {
        showProgressDialog("加载中...");
        // A pending query is cancelled before the new one is posted, for example on first start,
        // when onCreate and then onResume both call this.
        rq_query.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageCount", "" + pageCount);
        maps.put("pageNo", "" + pageNo);
        maps.put("personIdNo", "" + mUserManager.getPersonId());
        maps.put("planClass", "01");
        rq_query.post(maps);
    }

    /**
     * 获取我的方案请求
     */
    private void rqMyPlans() {
        showProgressDialog("加载中...");
        // Like rqAllPlans, cancels a pending my-plans request before posting again.
        rq_self.cancel();
        HashMap<String, String> maps = new HashMap<>();
        rq_self.post(maps);
    }

    /**
     * 收到刷新事件后重新加载全部方案
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord record) {
        // Runs on the main thread (ThreadMode.MAIN), so it can reset pageNo and reload the list
        // directly.
        pageNo = 1;
        rqAllPlans();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1. My plans are requested directly only
        // when some were already loaded; otherwise the page reply triggers rqMyPlans.
        pageNo = 1;
        rqAllPlans();
        if (myLists.size() != 0){
            rqMyPlans();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; both requests are cancelled when the screen is
        // destroyed.
        EventBus.getDefault().unregister(this);
        rq_query.cancel();
        rq_self.cancel();
    }
}
