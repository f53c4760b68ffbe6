/*
 * Shows a paged, pull-to-refresh list of recipes loaded from the server through one reusable
 * request proxy. rqRecipe posts the current pageNo. The response listener parses the page, appends
 * it to dataLists, moves pageNo on and sets which pull directions are allowed. pageNo and
 * dataLists are shared between the refresh callbacks, the request builder and the response
 * handler, so every load goes through that single path.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.RecipeBean;
import com.hk1949.jkhypat.device.bloodpressure.ui.adapter.BPFoodAdapter;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *营养食疗
 */

public class LowerBPFoodActivity extends NewBaseActivity {
    private CommonTitle commonTitle;
    private PullToRefreshListView ptrListView;
    private BPFoodAdapter mBPFoodAdapter;
    private JsonRequestProxy rq_food;
    /**
     * Page size, sent as pageCount and also used to work out the total number of pages from
     * totalRecord.
     */
    private int pageCount = 20;
    /**
     * The page to request next: reset to 1 for a full reload, and increased only after a page
     * loads while more pages remain.
     */
    private int pageNo = 1;
    /**
     * The list backing the adapter. It is cleared only when page 1 arrives, and later pages are
     * appended to it.
     */
    private ArrayList<RecipeBean> dataLists = new ArrayList<RecipeBean>();
    private View layEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lower_bpfood);
        initView();
        initValue();
        initEvent();
        initRequest();
        rqRecipe();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle)findViewById(R.id.ct_title);
        ptrListView = (PullToRefreshListView)findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads from the first page, and the response handler then clears
                // the old rows.
                pageNo = 1;
                rqRecipe();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up sends the current pageNo, which the last successful response already
                // moved to the next page.
                rqRecipe();
            }
        });

        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView)layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView)layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView)layEmpty.findViewById(R.id.ivShowImg);

        ivShowImg.setImageResource(R.drawable.no_diet);
        tvShowInfo.setText("暂无营养食疗");
        tvShowInfo2.setText("暂时没有可供查看的营养食疗");

        // The list shows layEmpty whenever the adapter has no rows, with the image and texts set
        // above.
        ptrListView.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        // The adapter gets the same dataLists instance, so later changes show after
        // notifyDataSetChanged.
        mBPFoodAdapter = new BPFoodAdapter(getActivity(),dataLists);
        ptrListView.setAdapter(mBPFoodAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        rq_food = new JsonRequestProxy(URL.queryRecipeLists());
        rq_food.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                OnResponse(response);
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

            // The refresh indicator is stopped before the check, so it stops even when getSuccess
            // returns null and nothing is parsed.
            private void OnResponse(String response){
                ptrListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo!=null){
                    ptrListView.onRefreshComplete();
                    JSONObject data = null;
                    try {
                        data = jo.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Pages are rounded up: with totalRecord 45 and pageCount 20, 45/20 = 2.25
                        // becomes 3 pages. With 0 records this gives 0 pages, the list is cleared
                        // and the empty view shows.
                        int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                        if (pageNo == 1) {
                            dataLists.clear();
                        }
                        // Example: with 3 pages, loading page 1 or 2 moves pageNo on and allows
                        // pulling from both ends. Page 3 is not below 3, so only pull-down stays.
                        if (pageNo < totalPage) {
                            pageNo++;
                            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The rows are read again from the raw response through mDataParser,
                        // taking data and then objectList, rather than from jo.
                        String dataValue = mDataParser.getValue(response, "data", String.class);
                        String value = mDataParser.getValue(dataValue, "objectList", String.class);
                        List<RecipeBean> recipes = mDataParser.
                                parseList(value,RecipeBean.class);
                        dataLists.addAll(recipes);
                        mBPFoodAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(),"解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void rqRecipe(){
        // The last request on the proxy is cancelled before posting. This matters because onCreate
        // and the onResume that follows it both call this method on first start.
        rq_food.cancel();
        JSONObject jo = new JSONObject();
        try {
            jo.put("foodClass","0509");
            jo.put("pageNo", "" + pageNo);
            jo.put("pageCount",""+pageCount);
            // personIdNo is sent only outside guide mode, so in guide mode the query has no person
            // filter.
            if (!AppConfig.isGuideMode()){
                jo.put("personIdNo",mUserManager.getPersonId());
            }
            rq_food.post(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads from page 1, and that response replaces the list.
        pageNo = 1;
        rqRecipe();
    }
}
