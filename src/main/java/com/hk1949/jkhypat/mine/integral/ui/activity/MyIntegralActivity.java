/*
 * Shows the user's point balance and a paged list of point records, with pull-down to reload and
 * pull-up to load more. onCreate wires the views, adapter, requester and refresh listener, shows a
 * progress dialog, then starts the balance query and the first-page record query. Each successful
 * page is added to the records list that the adapter displays. The list is cleared first when a
 * pull-down has set mNeedClear. mPageNo holds the last page requested and drops back by one when a
 * later page fails, and outstanding requests are cancelled in onDestroy.
 */
package com.hk1949.jkhypat.mine.integral.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.mine.integral.business.request.PointRequester;
import com.hk1949.jkhypat.mine.integral.business.response.OnQueryPointListener;
import com.hk1949.jkhypat.mine.integral.business.response.OnQueryPointRecordListener;
import com.hk1949.jkhypat.mine.integral.data.model.Point;
import com.hk1949.jkhypat.mine.integral.data.model.PointRecord;
import com.hk1949.jkhypat.mine.integral.ui.adapter.PointItemAdapter;
import com.hk1949.jkhypat.physicalexam.data.model.PageQueryParam;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralActivity extends NewBaseActivity {

    /**
     * Pages are numbered from 1, and each request asks for 20 records.
     */
    private static final int FIRST_PAGE_NO = 1;
    private static final int PAGE_COUNT = 20;

    private CommonTitle commonTitle;
    private PointRequester pointRequester;
    private PointItemAdapter mPointItemAdapter;

    /**
     * mPageNo is the last page requested. mNeedClear decides whether the next successful page
     * replaces the list or is appended to it; it starts false, so the first load appends to the
     * empty list.
     */
    private int mPageNo = FIRST_PAGE_NO;
    private boolean mNeedClear = false;

    private TextView tvPoint;
    private PullToRefreshListView listView;
    private View layEmpty;

    private int pageNo = 1;
    private int pageCount = 20;
    /**
     * The adapter is built on this same list and is only notified after in-place changes, so it
     * must not be reassigned.
     */
    private List<PointRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);

        // Order matters: initValue uses listView and tvPoint found by initView, and both queries
        // need the requester made in initRequest.
        initView();
        initValue();
        initEvent();
        initRequest();
        initListView();

        // Only the record query's callbacks or a failed balance query hide this dialog; a
        // successful balance query does not.
        showProgressDialog("加载中...");
        queryPoint();
        queryPointRecord(mPageNo);
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        Button button = (Button) layEmpty.findViewById(R.id.btnMeasure1);
        ImageView imageView = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        imageView.setImageResource(R.drawable.p_mine_no_point);
        tvShowInfo1.setText("暂无积分明细");
        tvShowInfo2.setText("请先去做任务领取积分哦！");
        button.setTextColor(getResources().getColor(R.color.blue_1));

        // The list shows layEmpty whenever the adapter has no rows.
        listView.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        mPointItemAdapter = new PointItemAdapter(getActivity(), records);
        listView.setAdapter(mPointItemAdapter);
        // Shows the point value cached in the user manager until queryPoint returns a fresh one.
        tvPoint.setText("" + (mUserManager.getPoint() == 0 ? 0 : mUserManager.getPoint()));
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        pointRequester = new PointRequester();
    }


    /**
     * pageNo is captured by the callbacks, so a failure can tell which page it belonged to even
     * after mPageNo has moved on.
     */
    private void queryPointRecord(final int pageNo) {
        PageQueryParam pageQueryParam = new PageQueryParam();
        pageQueryParam.setPageCount(PAGE_COUNT);
        pageQueryParam.setPageNo(pageNo);
        pointRequester.queryPointRecord(pageQueryParam, mUserManager.getToken(getActivity()), new OnQueryPointRecordListener() {
            @Override
            public void onQueryPointRecordSuccess(List<PointRecord> pointRecords) {
                hideProgressDialog();
                // Ends the spinner started by a pull gesture; the first load is not a refresh and
                // skips this.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // A pull-down asks for page 1 and its records replace the list. A pull-up leaves
                // mNeedClear false, so the up to 20 records of, say, page 3 are appended.
                if (mNeedClear) {
                    records.clear();
                }
                records.addAll(pointRecords);
                mPointItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onQueryPointRecordFail(Exception e) {
                hideProgressDialog();
                // A failed page is asked for again on the next pull-up.
                if (pageNo > FIRST_PAGE_NO && mPageNo == pageNo) {
                    // Example: a pull-up raised mPageNo from 2 to 3, and page 3 fails while
                    // mPageNo is still 3, so mPageNo returns to 2. Page 1 is never rolled back,
                    // and a newer request that changed mPageNo is left alone.
                    mPageNo = pageNo - 1;
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // Uses the exception message when it has one, otherwise a fixed failure text.
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "查询积分记录失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void queryPoint() {
        pointRequester.queryPoint(mUserManager.getToken(getActivity()), new OnQueryPointListener() {
            @Override
            public void onQueryPointSuccess(Point point) {
                // A null result shows 0 instead of failing.
                tvPoint.setText(point == null ? "0" : "" + point.getPointsValue());
            }

            @Override
            public void onQueryPointFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "查询积分失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initListView() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reload from the first page and flag the result to replace the current records.
                mNeedClear = true;
                listView.setRefreshing();
                mPageNo = FIRST_PAGE_NO;
                queryPointRecord(mPageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mNeedClear = false;
                listView.setRefreshing();
                // Advance to the next page; the failure callback undoes this if the page cannot be
                // loaded.
                mPageNo++;
                queryPointRecord(mPageNo);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initRequest never ran before the activity was
        // destroyed.
        if (pointRequester != null) {
            pointRequester.cancelAllRequest();
        }
    }
}
