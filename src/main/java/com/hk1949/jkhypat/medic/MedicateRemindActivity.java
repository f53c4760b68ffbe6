/*
 * Shows the user's medication reminders as pages of up to four time slots and their
 * medication-taking records as a pull-to-refresh list grouped by day. On creation it posts a
 * reminder query and a record query. A successful reminder response cancels existing alarms,
 * empties both local tables, refills them from the server, and schedules one alarm per reminder
 * time; if the query fails, the local database is shown instead. Each reminder's comma-separated
 * remindTime is split into one bean per time, which ViewPagerAdapter keeps in actualBeans and
 * MyAdapterItem draws. Tapping a slot reveals eat and delete actions; the delete path stores the
 * slot in deletedBean (and the remaining times in updateRemindTime) for the response handlers to
 * read.
 */
package com.hk1949.jkhypat.medic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.MedicRecordItemAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.AlarmBean;
import com.hk1949.jkhypat.bean.MedicRecordBean;
import com.hk1949.jkhypat.bean.MedicRecordInfoBean;
import com.hk1949.jkhypat.bean.MedicRemindBean;
import com.hk1949.jkhypat.bean.MedicRemindInfo;
import com.hk1949.jkhypat.db.MedicRemindDBManager;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.medic.alarm.MedicAlarmManager;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药提醒
 */
