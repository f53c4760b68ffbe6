/*
 * Screen that lists health activities and opens a detail screen for the tapped row. On creation it
 * binds an adapter to a shared list, wires the title and row clicks, creates an ActivityRequester
 * and starts one list query behind a progress dialog. On success the callback refills that same
 * list in place and notifies the adapter; on failure it hides the dialog and shows a toast. When
 * the screen is destroyed, it asks the requester to cancel its outstanding calls.
 */
package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.home.healthactivity.business.request.ActivityRequester;
import com.hk1949.jkhypat.home.healthactivity.business.response.OnGetActivityListener;
import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;
import com.hk1949.jkhypat.home.healthactivity.ui.adapter.HealthActivityItemAdapter;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class HealthActivityActivity extends NewBaseActivity {
    private CommonTitle commonTitle;
    private ListView lvList;

    /**
     * Shared by reference with the adapter, so it must be changed in place rather than reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<HealthActivity> activities = new ArrayList<>();
    private HealthActivityItemAdapter mHealthActivityItemAdapter;

    private ActivityRequester activityRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_activity);
        // Order matters: initValue needs lvList from initView, initEvent needs the adapter from
        // initValue, and queryActivities needs the requester from initRequest.
        initView();
        initValue();
        initEvent();
        initRequest();
        queryActivities();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvList = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initValue() {
        mHealthActivityItemAdapter = new HealthActivityItemAdapter(getActivity(), activities);
        lvList.setAdapter(mHealthActivityItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        // Both row actions open the same detail screen with the selected HealthActivity under
        // "key_activity"; position indexes the shared activities list.
        mHealthActivityItemAdapter.setJoinListener(new HealthActivityItemAdapter.JoinListener() {
            @Override
            public void joinActivity(int position) {
                Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                intent.putExtra("key_activity", activities.get(position));
                startActivity(intent);
            }

            @Override
            public void lookDetail(int position) {
                Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                intent.putExtra("key_activity", activities.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        activityRequester = new ActivityRequester();
    }

    private void queryActivities() {
        showProgressDialog("加载中...");
        activityRequester.queryActivityList(
                mUserManager.getToken(getActivity()),
                new OnGetActivityListener() {
                    @Override
                    public void onGetActivitySuccess(List<HealthActivity> healthActivities) {
                        hideProgressDialog();
                        // Clear followed by addAll keeps the adapter's list reference intact; a
                        // success that returns an empty list leaves the screen empty.
                        activities.clear();
                        activities.addAll(healthActivities);
                        mHealthActivityItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetActivityFail(Exception e) {
                        hideProgressDialog();
                        // Shows the exception's message, or a fixed "failed to query activity
                        // list" text when StringUtil.isNull reports the message as empty.
                        Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "查询活动列表失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityRequester != null) {
            activityRequester.cancelAllRequest();
        }
    }
}
