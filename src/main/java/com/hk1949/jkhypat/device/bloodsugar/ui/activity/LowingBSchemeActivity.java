/*
 * Lists glucose-lowering plans page by page in a pull-to-refresh list and opens plan screens from
 * the rows. The query request loads a page of plans into beanLists, and each successful page then
 * fires the personal-plan request, which refills myLists. pageNo is shared state: page 1 empties
 * the list, and each response moves it ahead only while more pages remain, which also decides
 * whether pulling up is allowed. Pull-down, onResume and a RefreshHealthRecord event all restart
 * at page 1. onDestroy unregisters from EventBus and cancels both requests.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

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

public class LowingBSchemeActivity extends NewBaseActivity {
    /****************UI****************/
    private CommonTitle mCtTitle;
    private PullToRefreshListView pullListView;
    /****************DATA****************/
    private LowingBPSchemaAdapter adapter;
    private UserManager mUserManager;
    //分页数据
    private int pageNo = 1;
    /**
     * The page size sent to the server, also used to work out the total page count.
     */
    private int pageCount = 10;
    /**
     * The list given to the adapter in initListView. The row listeners read it back by position.
     */
    private ArrayList<LowingBPBean> beanLists = new ArrayList<>();
    /**
     * Filled by the personal-plan response. Its size decides in onResume whether that request is
     * sent again.
     */
    private ArrayList<MyPlanBean> myLists = new ArrayList<>();
    private JsonRequestProxy rq_query;//搜索
    private JsonRequestProxy rq_self;//个人计划

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initRQs must come before rqQurey, which posts on rq_query. The query handler calls
        // adapter.notifyDataSetChanged, and initListView creates the adapter right after the first
        // request is posted.
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_lowing_lpscheme);
        initView();
        initRQs();
        rqQurey();
        initListView();
    }

    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        mCtTitle.setTitle("降糖方案");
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

    }

    @Override
    protected void initRequest() {

    }

    /**
     * Builds both request proxies once. Each is cancelled and reused whenever it is sent again.
     */
    private void initRQs() {
        rq_query = new JsonRequestProxy(URL.queryPlanPage());
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Hiding the dialog and ending the refresh spinner lets the user pull again after
                // a failure.
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResult(String response) {
                // Only onResult handles data; onResponseSuccess and onResponseLocal do nothing.
                queryRespones(response);
            }

            private void queryRespones(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                // When getSuccess yields null, the list stays as it was, though the dialog and
                // spinner are already cleared.
                if (jo != null) {
                    try {
                        JSONObject json = jo.getJSONObject("data");
                        int totalRecord = json.getInt("totalRecord");
                        // Example: with 23 records, 23/10.0 = 2.3, which rounds up to 3 pages.
                        // With 0 records there are 0 pages, so 1 < 0 fails and only pull-down is
                        // offered.
                        int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                        // beanLists is cleared when page 1 arrives. Later pages are appended to
                        // what is already held.
                        if (pageNo == 1) {
                            beanLists.clear();
                        }
                        // With 3 pages: after page 1, pageNo becomes 2 and BOTH allows pull-up.
                        // After page 3, 3 < 3 fails, so pageNo stays 3 and only pull-down remains.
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
                            LowingBPBean blood = gson.fromJson(object.toString(), LowingBPBean.class);
                            beanLists.add(blood);
                        }
                        // Every successful page also fetches the personal plans again.
                        rqMyself();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
        // The person id and token go into this URL, so rqMyself posts an empty map.
        rq_self = new JsonRequestProxy(URL.getMyPlan(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_self.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                // Unlike the query error path, this leaves the refresh spinner as it is.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResult(String response) {
                selfResponse(response);
            }

            private void selfResponse(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        // Clearing only after a success response means a failed call keeps the
                        // previous personal plans.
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

    /**
     * Sends whatever pageNo now holds. Fresh loads set it to 1 first, while pull-up sends the page
     * the last response already advanced to. The earlier query on the same proxy is cancelled
     * before posting.
     */
    private void rqQurey() {
        showProgressDialog("");
        rq_query.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("pageCount", "" + pageCount);
        maps.put("pageNo", "" + pageNo);
        maps.put("personIdNo", "" + mUserManager.getPersonId());
        maps.put("planClass", "02");
        rq_query.post(maps);
    }

    private void rqMyself() {
        showProgressDialog("");
        rq_self.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        rq_self.post(maps);
    }

    private void initListView() {
        adapter = new LowingBPSchemaAdapter(getActivity(), beanLists, null);
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 makes the response clear beanLists before adding rows.
                pageNo = 1;
                rqQurey();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset: the last response already set pageNo to the next page. This is
                // reachable only while the mode is BOTH.
                rqQurey();
            }
        });
        adapter.setOnLowingBPSchemaListener(new LowingBPSchemaAdapter.OnLowingBPSchemaListener() {
            @Override
            public void onAddLowingBPSchema(int position) {
                // Only a plan with no registration info opens reminder setup; a row with regInfo
                // does nothing here.
                if (beanLists.get(position).getRegInfo() == null) {
                    Intent intent = new Intent(getActivity(), SettingRemindActivity.class);
                    intent.putExtra("plan", beanLists.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onClickAddedLowingBPSchema(int position) {
                // Added plans pass flag 1 and isAdd true, plus completion and register fields read
                // from getRegInfo().
                LowingBPBean bean = beanLists.get(position);
                Intent intent = new Intent(getActivity(), PlanExecuteActivity.class);
                intent.putExtra("planIdNo", bean.planIdNo);
                intent.putExtra("commentCount", bean.commentCount);
                intent.putExtra("complete", bean.getRegInfo().getComplete());
                intent.putExtra("registerIdNo", bean.getRegInfo().getRegisterIdNo());
                intent.putExtra("completeCount", bean.getCompleteCount());
                intent.putExtra("modifyLastTime", bean.getRegInfo().getModifyLastTime());
                intent.putExtra("flag", 1);
                intent.putExtra("plan", bean);
                intent.putExtra("isAdd", true);
                startActivity(intent);
            }

            @Override
            public void onClickNotAddedLowingBPSchema(int position) {
                // Not-added plans pass flag 0 and isAdd false, and no registration fields.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord record) {
        // The event is delivered on the main thread and re-queries from page 1.
        pageNo = 1;
        rqQurey();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1. The personal plans are also requested
        // directly once myLists holds data; otherwise they arrive through the query response.
        pageNo = 1;
        rqQurey();
        if (myLists.size() != 0) {
            rqMyself();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate. Both requests are cancelled so no
        // callback runs after the activity is gone.
        EventBus.getDefault().unregister(this);
        rq_query.cancel();
        rq_self.cancel();
    }
}