public class MedicateRemindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Local reminder and alarm store; onCreate copies its database file into the app's files
     * directory before the first query runs.
     */
    private MedicRemindDBManager mMedicRemindDBManager;
    private JsonRequestProxy rq_queryRemind;
    private JsonRequestProxy rq_queryRecord;
    /**
     * One bean per reminder as stored, with all its times in one comma-separated remindTime; the
     * whole list is replaced by each database read or server response.
     */
    private ArrayList<MedicRemindBean> medicLists = new ArrayList<>();
    /**
     * medicLists expanded into one cloned bean per time; it only decides whether the empty text or
     * the pager shows, and whether the page indicator shows.
     */
    private ArrayList<MedicRemindBean> actualLists = new ArrayList<>();
    /**
     * Day groups of medication records, newest first; MyAdapter holds this same list, so
     * notifyDataSetChanged alone redraws it after it is mutated.
     */
    private ArrayList<MedicRecordInfoBean> infoLists = new ArrayList<>();
    private MyAdapter mMyAdapter;
    private ViewPager mViewPager;
    int currentPage;
    /**
     * 1-based page to request next; recordResponse advances it while more pages remain, and
     * pull-down and RefreshHealthRecord reset it to 1; rqQueryRemind sends it too.
     */
    private int pageNo = 1;
    /**
     * Page size sent with both queries and used as the divisor when totalPage is computed.
     */
    private int pageCount = 40;
    private PullToRefreshListView pullListView;
    /**
     * Formats each record group's date header in MyAdapter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private JsonRequestProxy rq_delete;
    private UserManager mUserManager;
    private JsonRequestProxy rq_add;
    private CirclePageIndicator indicator;
    private JsonRequestProxy rq_deleteRemind;
    private JsonRequestProxy rq_update;
    /**
     * Empty-state text, shown in place of layoutPager when no reminder time exists.
     */
    private TextView tvContent;
    private View layoutPager;
    private View layoutMedicRecord;
    private View layoutMedicRemind;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * The title bar's right-hand "取消" text; visible only while a slot is selected.
     */
    private TextView tvTopTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onRefreshHealthRecord receives events
        // only during the activity's lifetime.
        EventBus.getDefault().register(this);
        mUserManager = UserManager.getInstance(getActivity());

        setContentView(R.layout.activity_medicate_remind);
        mMedicRemindDBManager = MedicRemindDBManager.getInstance(getActivity());
        // Path of the alarm database file under the app's private files directory.
        mMedicRemindDBManager.copyDB(getFilesDir() + "/alarm.db");
        initView();
        initRQs();
        // initListView creates mMyAdapter, which recordResponse notifies, so it is set up before
        // rqQueryRecord posts.
        initListView();
        // Both queries go out with pageNo 1 at this point.
        rqQueryRemind();
        rqQueryRecord();
        setListeners();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("用药提醒");
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTopTitle = (TextView) findViewById(R.id.tv_right_text);
        // Cancel action: clears every slot's selected flag, redraws all grids so they fall back to
        // the info layout, and hides itself.
        setRightText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelectStatus();
                mViewPagerAdapter.notifyDataSetChanged();
                tvTopTitle.setVisibility(View.GONE);
            }
        });
        // Stays hidden until a slot is tapped in the grid.
        tvTopTitle.setVisibility(View.GONE);
        layoutMedicRecord = findViewById(R.id.layout_medic_record);
        layoutMedicRemind = findViewById(R.id.layout_medic_remind);
        layoutPager = findViewById(R.id.layout_pager);
        pullListView = (PullToRefreshListView) findViewById(R.id.pv_listview);
        mViewPager = (ViewPager) findViewById(R.id.vp_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    /**
     * Builds the pager from medicLists and sets the empty-state and indicator visibility; called
     * after the reminder query succeeds or fails.
     */
    private void initDatas() {
        // ViewPagerAdapter does its own per-time expansion into actualBeans; the loop below only
        // feeds actualLists.
        mViewPagerAdapter = new ViewPagerAdapter(getActivity(), medicLists);
        mViewPager.setAdapter(mViewPagerAdapter);
        indicator.setViewPager(mViewPager);
        // Expansion example: a reminder with remindTime "08:00,20:00" yields two clones carrying
        // "08:00" and "20:00".
        for (int i = 0; i < medicLists.size(); i++) {
            MedicRemindBean bean = medicLists.get(i);
            String[] times = bean.getRemindTime().split(",");
            for (int j = 0; j < times.length; j++) {
                String time = times[j];
                MedicRemindBean newActualBean = bean.clone();
                newActualBean.setRemindTime(time);
                actualLists.add(newActualBean);
            }
        }
        Logger.e("initDatas", " actualLists size " + actualLists.size());

        if (actualLists.isEmpty()) {
            tvContent.setVisibility(View.VISIBLE);
            layoutPager.setVisibility(View.GONE);
        } else {
            layoutPager.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);
            // Four slots fill one page, so more than four means at least two pages: 5 slots give 2
            // pages and show the indicator; INVISIBLE keeps its layout space when hidden.
            if (actualLists.size() > 4) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the five request proxies and their listeners; in each, only onResult and
     * onResponseError carry logic.
     */
    private void initRQs() {
        rq_queryRemind = new JsonRequestProxy(URL.queryMedicRemind(mUserManager.getToken()));
        rq_queryRemind.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                queryResponse(response);
            }

            // Resynchronizes local reminders and alarms with the server; nothing local changes
            // when getSuccess returns null.
            private void queryResponse(String response) {
                hideProgressDialog();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        // The old rows are read only to cancel their alarms before the tables are
                        // emptied; the list is cleared right after.
                        medicLists = mMedicRemindDBManager.queryAll();
                        // 先遍历列表，通过取消闹钟事件取消闹钟
                        for (MedicRemindBean bean : medicLists) {
                            int medicIdNo = bean.medicIdNo;
                            MedicAlarmManager.cancelRemind(getActivity(), medicIdNo);
                        }
                        // 先删除闹钟数据
                        mMedicRemindDBManager.deleteTable("MEDICINE_TABLE");
                        // Emptying both tables makes the server data replace, not merge with,
                        // local reminders and alarm rows.
                        mMedicRemindDBManager.deleteTable("ALARM_TABLE_NAME");
                        medicLists.clear();
                        JSONObject object = json.getJSONObject("data");
                        JSONArray array = object.getJSONArray("objectList");
                        Gson gson = new Gson();
                        // Each objectList entry is one reminder whose detailList holds its drugs.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObect = array.getJSONObject(i);
                            MedicRemindInfo info = gson.fromJson(jsonObect.toString(), MedicRemindInfo.class);
                            // Names, amounts and units are joined into three parallel strings,
                            // each with a trailing comma; two drugs give "A,B," and "1.0,2.0,"
                            // since drugUseAmount is a double.
                            StringBuffer sb = new StringBuffer();
                            StringBuffer sb1 = new StringBuffer();
                            StringBuffer sbUnite = new StringBuffer();
                            for (MedicRemindInfo.DetailListBean detailBean : info.getDetailList()) {
                                String drugName = detailBean.getDrugName();
                                double drugUseAmount = detailBean.getDrugUseAmount();
                                String drugUnite = detailBean.getDrugUseUnit();
                                sb.append(drugName + ",");
                                sb1.append(drugUseAmount + ",");
                                sbUnite.append(drugUnite + ",");
                            }
                            MedicRemindBean remindBean = new MedicRemindBean();
                            if (info.isRemindSign()) {
                                remindBean.remindState = 1;// 数据已经同步，改为已开启状态
                            } else {
                                remindBean.remindState = 0;// 数据已经同步，改为已关闭状态
                            }
                            // The server's useIdNo becomes medicIdNo, the key for alarm ids, alarm
                            // cancelling, and the update and delete requests.
                            remindBean.setMedicIdNo(info.getUseIdNo());
                            remindBean.setPersonId(mUserManager.getPersonId());
                            remindBean.setMedicName(sb.toString());
                            remindBean.setMedicNum(sb1.toString());
                            remindBean.setRemindText(info.getRemark());
                            remindBean.setMedicUnite(sbUnite.toString());// 设置单位
                            remindBean.setMedicCycle(info.getExecuteFrequency());
                            remindBean.setRemindTime(info.getRemindTime());
                            medicLists.add(remindBean);
                        }
                        // Rows are stored before alarms are scheduled; each AlarmBean below is
                        // inserted one at a time.
                        mMedicRemindDBManager.batchInsert(medicLists);
                        // The calendar is pinned to GMT+8, so reminder times are read in that zone
                        // whatever the device zone is.
                        Calendar cal = Calendar.getInstance();
                        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
                        cal.setTimeZone(timeZone);
                        for (MedicRemindBean bean : medicLists) {
                            String[] times = bean.getRemindTime().split(",");
                            for (int i = 0; i < times.length; i++) {
                                String time = times[i];
                                // Reset to now for each time, so every time starts from today's
                                // date.
                                cal.setTimeInMillis(System.currentTimeMillis());
                                // remindTime is read as "HH:mm": characters 0–1 are the hour and
                                // 3–4 the minute, so "08:30" gives 8 and 30.
                                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
                                cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 10);
                                // A time already past, or less than a second away, moves to
                                // tomorrow: at 09:00 an "08:30" reminder fires at 08:30 the next
                                // day.
                                if (cal.getTimeInMillis() < System.currentTimeMillis() + 1000) {
                                    cal.add(Calendar.DAY_OF_YEAR, 1);
                                }

                                AlarmBean alarm = new AlarmBean();
                                // Alarm id is medicIdNo * 10 plus the time's index, e.g. reminder
                                // 37 with three times gets 370, 371 and 372.
                                int alarmId = bean.getMedicIdNo() * 10 + i;
                                alarm.setAlarmId(alarmId);
                                alarm.setAlarmMedicId(bean.getMedicIdNo());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                mMedicRemindDBManager.insert(alarm);
                                // Hands the id and absolute trigger time to MedicAlarmManager,
                                // which cancelRemind later addresses by medicIdNo.
                                MedicAlarmManager.saveRemind(getActivity(), alarmId, cal.getTimeInMillis());
                            }
                        }
                        // Rebuilds the pager from the freshly synced medicLists.
                        initDatas();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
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

            // On network failure the activity falls back to whatever the local database holds.
            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                medicLists = mMedicRemindDBManager.queryAll();
                initDatas();
            }
        });
        rq_queryRecord = new JsonRequestProxy(URL.queryMedicRecord(mUserManager.getToken()));
        rq_queryRecord.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                recordResponse(response);
            }

            // Merges one page of records into infoLists, grouped by calendar day.
            private void recordResponse(String response) {
                hideProgressDialog();
                // Stops the refresh spinner whether or not the response parses.
                pullListView.onRefreshComplete();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        JSONObject object = json.getJSONObject("data");
                        int totalRecord = object.getInt("totalRecord");
                        // Example: 85 records with pageCount 40 gives ceil(2.125) = 3 pages.
                        int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);
                        // Page 1 replaces the groups; later pages add to the existing day groups.
                        if (pageNo == 1) {
                            infoLists.clear();
                        }
                        // pageNo moves ahead here so the next pull-up fetches the following page;
                        // BOTH enables pull-up only while pages remain, so on page 3 of 3 only
                        // pull-down is left.
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        Gson gson = new Gson();
                        ArrayList<MedicRecordBean> recordLists = new ArrayList<>();
                        JSONArray array = object.getJSONArray("objectList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            MedicRecordBean record = gson.fromJson(jsonObject.toString(), MedicRecordBean.class);
                            recordLists.add(record);
                        }
                        Calendar c = Calendar.getInstance();
                        // Groups by year, 0-based Calendar month and day of eatTime in the device
                        // zone, with a linear search over the existing groups.
                        for (int i = 0; i < recordLists.size(); i++) {
                            MedicRecordBean record = recordLists.get(i);
                            c.setTimeInMillis(record.getEatTime());
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            boolean findGroup = false;
                            for (MedicRecordInfoBean info : infoLists) {
                                if (info.year == year && info.month == month && info.day == day) {
                                    info.getRecordLists().add(record);
                                    findGroup = true;
                                    break;
                                }
                            }
                            if (!findGroup) {
                                MedicRecordInfoBean info = new MedicRecordInfoBean();
                                info.year = year;
                                info.month = month;
                                info.day = day;
                                info.getRecordLists().add(record);
                                infoLists.add(info);
                            }
                        }
                        // Sorted newest day first after each page, so appended pages stay in
                        // order.
                        Collections.sort(infoLists, new InfoTimeCompabale());
                        mMyAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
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
                ToastFactory.showToast(getActivity(), erroMessage);
                hideProgressDialog();
                pullListView.onRefreshComplete();
            }
        });
        // rqDelete sets the URL with the record id and token before each post.
        rq_delete = new JsonRequestProxy(URL.deleteMedicRecord(0, ""));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                deleteResponse(response);
            }

            private void deleteResponse(String response) {
                hideProgressDialog();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    ToastFactory.showToast(getActivity(), "删除成功");
                    // Posting RefreshHealthRecord reaches onRefreshHealthRecord, which reloads
                    // records from page 1 so the deleted one disappears.
                    EventBus.getDefault().post(new RefreshHealthRecord());
                } else {
                    ToastFactory.showToast(getActivity(), "删除失败");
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
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
        rq_add = new JsonRequestProxy(URL.addMedicRecord(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                saveResponse(response);
            }

            // On success it clears the selection, hides the cancel text, triggers a record reload
            // through the event, and redraws the grids.
            private void saveResponse(String response) {
                hideProgressDialog();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    resetSelectStatus();
                    tvTopTitle.setVisibility(View.GONE);
                    EventBus.getDefault().post(new RefreshHealthRecord());
                    mViewPagerAdapter.notifyDataSetChanged();
                } else {
                    ToastFactory.showToast(getActivity(), "添加用药记录失败");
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
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
        rq_deleteRemind = new JsonRequestProxy(URL.deleteMedicRemind("", ""));
        rq_deleteRemind.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                rqDelete(response);
            }

            // Reads deletedBean, set by the delete click before rqDeleteRemind, to remove the
            // reminder row, cancel its alarms and drop its slot from the pager.
            private void rqDelete(String response) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    ToastFactory.showToast(getActivity(), "删除成功");
                    EventBus.getDefault().post(new RefreshHealthRecord());
                    mMedicRemindDBManager.delete(deletedBean.getMedicIdNo());
                    MedicAlarmManager.cancelRemind(getActivity(), deletedBean.getMedicIdNo());
                    updateViewPagerAfterUpdate();
                    tvTopTitle.setVisibility(View.GONE);
                } else {
                    ToastFactory.showToast(getActivity(), "删除失败");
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
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
        rq_update = new JsonRequestProxy(URL.updateMedicInfo(mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                updateResponse(response);
            }

            // Rewrites a reminder that keeps some times: stores updateRemindTime, cancels its
            // alarms, then schedules one alarm per remaining time, numbered from index 0.
            private void updateResponse(String response) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    mMedicRemindDBManager.updateMedic(updateRemindTime, deletedBean.getMedicIdNo());
                    MedicAlarmManager.cancelRemind(getActivity(), deletedBean.getMedicIdNo());
                    // Example: "08:00,12:00,20:00" with 12:00 deleted gives "08:00,20:00",
                    // scheduled as ids medicIdNo*10+0 and medicIdNo*10+1.
                    String[] remindTimes = updateRemindTime.split(",");
                    for (int i = 0; i < remindTimes.length; i++) {
                        String time = remindTimes[i];
                        Calendar cal = Calendar.getInstance();
                        // This Calendar uses the device time zone. Seconds and milliseconds keep
                        // their current values, and a time that has passed moves to tomorrow.
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
                        cal.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
                        if (cal.getTimeInMillis() < System.currentTimeMillis() + 1000) {
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        long newTime = cal.getTimeInMillis();
                        // 保存到闹钟数据库
                        AlarmBean alarm = new AlarmBean();
                        int alarmId = deletedBean.getMedicIdNo() * 10 + i;
                        alarm.setAlarmId(alarmId);
                        alarm.setAlarmMedicId(deletedBean.getMedicIdNo());
                        mMedicRemindDBManager.insert(alarm);
                        MedicAlarmManager.saveRemind(getActivity(), alarmId, newTime);
                    }
                    // Removes the deleted slot from the pager; the other slots keep their beans.
                    updateViewPagerAfterUpdate();
                } else {
                    ToastFactory.showToast(getActivity(), "更新失败");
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
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    /**
     * Cancels any in-flight reminder query before posting a new one with the current paging fields
     * and person id.
     */
    private void rqQueryRemind() {
        rq_queryRemind.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageCount", pageCount + "");
        maps.put("pageNo", pageNo + "");
        maps.put("personIdNo", mUserManager.getPersonId() + "");
        rq_queryRemind.post(maps);
    }

    /**
     * Cancels any in-flight record query; the page fetched is whatever pageNo holds now.
     */
    private void rqQueryRecord() {
        rq_queryRecord.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("pageCount", pageCount + "");
        maps.put("pageNo", pageNo + "");
        maps.put("personIdNo", mUserManager.getPersonId() + "");
        rq_queryRecord.post(maps);
    }

    MedicRemindBean deletedBean = null;
    private String updateRemindTime = null;

    /**
     * The record id and token go into the URL, so the posted body is empty.
     */
    private void rqDelete(int id) {
        rq_delete.cancel();
        rq_delete.setURL(URL.deleteMedicRecord(id, mUserManager.getToken()));
        HashMap<String, String> maps = new HashMap<>();
        rq_delete.post(maps);
    }

    /**
     * Sends the reminder id and the full list of its remaining times, which replaces the old list
     * on the server.
     */
    private void rqUpdate(int medicIdNo, String remindTime) {
        rq_update.cancel();
        Logger.e("rqUpdate", " remindTime value " + remindTime + " medicIdNo value " + medicIdNo);
        rq_update.setURL(URL.updateMedicInfo(mUserManager.getToken()));
        HashMap<String, String> maps = new HashMap<>();
        maps.put("useIdNo", "" + medicIdNo);
        maps.put("remindTime", remindTime);
        rq_update.post(maps);
    }

    /**
     * Posts one record per drug in the tapped slot; eatTime is today at the slot's hour and minute
     * in the device zone, with seconds taken from now.
     */
    private void rqSave(MedicRemindBean bean) {
        showProgressDialog();
        rq_add.cancel();
        try {
            JSONObject json = new JSONObject();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(bean.remindTime.substring(0, 2)));
            cal.set(Calendar.MINUTE, Integer.parseInt(bean.remindTime.substring(3, 5)));
            JSONArray array = new JSONArray();
            // String.split drops trailing empty strings, so "A,B," splits into two names; the
            // three strings are indexed in parallel.
            String[] medicName = bean.getMedicName().split(",");
            String[] medicNum = bean.getMedicNum().split(",");
            String[] medicUnite = bean.getMedicUnite().split(",");
            for (int i = 0; i < medicName.length; i++) {
                Logger.e("rqSave forEach", " get medicName value " + medicName[i]);
                JSONObject object = new JSONObject();
                object.put("drugName", medicName[i]);
                object.put("drugUseAmount", medicNum[i]);
                object.put("drugUseUnit", medicUnite[i]);
                object.put("personIdNo", mUserManager.getPersonId());
                object.put("eatTime", cal.getTimeInMillis());
                object.put("createDatetime", new Date().getTime());
                object.put("modifyDateTime", new Date().getTime());
                object.put("detailIdNo", "2");
                array.put(object);
            }
            json.put("objList", array);
            // The whole batch goes as one JSON body under objList.
            rq_add.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * The reminder id and token go into the URL; the progress dialog is hidden by the response
     * handlers.
     */
    private void rqDeleteRemind(int id) {
        showProgressDialog();
        rq_deleteRemind.cancel();
        rq_deleteRemind.setURL(URL.deleteMedicRemind(id + "", mUserManager.getToken()));
        HashMap<String, String> maps = new HashMap<>();
        rq_deleteRemind.post(maps);
    }

    private void initListView() {
        mMyAdapter = new MyAdapter(getActivity(), infoLists);
        pullListView.setAdapter(mMyAdapter);
        // Pull-down restarts from page 1; pull-up requests the pageNo already advanced by the last
        // recordResponse.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqQueryRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqQueryRecord();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 1 matches the check in onActivityResult, which reloads reminders after
            // a successful add.
            case R.id.layout_medic_remind:// 添加用药提醒
                Intent intentRemind = new Intent(getActivity(), AddMedicRemindActivity.class);
                startActivityForResult(intentRemind, 1);
                break;
            case R.id.layout_medic_record:// 添加用药记录
                Intent intentRecord = new Intent(getActivity(), AddMedicRecordActivity.class);
                // Started without a request code, so its return triggers no reload here.
                startActivity(intentRecord);
                break;
        }
    }

    /**
     * Measures a child with its own layout width; height is exact when the layout gives a positive
     * height, otherwise unconstrained.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int childMeasureWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int childMeasureHeight;
        if (lp.height > 0) {
            childMeasureHeight = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            childMeasureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        // 重新测量子控件
        child.measure(childMeasureWidth, childMeasureHeight);
    }

    private void setListeners() {
        layoutMedicRemind.setOnClickListener(this);
        layoutMedicRecord.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from the local database, which the add screen is expected to have written, and
        // rebuilds the pager and visibility as initDatas does.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 提醒设置成功，重新加载
            medicLists = mMedicRemindDBManager.queryAll();
            Logger.e("onActivityResult", " medicLists size " + medicLists.size());

            mViewPagerAdapter = new ViewPagerAdapter(getActivity(), medicLists);
            mViewPager.setAdapter(mViewPagerAdapter);
            // Cleared first, unlike initDatas, so the counts reflect only the reloaded reminders.
            actualLists.clear();
            for (int i = 0; i < medicLists.size(); i++) {
                MedicRemindBean bean = medicLists.get(i);
                String[] times = bean.getRemindTime().split(",");
                for (int j = 0; j < times.length; j++) {
                    String time = times[j];
                    MedicRemindBean newActualBean = bean.clone();
                    newActualBean.setRemindTime(time);
                    actualLists.add(newActualBean);
                }
            }
            Logger.e("onActivityResult", " actualLists size " + actualLists.size());
            if (actualLists.isEmpty()) {
                tvContent.setVisibility(View.VISIBLE);
                layoutPager.setVisibility(View.GONE);
            } else {
                layoutPager.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                if (actualLists.size() > 4) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.INVISIBLE);
                }
            }
            // The new adapter holds fresh clones; this clears their selected flags.
            resetSelectStatus();
        }
    }

    /**
     * Drops deletedBean from the current slot list and rebuilds the pages without re-splitting
     * times.
     */
    private void updateViewPagerAfterUpdate() {
        ArrayList<MedicRemindBean> actualBeans = mViewPagerAdapter.actualBeans;
        // deletedBean is the very object in actualBeans, since each page's childList holds
        // references into that list, so remove finds it.
        actualBeans.remove(deletedBean);
        mViewPagerAdapter = new ViewPagerAdapter(getActivity(), actualBeans, true);
        mViewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Clears selected on every slot; callers then notify the adapter so the grids redraw.
     */
    private void resetSelectStatus() {
        Iterator<MedicRemindBean> iterator = mViewPagerAdapter.actualBeans.iterator();
        while (iterator.hasNext()) {
            MedicRemindBean next = iterator.next();
            next.selected = false;
        }
    }

    /**
     * Runs on the main thread, as it touches the list view; every delete or add ends here and
     * reloads records from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord record) {
        pageNo = 1;
        rqQueryRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One row per day group, each hosting a nested list of that day's records.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<MedicRecordInfoBean> infoLists;
        private LayoutInflater mInflater;

        public MyAdapter(Context context, ArrayList<MedicRecordInfoBean> infoLists) {
            this.context = context;
            this.infoLists = infoLists;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return infoLists.size();
        }

        @Override
        public MedicRecordInfoBean getItem(int position) {
            return infoLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medicine_add_record_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            MedicRecordInfoBean info = getItem(position);
            // Only the date fields are set; the time of day is left at now, and only the date is
            // formatted.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, info.getYear());
            cal.set(Calendar.MONTH, info.getMonth());
            cal.set(Calendar.DAY_OF_MONTH, info.getDay());
            String sFormatTime = sdf.format(cal.getTime());
            mViewHolder.tvDate.setText(sFormatTime);
            // A new inner adapter is built on every getView; its delete callback removes the
            // record and posts an immediate refresh event.
            MedicRecordItemAdapter medicAdapter = new MedicRecordItemAdapter(getActivity(), info.getRecordLists());
            medicAdapter.setDeleteListener(new MedicRecordItemAdapter.OnDeleteListener() {

                @Override
                public void delete(int id) {
                    rqDelete(id);
                    EventBus.getDefault().post(new RefreshHealthRecord());
                }
            });
            mViewHolder.listView.setAdapter(medicAdapter);
            mViewHolder.listView.setBackgroundColor(getResources().getColor(R.color.white));
            medicAdapter.notifyDataSetChanged();
            return convertView;
        }

        private class ViewHolder {
            private TextView tvDate;
            private ListView listView;

            private void initView(View v) {
                tvDate = (TextView) v.findViewById(R.id.tv_date);
                listView = (ListView) v.findViewById(R.id.listview);
            }
        }
    }

    /**
     * Shows one page's slots (at most four) in a grid; its childList beans are shared with
     * ViewPagerAdapter.actualBeans.
     */
    private class MyAdapterItem extends BaseAdapter {
        private Context context;
        private ArrayList<MedicRemindBean> childList;
        private LayoutInflater mInflater;

        public MyAdapterItem(Context context, ArrayList<MedicRemindBean> childList) {
            this.context = context;
            this.childList = childList;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            Logger.e("getCount()", " childList " + childList.size());
            return childList.size();
        }

        @Override
        public MedicRemindBean getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medic_record_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final MedicRemindBean bean = getItem(position);
            // Shows only the first drug with amount and unit, and "..." when there are more:
            // "A,B,", "1.0,2.0," and "片,粒," give "A  1.0片...".
            String[] names = bean.getMedicName().split(",");
            String[] nums = bean.getMedicNum().split(",");
            String[] unite = bean.getMedicUnite().split(",");
            if (names.length > 1) {
                mViewHolder.tvMedicName.setText(names[0] + "  " + nums[0] + unite[0] + "...");
            } else {
                mViewHolder.tvMedicName.setText(names[0] + "  " + nums[0] + unite[0]);
            }

            mViewHolder.tvTime.setText(bean.getRemindTime());
            View layoutInfo = mViewHolder.layoutInfo;
            View layoutClick = mViewHolder.layoutClick;
            // A selected slot swaps its info layout for the eat/delete layout.
            if (bean.selected) {
                layoutInfo.setVisibility(View.GONE);
                layoutClick.setVisibility(View.VISIBLE);
            } else {
                layoutInfo.setVisibility(View.VISIBLE);
                layoutClick.setVisibility(View.GONE);
            }
            mViewHolder.tvEat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断该时间点的用药是否已经吃过了，如果吃过了就不再执行吃的方法
                    for (int i = 0; i < infoLists.size(); i++) {
                        // Compares, to the minute, today at the slot's time with each record's
                        // eatTime, and checks that the slot's name string contains the record's
                        // drug name; one match blocks rqSave.
                        MedicRecordInfoBean medicRecordInfoBean = infoLists.get(i);
                        ArrayList<MedicRecordBean> recordLists = medicRecordInfoBean.getRecordLists();
                        for (MedicRecordBean record : recordLists) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(bean.getRemindTime().substring(0, 2)));
                            cal.set(Calendar.MINUTE, Integer.parseInt(bean.getRemindTime().substring(3, 5)));
                            long clickTime = cal.getTimeInMillis();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String sClickTime = sdf.format(clickTime);
                            String addTime = sdf.format(record.getEatTime());
                            if (sClickTime.equals(addTime) && bean.getMedicName().contains(record.getDrugName())) {
                                ToastFactory.showToast(getActivity(), "该时间的用药您已吃过了");
                                return;
                            }
                        }
                    }
                    rqSave(bean);
                }
            });
            // Gathers every slot of the same reminder; if others remain, this time is dropped and
            // the rest sent as an update, otherwise the whole reminder is deleted.
            mViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<MedicRemindBean> actualBeans = mViewPagerAdapter.actualBeans;
                    ArrayList<MedicRemindBean> tempList = new ArrayList<>();
                    for (MedicRemindBean medicRemindBean : actualBeans) {
                        if (bean.getMedicIdNo() == medicRemindBean.getMedicIdNo()) {
                            tempList.add(medicRemindBean);
                            Logger.e("mars", "find medicRemindBean id " + medicRemindBean.getMedicIdNo() + " time " + medicRemindBean.getRemindTime());
                        }
                    }
                    Logger.e("tempList", " tempList size value " + tempList.size());
                    if (tempList.size() > 1) {
                        // bean is the same object that was added to tempList, so remove succeeds.
                        Logger.e("mars", "remove " + tempList.remove(bean));
                        StringBuffer buffer = new StringBuffer();
                        for (MedicRemindBean medicRemindBean : tempList) {
                            buffer.append(medicRemindBean.getRemindTime() + ",");
                        }
                        // Removes the trailing comma: "08:00,20:00," becomes "08:00,20:00".
                        buffer.deleteCharAt(buffer.length() - 1);
                        Logger.e("mars", "update remindTime " + buffer.toString());
                        deletedBean = bean;
                        updateRemindTime = buffer.toString();
                        rqUpdate(bean.getMedicIdNo(), buffer.toString());
                    } else {
                        deletedBean = bean;
                        rqDeleteRemind(bean.getMedicIdNo());
                    }
                }
            });
            // Row click selects exactly this slot and shows the cancel action in the title bar.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetSelectStatus();
                    bean.selected = true;
                    mViewPagerAdapter.notifyDataSetChanged();
                    tvTopTitle.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvMedicName;
            private TextView tvTime;
            private TextView tvEat;
            private TextView tvDelete;
            private View layoutClick;
            private View layoutInfo;

            private void initView(View v) {
                tvMedicName = (TextView) v.findViewById(R.id.tv_medicName);
                tvTime = (TextView) v.findViewById(R.id.tv_time);
                tvEat = (TextView) v.findViewById(R.id.tv_eat);
                tvDelete = (TextView) v.findViewById(R.id.tv_delete);
                layoutClick = v.findViewById(R.id.layout_click);
                layoutInfo = v.findViewById(R.id.layout_info);
            }
        }
    }

    /**
     * Splits slots into pages of four; each page's view and grid adapter are built once, in the
     * constructor.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater mInflater;
        ArrayList<View> views;
        private ArrayList<MyAdapterItem> childAdapters = new ArrayList<>();

        /**
         * Expands each reminder into one clone per time before paging, as initDatas does.
         */
        public ViewPagerAdapter(Context context, ArrayList<MedicRemindBean> remindLists2) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            views = new ArrayList<View>();
            Logger.e("ViewPagerAdapter", " remindLists size value " + remindLists2.size());
            actualBeans = new ArrayList<>();
            for (int i = 0; i < remindLists2.size(); i++) {
                MedicRemindBean bean = remindLists2.get(i);
                String[] times = bean.getRemindTime().split(",");
                for (int j = 0; j < times.length; j++) {
                    String time = times[j];
                    MedicRemindBean newActualBean = bean.clone();
                    newActualBean.setRemindTime(time);
                    actualBeans.add(newActualBean);
                }
            }
            Logger.e("ViewPagerAdapter", " actualBeans size value " + actualBeans.size());
            mCount = actualBeans.size();
            // Page count is the ceiling of slots / 4: 9 slots give 3 pages and 0 slots give none.
            mCount = mCount % 4 == 0 ? mCount / 4 : mCount / 4 + 1;
            for (int i = 0; i < getCount(); i++) {
                ArrayList<MedicRemindBean> childList = new ArrayList<>();
                // Every page takes four slots except the last, which takes the rest: 9 slots give
                // index ranges [0,4), [4,8) and [8,9).
                for (int j = i * 4 + 0; j < (i == getCount() - 1 ? actualBeans.size() : (i + 1) * 4); j++) {
                    MedicRemindBean bean = actualBeans.get(j);
                    childList.add(bean);
                }
                // Page views are inflated up front; instantiateItem only attaches them.
                View view = mInflater.inflate(R.layout.inflate_medic_remind, null);
                GridView gridView = (GridView) view.findViewById(R.id.gv_item);
                Logger.e("ViewPagerAdapter", " childList size value " + childList.size());
                MyAdapterItem mMyAdapterItem = new MyAdapterItem(getActivity(), childList);
                gridView.setAdapter(mMyAdapterItem);
                childAdapters.add(mMyAdapterItem);
                views.add(view);
            }
        }

        int mCount;
        /**
         * Shared by reference with each page's childList, so a selected flag set in a grid is
         * visible here to resetSelectStatus.
         */
        public ArrayList<MedicRemindBean> actualBeans;

        @Override
        public int getCount() {
            return mCount;
        }

        // 删除使用
        public ViewPagerAdapter(Context context, ArrayList<MedicRemindBean> actualBeans2, boolean local) {
            // Keeps the passed list as is, without splitting times, since each bean already
            // carries one time.
            actualBeans = actualBeans2;
            this.context = context;
            mInflater = LayoutInflater.from(context);
            views = new ArrayList<View>();
            Logger.e("ViewPagerAdapter", " actualBeans size value " + actualBeans.size());
            mCount = actualBeans.size();
            mCount = mCount % 4 == 0 ? mCount / 4 : mCount / 4 + 1;
            for (int i = 0; i < getCount(); i++) {
                ArrayList<MedicRemindBean> childList = new ArrayList<>();
                for (int j = i * 4 + 0; j < (i == getCount() - 1 ? actualBeans.size() : (i + 1) * 4); j++) {
                    MedicRemindBean bean = actualBeans.get(j);
                    childList.add(bean);
                }
                View view = mInflater.inflate(R.layout.inflate_medic_remind, null);
                GridView gridView = (GridView) view.findViewById(R.id.gv_item);
                Logger.e("ViewPagerAdapter", " childList size value " + childList.size());
                MyAdapterItem mMyAdapterItem = new MyAdapterItem(getActivity(), childList);
                gridView.setAdapter(mMyAdapterItem);
                childAdapters.add(mMyAdapterItem);
                views.add(view);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view itself, as instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // The view stays in views, so the same page view can be attached again later.
            view.removeView(views.get(position));
        }

        /**
         * Also notifies each page's grid adapter so selection changes redraw inside the pages.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (MyAdapterItem item : childAdapters) {
                item.notifyDataSetChanged();
            }
        }
    }

    /**
     * Orders day groups newest first, comparing times built on one calendar so the time of day
     * cancels out.
     */
    private class InfoTimeCompabale implements Comparator<MedicRecordInfoBean> {
        @Override
        public int compare(MedicRecordInfoBean mb1, MedicRecordInfoBean mb2) {
            int bYear = mb1.getYear();
            int bMonth = mb1.getMonth();
            int bDay = mb1.getDay();
            int eYear = mb2.getYear();
            int eMonth = mb2.getMonth();
            int eDay = mb2.getDay();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, bYear);
            cal.set(Calendar.MONTH, bMonth);
            cal.set(Calendar.DAY_OF_MONTH, bDay);
            long lTime1 = cal.getTimeInMillis();
            cal.set(Calendar.YEAR, eYear);
            cal.set(Calendar.MONTH, eMonth);
            cal.set(Calendar.DAY_OF_MONTH, eDay);
            long lTime2 = cal.getTimeInMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Logger.e("format time", " format lTime1 value " + sdf.format(lTime1) + " format lTime2 value " + sdf.format(lTime2));
            // A later mb1 returns -1 and sorts first: a group for the 15th comes before the 14th
            // of the same month.
            return lTime1 > lTime2 ? -1 : (lTime1 == lTime2 ? 0 : 1);
        }
    }
}
