/*
 * Searches exam items by a name passed in the intent and shows the matches in a pull-to-refresh
 * list that loads in pages. Each request builds a fresh CatesExamCode query from searchName,
 * pageNo and pageCount and sends it through PhysicalItemRequester. The success callback merges the
 * page into phyLists, which the adapter shares, and switches between the list and an empty
 * placeholder. The pull callbacks change pageNo before asking again, and onDestroy cancels the
 * requester's pending requests.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalItemRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetExamByIconListener;
import com.hk1949.jkhypat.physicalexam.data.model.CatesExamCode;
import com.hk1949.jkhypat.physicalexam.ui.adapter.ItemByIconAdapter;
import com.hk1949.jkhypat.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExamSearchActivity extends BaseActivity {
    private String searchName;
    private List<CatesExamCode> phyLists = new ArrayList<>();
    /**
     * Paging starts at page 1, pull-down resets it to 1 and pull-up asks for the next page. Each
     * request asks for up to pageCount (100) items.
     */
    private int pageNo = 1;
    private int pageCount = 100;
    private PullToRefreshRecyclerView swipeRefreshLayout;
    private ItemByIconAdapter mSearchAdapter;
    private CatesExamCode cate;
    private PhysicalItemRequester physicalItemRequester;
    private View layEmpty;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // searchName is read before any query is built, and setDatas passes it into every request
        // as it is, including when the extra is absent.
        searchName=getIntent().getStringExtra("searchName");
        setContentView(R.layout.activity_exam_search);
        initView();
        // initRequest has to run before requestItemList, which uses the requester.
        initRequest();
        requestItemList();
    }

    private void initView() {
        super.setLeftImageButtonListener(finishActivity);
        super.setTitle("搜索结果");
        initRecyclerView();
    }

    private void initRequest() {
        physicalItemRequester = new PhysicalItemRequester();
    }

    private void setDatas() {
        // A new query object is made on each call, so it carries pageNo as it stands when the
        // request is sent. For example, after two pull-ups it asks for page 3 with up to 100
        // items.
        cate = new CatesExamCode();
        cate.setPageCount(pageCount);
        cate.setPageNo(pageNo);
        cate.setSearchName(searchName);
    }

    private void requestItemList() {
        setDatas();
        physicalItemRequester.queryExamByCon(cate, new OnGetExamByIconListener() {
            @Override
            public void onGetExamByIconSuccess(List<CatesExamCode> cates) {
                hideProgressDialog();
                // Page 1 replaces the list contents and later pages are appended. Changing the list
                // the adapter holds in place lets notifyDataSetChanged show it.
                if (pageNo == 1) {
                    phyLists.clear();
                }
                swipeRefreshLayout.setRefreshing(false);
                phyLists.addAll(cates);
                // The empty state is judged on the merged list. An empty later page keeps the
                // earlier results visible, while an empty first page shows the placeholder.
                setEmptyView(phyLists);
                mSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetExamByIconFail(Exception exception) {
                // On failure the dialog is hidden, the message shown and a page that did not load
                // is asked for again on the next pull-up. The list keeps its earlier contents.
                if (pageNo > 1) {
                    // Example: a pull-up from page 2 raises pageNo to 3; if that request fails,
                    // pageNo goes back to 2, so the next pull-up asks for page 3 again.
                    pageNo--;
                }
                hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    private void initRecyclerView() {
        swipeRefreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.swipeRefreshLayout);
        mSearchAdapter = new ItemByIconAdapter(getActivity(), phyLists);
        swipeRefreshLayout.getRecyclerView().setAdapter(mSearchAdapter);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
            @Override
            public void onPullUp() {
                // A pull-up turns on the spinner itself and advances the page before
                // requestItemList reads pageNo.
                swipeRefreshLayout.setRefreshing(true);
                pageNo++;
                requestItemList();
            }

            @Override
            public void onPullDown() {
                // A pull-down goes back to page 1, so the success callback clears the old items
                // before adding the new ones.
                pageNo = 1;
                requestItemList();
            }
        });
    }
    private void setEmptyView(List<CatesExamCode> categoryLists){
        // The placeholder's image and texts are set again each time a page arrives. Only the
        // visibility depends on the list, and the two branches make sure the list and the
        // placeholder are never shown together.
        layEmpty = findViewById(R.id.layEmpty);
        String no_project_text = "暂无项目解读";
        String no_project_text_details ="暂时没有可供查看的项目解读";
        TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_project);
        tvShowInfo1.setText(no_project_text);
        tvShowInfo2.setText(no_project_text_details);
        if (categoryLists.isEmpty()) {
            layEmpty.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before initRequest has
        // created the requester.
        if (physicalItemRequester != null)
            physicalItemRequester.cancelAllRequest();
    }
}
