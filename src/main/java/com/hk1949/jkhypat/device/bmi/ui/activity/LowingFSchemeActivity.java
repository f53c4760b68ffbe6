/*
 * Lists lipid-lowering plans page by page in a pull-to-refresh list, and opens a reminder screen
 * or a plan-execution screen when an item is tapped. rqQurey posts the current pageNo. Its
 * response handler clears beanLists on page 1, appends the parsed plans, advances pageNo while
 * pages remain and switches the list between two-way and pull-down-only modes. Each successful
 * page then fires rqMyself, which reloads the user's own plans into myLists. Pull-down, onResume
 * and RefreshHealthRecord events all restart from page 1, while pull-up fetches whatever pageNo
 * currently holds.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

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
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowingFSchemeActivity extends NewBaseActivity {

    private CommonTitle mCtTitle;
    private PullToRefreshListView pullListView;
    private UserManager mUserManager;
    private JsonRequestProxy rq_query;
    /**
     * The next page to request. It is reset to 1 on pull-down, on resume and on refresh events, and moves forward only after a
     * page loads while more pages remain.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every query and used as the divisor when the page count is computed from
     * totalRecord.
     */
    private int pageCount = 10;
    private LowingBPSchemaAdapter adapter;
    /**
     * Plans shown in the list; this list object is passed to the adapter's constructor, and the
     * query callback clears and appends to it before notifying the adapter.
     */
    private ArrayList<LowingBPBean> beanLists = new ArrayList<LowingBPBean>();
    /**
     * Request for the user's own plans; its URL carries the person id and token read once in
     * initRQs.
     */
    private JsonRequestProxy rq_self;
    /**
     * The user's own plans, rebuilt from scratch on every accepted rq_self response.
     */
    private ArrayList<MyPlanBean> myLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lowing_lpscheme);

        initView();
        initRQs();
        rqQurey();
        initListView();
        // initEvent sets a listener on the adapter that initListView creates on the line above, so
        // these two calls cannot be swapped.
        initEvent();

    }

    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        mCtTitle.setTitle("降脂方案");

        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
    }


    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        adapter.setOnLowingBPSchemaListener(new LowingBPSchemaAdapter.OnLowingBPSchemaListener() {
            @Override
            public void onAddLowingBPSchema(int position) {
                if (beanLists.get(position).getRegInfo() == null) {
                    Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                    intent.putExtra("plan", beanLists.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onClickAddedLowingBPSchema(int position) {
                LowingBPBean bean = beanLists.get(position);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("commentCount", bean.commentCount);
                intent.putExtra("complete", bean.getRegInfo().getComplete());
                intent.putExtra("registerIdNo", bean.getRegInfo().getRegisterIdNo());
                intent.putExtra("completeCount", bean.getCompleteCount());
                intent.putExtra("modifyLastTime", bean.getRegInfo().getModifyLastTime());
                // flag 1 and isAdd true separate this path from the not-added one below, which
                // sends flag 0, isAdd false and no registration fields.
                intent.putExtra("flag", 1);
                intent.putExtra("plan", bean);
                intent.putExtra("isAdd", true);
                startActivity(intent);
            }

            @Override
            public void onClickNotAddedLowingBPSchema(int position) {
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

    }

    private void initRQs() {
        rq_query = new JsonRequestProxy(URL.queryPlanPage());
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                queryRespones(response);
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Ending the refresh here as well stops the pull indicator when the request fails,
                // not only when it succeeds.
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            private void queryRespones(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                // When getSuccess returns null, the list, pageNo and pull mode are all left
                // unchanged.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject json = jo.getJSONObject("data");
                        int totalRecord = json.getInt("totalRecord");
                        // Worked example: 23 records at 10 per page gives ceil(2.3) = 3 pages;
                        // with 0 records totalPage is 0, so page 1 just clears the list and the
                        // view drops to pull-down only.
                        int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                        // the first page replaces the list instead of appending to it
                        if (pageNo == 1)
                            beanLists.clear();
                        // Example with 3 pages: after page 1 loads, pageNo becomes 2 and pull-up
                        // stays enabled; after page 3 loads, 3 < 3 fails, pageNo stays 3 and
                        // PULL_FROM_START removes pull-up, so the last page is not fetched and
                        // appended a second time.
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
                            // Each array entry is turned back into a JSON string and mapped by
                            // Gson onto LowingBPBean by field name.
                            LowingBPBean weight = gson.fromJson(object.toString(), LowingBPBean.class);
                            beanLists.add(weight);
                        }
                        // Every parsed page, including pull-up pages, triggers a fresh rq_self
                        // request.
                        rqMyself();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }

                }
            }
        });
        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                selfResponse(response);
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Unlike the page query's error path, this one leaves the pull indicator
                // untouched.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {

            }

            private void selfResponse(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        // Cleared only once getSuccess has accepted the response, so a rejected
                        // response keeps the previous contents.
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
        });
    }

    private void rqQurey() {
        showProgressDialog("");
        rq_query.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageCount", "" + pageCount);
        // pageNo is read when the request is built, so callers that want the first page reset it
        // to 1 before calling.
        maps.put("pageNo", "" + pageNo);
        maps.put("personIdNo", "" + mUserManager.getPersonId());
        maps.put("planClass", "03");
        rq_query.post(maps);
    }

    private void rqMyself() {
        showProgressDialog("");
        rq_self.cancel();
        HashMap<String, String> maps = new HashMap<>();
        // The body is empty because the person id and token were already put into the URL when
        // rq_self was built.
        rq_self.post(maps);
    }

    private void initListView() {
        adapter = new LowingBPSchemaAdapter(getActivity(), beanLists, null);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqQurey();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqQurey();
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the request and the progress
     * dialog it shows start from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord record) {
        pageNo = 1;
        rqQurey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNo = 1;
        rqQurey();
        // The own-plans request is repeated here only when an earlier response has already filled
        // myLists; otherwise it follows a successful page query.
        if (myLists.size() != 0)
            rqMyself();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, then cancels both requests as the screen is
        // destroyed.
        EventBus.getDefault().unregister(this);
        rq_query.cancel();
        rq_self.cancel();
    }
}
