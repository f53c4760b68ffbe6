/*
 * Lists the measurement alarms of one measurement type and lets the user add or delete them. The
 * type comes from the "type" extra and is passed on to RemindManageActivity from both the title
 * bar's add image and the add button of the empty view. initListView loads the alarms and binds
 * them to MsRemindAdapter. Its delete callback removes the alarm row, hands the id to
 * MeasureAlarmManager.cancelRemind and reloads. onResume reloads the list each time the screen
 * comes back, so alarms added in RemindManageActivity appear on return.
 */
package com.hk1949.jkhypat.device.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.MsRemindAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.db.MeasureRemindDBManager;
import com.hk1949.jkhypat.device.alarm.MeasureAlarmManager;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RemindInfoListsActivity extends BaseActivity implements
        View.OnClickListener {

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    PullToRefreshListView listView;
    /**
     * The same list object is cleared and refilled on every reload rather than replaced, and the
     * adapter is told to redraw after a refill.
     */
    ArrayList<MeasureAlarmBean> mAlarmArray;
    MsRemindAdapter mMyAdapter;
    /**
     * Stays 0 when the starting Intent has no "type" extra.
     */
    int measureType = 0;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        measureType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_remind_info_lists);
        setLeftImageButtonListener(finishActivity);
        setTitle("提醒管理");
        setRightImg(R.drawable.btn_top_tianjia, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        RemindManageActivity.class);
                intent.putExtra("type", measureType);
                // Request code 1; no result is read here, and the list is refreshed by onResume
                // when this screen returns.
                startActivityForResult(intent, 1);
            }
        });
        initListView();
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pv_listview);
        mAlarmArray = MeasureRemindDBManager.getInstance()
                .queryAllAlarmByType(measureType);
        emptyView = findViewById(R.id.layEmpty);
        // With no alarms, the empty layout and its add button take the list's place.
        if (mAlarmArray.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            findViewById(R.id.btnAddNotify).setOnClickListener(RemindInfoListsActivity.this);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        Logger.e("mAlarmArray length " + mAlarmArray.size());
        mMyAdapter = new MsRemindAdapter(getActivity(), mAlarmArray);
        mMyAdapter.setDeleteListener(new MsRemindAdapter.OnDeleteListener() {

            @Override
            public void delete(MeasureAlarmBean bean) {
                Logger.e("delete id", " id value " + bean.getAlarmMeasureId());
                // The database row is deleted first, then the same alarm id goes to
                // MeasureAlarmManager.cancelRemind.
                MeasureRemindDBManager.getInstance().deleteAlarmId(
                        bean.getAlarmId());
                MeasureAlarmManager.cancelRemind(getActivity(),
                        bean.getAlarmId());
                Logger.e("delete id", " id value " + bean.getAlarmId());
                if (null == bean) {
                    Logger.e("coming bean null");
                } else {
                    bean.getAlarmId();
                }
                // After a delete the list is reloaded and the empty view or list shown to match,
                // the same steps as onResume.
                mAlarmArray.clear();
                mAlarmArray.addAll(MeasureRemindDBManager.getInstance()
                        .queryAllAlarmByType(measureType));
                Logger.e("RemindInfoListsActivity onResume");
                if (mAlarmArray.isEmpty()) {
                    Logger.e("mAlarmArray.isEmpty() yes");
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    Logger.e("mAlarmArray.isEmpty() no");
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // notifyDataSetChanged is called only when rows remain; an empty list is
                    // hidden instead.
                    mMyAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(mMyAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first display the alarms are queried
        // twice, once in initListView and once here.
        mAlarmArray.clear();
        mAlarmArray.addAll(MeasureRemindDBManager.getInstance()
                .queryAllAlarmByType(measureType));
        Logger.e("RemindInfoListsActivity onResume");
        // The add button listener is set on every resume, not only when the list started empty, so
        // the button works when deletes later empty the list.
        findViewById(R.id.btnAddNotify).setOnClickListener(RemindInfoListsActivity.this);

        if (mAlarmArray.isEmpty()) {
            Logger.e("mAlarmArray.isEmpty() yes");
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            Logger.e("mAlarmArray.isEmpty() no");
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mMyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the empty view's add button is handled here; it opens RemindManageActivity the
            // same way as the title bar's add image.
            case R.id.btnAddNotify:
                Intent intent = new Intent(getActivity(),
                        RemindManageActivity.class);
                intent.putExtra("type", measureType);
                startActivityForResult(intent, 1);
                break;
        }
    }
}
