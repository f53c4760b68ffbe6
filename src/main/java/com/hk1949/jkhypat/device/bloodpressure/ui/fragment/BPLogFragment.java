/*
 * Lists the current user's stored blood pressure readings for a date range and lets the user
 * change that range, tag a reading with symptoms, delete it, open reminder settings or start a new
 * measurement. Readings are read page by page from the local database by rqBloodPressure(), and
 * the fields pageNo, startTime, endTime and mDatas tie the pull-to-refresh list, the two date
 * pickers and the adapter together. A symptom edit goes to the server through rqUpdateBp when the
 * device is online, and the local row is updated when the response arrives; offline, the change is
 * written locally as unsynced. A deletion marks server-known rows as deleted and unsynced, or
 * removes local-only rows, then starts the sync service when online.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BPStep1Activity;
import com.hk1949.jkhypat.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.jkhypat.device.remind.RemindManageActivity;
import com.hk1949.jkhypat.event.RefreshBP;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.widget.ChooseSymptomsDialog;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose list always shows mDatas; any change to the range or data resets pageNo to 1 and
 * reloads, so the list is rebuilt from the first page.
 */
public class BPLogFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView listView;
    /**
     * Backing list of mListAdapter; emptied when page 1 is loaded and appended to for later pages.
     */
    private ArrayList<BloodPressure> mDatas = new ArrayList<BloodPressure>();
    private JsonRequestProxy rqBloodPressure;
    private JsonRequestProxy rqDeleteData;
    /**
     * Page size; a page that comes back with exactly this many rows is taken to mean more rows may
     * follow.
     */
    private int pageCount = 20;
    /**
     * One-based page to load next; it is advanced only after a full page, so a pull-up after a
     * short page reloads the same page number.
     */
    private int pageNo = 1;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private View rootView;
    /**
     * Inclusive lower bound in milliseconds for the database query; defaults to midnight one month
     * before today.
     */
    private long startTime;
    /**
     * Inclusive upper bound in milliseconds; defaults to the end of today and is moved to the last
     * second of a picked day.
     */
    private long endTime;
    private JsonRequestProxy rqUpdateBp;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rqBloodPressure();
    }

    /**
     * Opens the symptom picker preloaded with the reading's current symptom string; the listener
     * below decides between a server update and an offline local write.
     */
    private void showChooseSymptomsDialog(final BloodPressure bean) {

        ChooseSymptomsDialog dialog = new ChooseSymptomsDialog(getActivity(),
                R.style.dialog_warn, symptoms, bean.getSymptom());
        dialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String symptoms) {
                try {
                    // Kept in a field because the rqUpdateBp listener reads it when the response
                    // arrives; only one pending edit is tracked, so a later edit replaces it.
                    updateBean = bean;
                    if (NetworkUtil.getInstance(getActivity())
                            .getNetworkState() == NetworkUtil.NETWORK_STATE.Connected) {
                        rqUpdate(bean.getBpIdNo(), symptoms);
                    } else {
                        // offline: keep the change locally and mark it for later sync
                        updateBean.setSymptom(symptoms);
                        updateBean.setSync(BloodPressure.SYNC_FLAG_UNSYNC);
                        // The modify time is stamped here because no server call records it while
                        // offline.
                        updateBean.setModifyDatetime(System.currentTimeMillis());
                        BloodPressureDBManager.getInstance().updateBean(
                                updateBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * 修改症状
     *
     * @param id
     * @throws JSONException
     */
    private void rqUpdate(int id, String symptoms) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("bpIdNo", id);
        params.put("modifyDatetime", System.currentTimeMillis());
        if (symptoms != null && symptoms.length() > 0) {
            params.put("symptom", symptoms);
            // Stored for the response listener, which applies this value to updateBean only after
            // the server confirms.
            updateSyms = symptoms;
            sendRQ(rqUpdateBp, params);
        }
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bp_log);
        findViewById(R.id.btnMeasure1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMeasure1).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        rootView = findViewById(R.id.rootView);
        listView.setAdapter(mListAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from page 1, so rqBloodPressure clears the list before
                // adding rows.
                pageNo = 1;
                rqBloodPressure();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps pageNo as the last full page left it, so the next page is
                // appended.
                rqBloodPressure();
            }
        });
        layEmpty = findViewById(R.id.layEmpty);

        // initValue must run before the first load because it sets startTime and endTime.
        initValue();
        initEvent();
    }


    /**
     * Returns midnight of today moved back one calendar month; at 10:30 on the 15th this gives
     * 00:00 on the 15th of the previous month, and Calendar clamps the day when the month is
     * shorter, so the 31st falls back to that month's last day.
     */
    private long initTime() {
        long curStartTime = CalendarUtil
                .getBeginOfDayInMills(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(curStartTime);
        cal.add(Calendar.MONTH, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Sets both date labels as yyyy-MM-dd and the matching bounds, with endTime at the end of
     * today.
     */
    private void initValue() {
        tvStartDate
                .setText(DateUtil.getFormatDate(initTime(),
                        "yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(System.currentTimeMillis(),
                "yyyy-MM-dd"));
        startTime = initTime();
        endTime = CalendarUtil.getEndOfDayInMills(System.currentTimeMillis());
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        tvStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseStartDate();
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseEndDate();
            }
        });
    }

    /**
     * 加载血压值
     */
    private void rqBloodPressure() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Ends any running refresh indicator first, whether a pull, a date change or a
                // deletion started this load.
                listView.onRefreshComplete();
                if (pageNo == 1)
                    mDatas.clear();
                ArrayList<BloodPressure> newDatas = BloodPressureDBManager
                        .getInstance().queryByDurationAndByPage(
                                mUserManager.getPersonId(), startTime, endTime,
                                pageNo, pageCount);

                List<BloodPressure> temps = new ArrayList<BloodPressure>();
                for (BloodPressure bp : newDatas) {
                    if (!temps.contains(bp)) {
                        temps.add(bp);
                    }
                }
                Logger.e("pageNo " + pageNo + " pageCount " + pageCount
                        + " newData size " + newDatas.size());
                // Only an exactly full page turns on loading from the end, because a shorter page
                // means the range is used up.
                if (newDatas.size() == pageCount) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    pageNo++;
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // The page's rows are added after those already shown; the empty layout then
                // replaces the list when nothing is left.
                mDatas.addAll(newDatas);
                if (mDatas.isEmpty()) {
                    layEmpty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    layEmpty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                mListAdapter.notifyDataSetChanged();

            }

        });
    }

    /**
     * Shown in place of the list whenever mDatas is empty after a load.
     */
    View layEmpty;
    /**
     * Option labels passed to ChooseSymptomsDialog.
     */
    String[] symptoms = {"无不适", "头痛", "抽搐", "头晕", "记忆力衰退", "肢体麻木", "夜尿增多",
            "心悸", "胸闷", "呕吐", "乏力", "神志不清", "注意力不集中"};

    /**
     * 删除数据
     */
    private void rqDeleteData(String id) {
        tempDeleteId = Integer.parseInt(id);
        rqDeleteData.setURL(URL.deleteBP(id, mUserManager.getToken()));
        sendRQ(rqDeleteData, new JSONObject());
    }

    /**
     * Shows a date picker starting at today over a window dimmed to half opacity; every exit path
     * restores full opacity.
     */
    private void chooseStartDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(
                getActivity(), DateUtil.getFormatDate(
                System.currentTimeMillis(), "yyyyMMdd")
        );
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        // 显示窗口
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // Restores opacity when the popup closes in a way that skips yes and cancel.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow
                .setCallBack(new com.hk1949.jkhypat.widget.DatePickerPopWindow2.Callback() {

                    @Override
                    public void yes() {
                        WindowManager.LayoutParams lp = getActivity().getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();
                        DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();
                        // The start of the picked day becomes the lower bound of the range. The list
                        // is then reloaded with it.
                        startTime = bean.getTime().getTime();
                        startTime = CalendarUtil.getBeginOfDayInMills(startTime);
                        tvStartDate
                                .setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
                        // Resetting the page makes the reload replace the list instead of
                        // appending to the old range.
                        pageNo = 1;
                        rqBloodPressure();
                    }

                    @Override
                    public void cancel() {
                        WindowManager.LayoutParams lp = getActivity().getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();
                    }
                });
    }

    /**
     * Same flow as the start picker, except that the picked day's last second becomes endTime.
     */
    private void chooseEndDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(
                getActivity(), DateUtil.getFormatDate(
                System.currentTimeMillis(), "yyyyMMdd")
        );
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        // 显示窗口
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow
                .setCallBack(new com.hk1949.jkhypat.widget.DatePickerPopWindow2.Callback() {

                    @Override
                    public void yes() {
                        WindowManager.LayoutParams lp = getActivity().getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();
                        DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();

                        // end of the chosen day: midnight + 1 day - 1 second
                        Calendar cal = Calendar.getInstance();
                        // Fields are set on a calendar taken from now; bean.month is one-based,
                        // hence the minus one for Calendar's zero-based MONTH. For month 3, day
                        // 10, MONTH becomes 2, and 00:00:00 plus one day minus one second gives
                        // 23:59:59 on the 10th.
                        cal.setTime(new Date());
                        cal.set(Calendar.YEAR, bean.year);
                        cal.set(Calendar.MONTH, bean.month - 1);
                        cal.set(Calendar.DAY_OF_MONTH, bean.day);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        cal.getTimeInMillis();
                        cal.add(Calendar.DATE, 1);
                        cal.add(Calendar.SECOND, -1);
                        endTime = cal.getTimeInMillis();

                        tvEndDate
                                .setText(DateUtil.getFormatDate(bean.getTime().getTime(),
                                        "yyyy-MM-dd"));
                        tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));
                        // Reset so the reload replaces the list with the new range's first page.
                        pageNo = 1;
                        rqBloodPressure();
                    }

                    @Override
                    public void cancel() {
                        WindowManager.LayoutParams lp = getActivity().getWindow()
                                .getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                        mPopWindow.dismiss();
                    }
                });
    }

    /**
     * Adapter over mDatas; each row shows time, date, systolic, diastolic, pulse and symptoms,
     * with links to delete, tag symptoms and open reminders.
     */
    BaseAdapter mListAdapter = new BaseAdapter() {

        // Formatters for the row's time (hours and minutes) and date label; they are shared by all
        // rows.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder mHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_bp_log, null);
                mHolder = new ViewHolder();
                mHolder.btnShare = (ImageButton) convertView
                        .findViewById(R.id.btnShare);
                mHolder.tvDelete = (TextView) convertView
                        .findViewById(R.id.tvDelete);
                mHolder.tvMark = (TextView) convertView
                        .findViewById(R.id.tvMark);
                mHolder.tvNotify = (TextView) convertView
                        .findViewById(R.id.tvNotify);
                mHolder.tvBPM = (TextView) convertView.findViewById(R.id.tvBPM);
                mHolder.tvDBP = (TextView) convertView.findViewById(R.id.tvDBP);
                mHolder.tvSBP = (TextView) convertView.findViewById(R.id.tvSBP);
                mHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.tvTime);
                mHolder.tvDate = (TextView) convertView
                        .findViewById(R.id.tvDate);
                mHolder.tvSituations = (TextView) convertView
                        .findViewById(R.id.tvSituations);

                // setFlags replaces all paint flags with underline, which drops anti-aliasing, so
                // setAntiAlias(true) adds it back.
                mHolder.tvDelete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mHolder.tvDelete.getPaint().setAntiAlias(true);
                mHolder.tvMark.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mHolder.tvMark.getPaint().setAntiAlias(true);
                mHolder.tvNotify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                mHolder.tvNotify.getPaint().setAntiAlias(true);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final BloodPressure mBean = getItem(position);

            mHolder.tvTime
                    .setText(sdf.format(new Date(mBean.getMeasureDatetime())));
            mHolder.tvDate.setText(sdf2.format(new Date(mBean
                    .getMeasureDatetime())));
            mHolder.tvSBP.setText(String.valueOf(mBean.getSbp()));
            mHolder.tvDBP.setText(String.valueOf(mBean.getDbp()));
            mHolder.tvBPM.setText(String.valueOf(mBean.getPulseRate()));
            // Listeners are set on every bind because a recycled row would otherwise act on the
            // reading it showed before.
            mHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(mBean);
                }
            });

            mHolder.tvMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseSymptomsDialog(mBean);
                }
            });

            mHolder.tvNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),
                            RemindManageActivity.class);
                    // Request code 1 is matched in onActivityResult, which reloads the list when
                    // the reminder screen returns RESULT_OK.
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                }
            });

            // Symptoms are stored pipe-separated and shown comma-separated, so "A|B" becomes
            // "A,B"; the pipe is escaped because split takes a regex. The text is cleared first
            // because append on a recycled row would add to the old text.
            String symptom = mBean.getSymptom();
            mHolder.tvSituations.setText("");
            if (!TextUtils.isEmpty(symptom)) {
                String[] syms = symptom.split("\\|");
                if (syms.length > 0) {
                    for (int i = 0; i < syms.length; i++) {
                        mHolder.tvSituations.append(syms[i]
                                + (i == syms.length - 1 ? "" : ","));
                    }
                }
            }
            return convertView;
        }

        // Asks for confirmation, then deletes locally and reloads; any sync to the server is left
        // to the sync service.
        private void showDeleteDialog(final BloodPressure
                                                  bloodPressure) {
            final NormalDialog dialog = new NormalDialog(getActivity(),
                    R.style.dialog_warn);
            dialog.setTextViewContent("请确认删除血压数据");
            dialog.setChoiceOneButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    boolean deleteSuccess;
                    // records already on the server are flagged for sync, local-only ones are removed
                    if (bloodPressure.getBpIdNo() != null) {
                        bloodPressure.setDeleteFlag(BloodPressure.DELETE_FLAG_DELETED);
                        bloodPressure.setSync(BloodPressure.SYNC_FLAG_UNSYNC);
                        // updateBean reports the number of rows changed, so zero counts as a
                        // failed delete.
                        deleteSuccess = BloodPressureDBManager.getInstance().updateBean(bloodPressure) != 0;
                    } else {
                        deleteSuccess = BloodPressureDBManager.getInstance().deleteByUuid(bloodPressure.getUuid());
                    }
                    // On success the list reloads from page 1; online and outside guide mode the
                    // sync service is started, and offline a RefreshBP event is posted. Online in
                    // guide mode nothing further happens.
                    if (deleteSuccess) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        pageNo = 1;
                        rqBloodPressure();
                        if (NetworkUtil.getInstance(getActivity())
                                .getNetworkState() == NetworkUtil.NETWORK_STATE.Connected) {
                            if (!AppConfig.isGuideMode()) {
                                Log.i("O_O", "启动同步服务");
                                Intent intent = new Intent(getActivity(),
                                        BloodPressureSynchronizeService.class);
                                intent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
                                getActivity().startService(intent);
                            }
                        } else {
                            EventBus.getDefault().post(new RefreshBP());
                        }
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.setChoiceTwoListener("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public BloodPressure getItem(int position) {
            return mDatas.get(position);
        }

        // Views of one row, found once at inflation and reused with the row.
        class ViewHolder {
            ImageButton btnShare;
            TextView tvDelete, tvMark, tvNotify, tvBPM, tvDBP, tvSBP, tvTime,
                    tvDate, tvSituations;
        }
    };
    /**
     * Reading whose symptom edit awaits the server; it is the same object held in mDatas, so
     * changes to it show in the list after notifyDataSetChanged.
     */
    BloodPressure updateBean;

    @Override
    public void initRQs() {

        rqDeleteData = new JsonRequestProxy(URL.deleteBP("",
                mUserManager.getToken()));
        rqDeleteData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Only a non-null result from JsonUtil.getSuccess counts as success; only then are
                // the local row and list changed.
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    BloodPressureDBManager.getInstance().deleteById(
                            tempDeleteId);
                    pageNo = 1;
                    rqBloodPressure();
                }
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage, "连接错误");
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        rqBloodPressure = new JsonRequestProxy(URL.queryBP(mUserManager
                .getToken()));
        rqBloodPressure.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                onResponse(response);
            }

            // Works out the page count from totalRecord, advances pageNo while pages remain, then
            // fills the list from objectList with Gson. The list is cleared just before filling,
            // so it ends holding only this response's rows.
            private void onResponse(String response) {
                listView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Rounds up so a partial last page counts: 45 records at 20 per page gives
                        // ceil(2.25), which is 3 pages.
                        int totalPage = (int) Math.ceil(((double) totalRecord / pageCount));
                        if (pageNo == 1) {
                            mDatas.clear();
                        }

                        if (pageNo < totalPage) {
                            pageNo++;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        JSONArray objectList = data.getJSONArray("objectList");
                        mDatas.clear();
                        Gson gson = new Gson();

                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject bp = objectList.getJSONObject(i);
                            BloodPressure
                                    bean = gson.fromJson(bp.toString(), BloodPressure.class);
                            mDatas.add(bean);
                        }

                        if (mDatas.isEmpty()) {
                            layEmpty.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            layEmpty.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                        mListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                listView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });

        rqUpdateBp = new JsonRequestProxy(URL.updateBP(mUserManager.getToken()));
        // The host activity must be a BaseActivity, or this cast throws ClassCastException when
        // initRQs runs.
        rqUpdateBp.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity)
                getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                // On confirmed success the row is saved as synced, then the new symptoms from
                // updateSyms are applied and saved again, and the list is redrawn.
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(), "保存成功");
                    updateBean.setSync(BloodPressure.SYNC_FLAG_SYNCED);
                    BloodPressureDBManager.getInstance().updateBean(updateBean);
                    updateBean.setSymptom(updateSyms);
                    BloodPressureDBManager.getInstance().updateBean(updateBean);
                    mListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                // The parent listener handles the shared error behaviour before the progress
                // dialog is hidden.
                super.onResponseError(erroMessage);
                hideProgressDialog();
            }
        });

    }

    /**
     * Symptom string last sent to the server; applied to updateBean when the update succeeds.
     */
    String updateSyms;
    /**
     * Id of the record last sent for deletion; the delete listener removes the local row with this
     * id.
     */
    int tempDeleteId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            pageNo = 1;
            rqBloodPressure();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMeasure1:
                Intent intent = new Intent(getActivity(), BPStep1Activity.class);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

}
