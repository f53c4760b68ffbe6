/*
 * Shows a grid of lessons that can be searched and paged. onCreate finds the views, attaches the
 * adapter and listeners, builds the one request proxy, and then fetches page one. Pull-down,
 * pull-up and the search icon all set mPageNo and mNeedClear and call rqLessons, which cancels any
 * request in flight before posting a new one. The response handler reads those same two fields to
 * decide whether to replace or append to mLessons, and steps mPageNo back when a page fails.
 * initRequest has to run before the first rqLessons call, since mRqLessons is created there.
 */
package com.hk1949.jkhypat.home.lesson.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.LessonBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.home.lesson.ui.adapter.ContentLessonAdapter;
import com.hk1949.jkhypat.info.VideoPlayerListActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class LessonActivity extends NewBaseActivity {

    //标题栏
    private CommonTitle commonTitle;
    /**
     * Pages are numbered from 1, and the rollback logic below never lets mPageNo drop under this
     * value.
     */
    private static final int FIRST_PAGE_NO = 1;
    /**
     * Sent as pageCount, the number of lessons asked for in each page.
     */
    private static final int PAGE_COUNT = 20;
    private EditText mEtSearchContent;
    private ImageView mIvSearch;
    private LinearLayout mLlEmpty;
    //GridView（课程列表）
    private PullToRefreshGridView mGvLessons;
    //课堂列表请求
    private JsonRequestProxy mRqLessons;
    /**
     * The adapter is given this same instance, so the list is only changed in place with clear and
     * addAll; assigning a new list here would leave the grid showing stale data.
     */
    private ArrayList<LessonBean> mLessons = new ArrayList<LessonBean>();
    private ContentLessonAdapter mContentLessonAdapter;
    //课堂列表当前页数
    private int mPageNo = FIRST_PAGE_NO;
    //加载课程时是否需要清空当前列表（若为翻页则不需要）
    private boolean mNeedClear = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        initView();
        initValue();
        initEvent();
        initRequest();
        rqLessons(mPageNo);
    }


    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        mGvLessons = (PullToRefreshGridView) findViewById(R.id.gv_lessons);
        mEtSearchContent = (EditText) findViewById(R.id.et_search_content);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        // The empty layout appears whenever the adapter has no lessons, including before the first
        // response arrives.
        mGvLessons.getRefreshableView().setEmptyView(mLlEmpty);

    }

    @Override
    protected void initValue() {
        // Must follow initView, because it attaches the adapter to the grid found there.
        mContentLessonAdapter = new ContentLessonAdapter(getActivity(), mLessons);
        mGvLessons.setAdapter(mContentLessonAdapter);
    }


    @Override
    protected void initEvent() {
        //标题栏点击事件
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        //进入课程详情
        mGvLessons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes mLessons by the row id instead of position, which relies on the adapter
                // returning each item's list index as its id.
                LessonBean lessonBean = mLessons.get((int) id);
                Intent intent = new Intent(getActivity(), VideoPlayerListActivity.class);
                intent.putExtra("ContentIdNo", lessonBean.getContentIdNo());
                startActivity(intent);
            }
        });
        mGvLessons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                //下拉刷新
                mNeedClear = true;
                mGvLessons.setRefreshing();
                mPageNo = FIRST_PAGE_NO;
                rqLessons(mPageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                //上拉加载分页
                mNeedClear = false;
                mGvLessons.setRefreshing();
                // The page number goes up before the request is sent; if it fails it is rolled
                // back, so on page 3 a failed pull-up asks for page 4, returns to 3, and the next
                // pull-up retries 4.
                mPageNo++;
                rqLessons(mPageNo);
            }
        });
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtil.hideKeyboard(getActivity());
                showProgressDialog("加载中...");
                // A new search starts again from page one and clears the list, so results for the
                // old keyword are not mixed in.
                mPageNo = FIRST_PAGE_NO;
                mNeedClear = true;
                rqLessons(mPageNo);
            }
        });
    }


    @Override
    protected void initRequest() {
        //请求课程列表
        mRqLessons = new JsonRequestProxy(URL.queryLessonList());
        mRqLessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // The refresh indicator is stopped whatever the outcome, so a failed pull does not
                // leave it spinning.
                if (mGvLessons.isRefreshing()) {
                    mGvLessons.onRefreshComplete();
                }
                // Success requires a result field equal to "success", with the lessons held as an
                // array under data.objectList.
                String jsonResult = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(jsonResult)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    String arrStr = mDataParser.getValue(data, "objectList", String.class);
                    // For pull-up mNeedClear is false, so the new page is appended after the
                    // lessons already shown.
                    if (mNeedClear)
                        mLessons.clear();
                    mLessons.addAll(mDataParser.parseList(arrStr, LessonBean.class));
                    mContentLessonAdapter.notifyDataSetChanged();
                } else if (mPageNo > FIRST_PAGE_NO) {
                    mPageNo--;
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                // A network error does the same rollback, then shows the error message, with a
                // fixed fallback text.
                if (mPageNo > FIRST_PAGE_NO) {
                    mPageNo--;
                }
                if (mGvLessons.isRefreshing()) {
                    mGvLessons.onRefreshComplete();
                }
                ToastFactory.showToast(getActivity(), erroMessage, "获取失败");
            }

            @Override
            public void onResponseLocal(String content) {
            }
        });
    }

    //请求课程列表
    private void rqLessons(int pageNo) {
        // Cancelling first lets only the latest request deliver a response, so the mPageNo and
        // mNeedClear it reads belong to that request.
        mRqLessons.cancel();
        HashMap<String, Object> extra = new HashMap<String, Object>();
        // The keyword is read from the box on every request, so pull-down and pull-up also filter
        // by whatever text is there now, even if search was never tapped.
        extra.put("titleKeyWord", mEtSearchContent.getText().toString());
        extra.put("pageCount", PAGE_COUNT);
        extra.put("pageNo", pageNo);
        mRqLessons.post(mDataParser.toDataStr(extra));
    }
}
