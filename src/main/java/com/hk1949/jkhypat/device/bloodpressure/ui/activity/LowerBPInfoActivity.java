/*
 * Shows a paged, pull-to-refresh list of health articles fetched with one reusable request proxy.
 * rqInfo posts pageNo, pageCount and a fixed column code. infoResponse reads totalRecord and
 * objectList, appends the items to dataLists, moves pageNo forward and sets the pull mode. pageNo
 * and dataLists are shared between the refresh callbacks and the response handler.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.HealthInfoBean;
import com.hk1949.jkhypat.device.bloodpressure.ui.adapter.BPKnowledgeAdapter;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *血压知识
 */

public class LowerBPInfoActivity extends NewBaseActivity {
    private CommonTitle commonTitle;
    private PullToRefreshListView ptrListView;
    private BPKnowledgeAdapter mBPInfoAdapter;
    private JsonRequestProxy rq_info;
    /**
     * Rows per page; it is also the divisor for the page count.
     */
    private int pageCount = 20;
    /**
     * The next page to request. It is reset to 1 on pull-down and on resume, and moved on after a
     * successful page while more remain.
     */
    private int pageNo = 1;
    private ArrayList<HealthInfoBean> dataLists = new ArrayList<HealthInfoBean>();
    private View layEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lower_bpinfo);
        initView();
        initValue();
        initEvent();
        initRequest();
        rqInfo();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle)findViewById(R.id.ct_title);
        ptrListView = (PullToRefreshListView)findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at page 1, so the handler clears the list before adding
                // rows.
                pageNo = 1;
                rqInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up sends the pageNo that the last successful response already moved on.
                rqInfo();
            }
        });

        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView)layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView)layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView)layEmpty.findViewById(R.id.ivShowImg);

        ivShowImg.setImageResource(R.drawable.no_diet);
        tvShowInfo.setText("暂无降压百科");
        tvShowInfo2.setText("暂时没有可供查看的降压百科");

        // With no rows, the list shows layEmpty and its texts in place of the rows.
        ptrListView.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        // The adapter gets the same dataLists instance, so updates show after
        // notifyDataSetChanged.
        mBPInfoAdapter = new BPKnowledgeAdapter(getActivity(),dataLists);
        ptrListView.setAdapter(mBPInfoAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        // Caching is turned off here, although a cache time and a cache name are also set on the
        // proxy.
        rq_info.setCache(false);
        rq_info.setCacheTime(604800000L);
        rq_info.setCacheName("cache_health_lists");
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
               infoResponse(response);
            }
            // The refresh indicator stops first, whether or not getSuccess yields an object.
            private void infoResponse(String response){
                ptrListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(),response);
                if (jo!=null){
                    try {
                        JSONObject object = jo.getJSONObject("data");
                        int totalRecord = object.getInt("totalRecord");
                        // Example: totalRecord 41 with pageCount 20 is 2.05, rounded up to 3
                        // pages. totalRecord 0 gives 0 pages, so only pull-down is allowed.
                        int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                        if (pageNo == 1) {
                            dataLists.clear();
                        }
                        // While pageNo is below totalPage, pull-up stays enabled and pageNo moves
                        // on. On the last page only pull-down remains.
                        if (pageNo < totalPage) {
                            pageNo++;
                            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        HealthInfoBean health;
                        // Each element of objectList is converted separately with Gson from its
                        // JSON text into a HealthInfoBean.
                        Gson gson = new Gson();
                        JSONArray datas = object.getJSONArray("objectList");
                        // If any element fails to read, the catch shows a toast. The items added
                        // before it stay in dataLists, but the adapter is not notified.
                        for (int i=0;i<datas.length();i++){
                            JSONObject js = datas.getJSONObject(i);
                            health = gson.fromJson(js.toString(),HealthInfoBean.class);
                            dataLists.add(health);
                        }
                        mBPInfoAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(),"解析错误");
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
                ToastFactory.showToast(getActivity(),erroMessage);
                ptrListView.onRefreshComplete();
            }
        });
    }

    private void rqInfo(){
        // Any request still on the proxy is cancelled before a new one is posted, because onCreate
        // and onResume each call rqInfo when the screen first opens.
        rq_info.cancel();
        HashMap<String,String> maps = new HashMap<String,String>();
        maps.put("pageCount",""+pageCount);
        maps.put("pageNo",""+pageNo);
        maps.put("columnCode","0008");
        rq_info.post(maps);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen always reloads from page 1.
        pageNo = 1;
        rqInfo();
    }
}
