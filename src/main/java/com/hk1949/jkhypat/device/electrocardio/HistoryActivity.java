/*
 * Shows a person's ECG measurement records grouped by calendar day, with a list of dates on one
 * side and the records of the selected date on the other. rqEcg fetches all records through
 * EcgDataRequester. refreshData rebuilds the date-to-records map and refills the shared dates and
 * recordsOfDate lists in place. selectDate then pushes the selection into both adapters, which
 * hold those same list objects. Tapping a record opens its detail screen, a long-press menu
 * deletes it and reloads, and destroying the screen may start the sync service.
 */
package com.hk1949.jkhypat.device.electrocardio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.jkhypat.device.electrocardio.business.response.OnDeleteRecordListener;
import com.hk1949.jkhypat.device.electrocardio.business.response.OnQueryEcgMeasureRecordListener;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class HistoryActivity extends NewBaseActivity {

    private CommonTitle title;
    private ListView lvDate, lvRecords;

    /**
     * Backs DateAdapter directly, so it is cleared and refilled rather than replaced; a new list
     * object would leave the adapter showing stale data.
     */
    private List<String> dates = new ArrayList<>();
    private DateAdapter dateAdapter;
    /**
     * Records of the selected day, shared with RecordAdapter; item clicks and deletions index into
     * it by list position.
     */
    private List<EcgMeasureRecord> recordsOfDate = new ArrayList<>();
    private RecordAdapter recordAdapter;
    /**
     * Day key in yyyy-MM-dd form, or null when there are no records. It survives reloads so a
     * refresh stays on the same day if that day still exists.
     */
    private String currentSelectedDate;

    /**
     * Result of the last successful query; refreshData derives the map and both lists from it.
     */
    private List<EcgMeasureRecord> allRecords = new ArrayList<>();

    /**
     * Day string to that day's records. With the reversed comparator from initValue, keySet yields
     * the newest day first, because yyyy-MM-dd strings sort in the same order as the dates they
     * encode.
     */
    private TreeMap<String, List<EcgMeasureRecord>> recordsDateMap;

    private EcgDataRequester ecgDataRequester;

    public static final String KEY_ECGDATA = "KEY_ECGDATA";

    /**
     * Created in the constructor so it already exists when onCreate issues the first query.
     */
    public HistoryActivity() {
        ecgDataRequester = new EcgDataRequester();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio_history);
        initView();
        initValue();
        initEvent();
        // Views must exist before initValue attaches adapters, and rqEcg runs last because its
        // callback uses the map and adapters built here.
        initRequest();

        rqEcg();
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.ct_title);
        lvDate = findViewById(R.id.lvDate);
        lvRecords = findViewById(R.id.lvRecords);
        registerForContextMenu(lvRecords);
    }

    @Override
    protected void initValue() {
        // Comparing o2 to o1 inverts natural string order, so a later day key sorts before an
        // earlier one.
        recordsDateMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);//日期倒叙
            }
        });
        dateAdapter = new DateAdapter(dates);
        lvDate.setAdapter(dateAdapter);
        recordAdapter = new RecordAdapter(recordsOfDate);
        lvRecords.setAdapter(recordAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        lvRecords.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ECGDataDetailActivity.class);
                // The position maps straight into recordsOfDate because RecordAdapter renders that
                // list in order.
                intent.putExtra(KEY_ECGDATA, recordsOfDate.get(position));
                startActivity(intent);
            }
        });
        lvDate.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only changes the selection key; selectDate rebuilds the record list and moves
                // the highlight.
                currentSelectedDate = dates.get(position);
                selectDate();
            }
        });
    }

    @Override
    protected void initRequest() {
    }

    /**
     * Rebuilds grouping and selection from allRecords without notifying the adapters, so callers
     * must follow it with selectDate, as rqEcg does.
     */
    private void refreshData() {
        recordsDateMap.clear();
        for (int i = 0; i < allRecords.size(); i++) {
            EcgMeasureRecord record = allRecords.get(i);
            // Records are bucketed by the day part of their timestamp, and within a bucket they
            // keep the order they had in allRecords.
            String date = DateUtil.getFormatDate(record.getMeasureDatetime(), "yyyy-MM-dd");
            List<EcgMeasureRecord> rs = recordsDateMap.get(date);
            if (rs == null) {
                rs = new ArrayList<>();
                recordsDateMap.put(date, rs);
            }
            rs.add(record);
        }

        dates.clear();
        dates.addAll(recordsDateMap.keySet());

        //如果日期列表不包含上次选中日期则选中最近的日期
        if (!dates.contains(currentSelectedDate)) {
            if (dates.isEmpty()) {
                currentSelectedDate = null;
            } else {
                currentSelectedDate = dates.get(0);
            }
        }
        recordsOfDate.clear();
        // The key is null only when the map is empty, and a comparator-based TreeMap returns null
        // for an empty map without calling compareTo, so this lookup is reached harmlessly in that
        // case.
        if (recordsDateMap.get(currentSelectedDate) != null) {
            recordsOfDate.addAll(recordsDateMap.get(currentSelectedDate));
        }
    }

    /**
     * Applies currentSelectedDate to the UI and then notifies both adapters. With a null key the
     * record list ends up empty and the highlight index keeps its old value.
     */
    private void selectDate() {
        recordsOfDate.clear();
        if (currentSelectedDate != null) {
            dateAdapter.setSelectedPos(dates.indexOf(currentSelectedDate));
            // The key came from the map's own keySet, so both indexOf and get find it here.
            recordsOfDate.addAll(recordsDateMap.get(currentSelectedDate));
        }
        dateAdapter.notifyDataSetChanged();
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Group, item id and order are all 1; onContextItemSelected acts on item id 1.
        menu.add(1, 1, 1, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only lvRecords is registered for the context menu, so the position indexes
        // recordsOfDate.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                deleteData(menuInfo.position);
                break;
        }


        // Returning true marks the selection as handled for every item.
        return true;
    }

    /**
     * Deletes remotely, then on success reloads everything through rqEcg instead of editing local
     * lists, so grouping and selection are recomputed. On failure the lists stay unchanged and the
     * exception message is shown.
     */
    private void deleteData(int position) {
        showProgressDialog("加载中...");
        ecgDataRequester.deleteMeasureRecord(this, recordsOfDate.get(position), new OnDeleteRecordListener() {
            @Override
            public void onDeleteRecordSuccess() {
                hideProgressDialog();
                rqEcg();
            }

            @Override
            public void onDeleteRecordFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(HistoryActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void rqEcg() {
        showProgressDialog("加载中...");

        // Queries by the current user's person id. On success the list replaces allRecords,
        // refreshData regroups and selectDate redraws, in that order, since selectDate reads what
        // refreshData built.
        ecgDataRequester.queryAllMeasureRecord(this, mUserManager.getPersonId(), new OnQueryEcgMeasureRecordListener() {
            @Override
            public void onQueryEcgMeasureRecordSuccess(List<EcgMeasureRecord> ecgMeasureRecords) {
                hideProgressDialog();
                allRecords.clear();
                allRecords.addAll(ecgMeasureRecords);
                refreshData();
                selectDate();
            }

            @Override
            public void onQueryEcgMeasureRecordFail(Exception error) {
                hideProgressDialog();
                Toast.makeText(HistoryActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * selectedPos starts at 0, which matches the newest-day default from refreshData; only the row
     * at selectedPos gets the highlight color.
     */
    private class DateAdapter extends BaseAdapter {

        List<String> data;
        private int selectedPos = 0;

        public DateAdapter(List<String> data) {
            this.data = data;
        }

        public int getSelectedPos() {
            return selectedPos;
        }

        public void setSelectedPos(int selectedPos) {
            this.selectedPos = selectedPos;
        }

        @Override
        public int getCount() {
            Log.e("XXX", "data.size() : " + data.size() + "   " + currentSelectedDate);
            return data.size();
        }

        @Override
        public String getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder;
            if (view == null) {
                // Inflated rows cache their TextView in a tag so recycled rows skip findViewById.
                view = getLayoutInflater().inflate(R.layout.item_ecg_history_date, null);
                mViewHolder = new ViewHolder();
                mViewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            String value = getItem(i);
            mViewHolder.tvDate.setText(value);
            // Rows are recycled, so both branches must set a color; otherwise a reused row could
            // keep a stale highlight.
            if (selectedPos == i) {
                mViewHolder.tvDate.setTextColor(getResources().getColor(R.color.blue_1));
            } else {
                mViewHolder.tvDate.setTextColor(getResources().getColor(R.color.gray_4));
            }
            return view;
        }

        class ViewHolder {
            TextView tvDate;
        }
    }



    private class RecordAdapter extends BaseAdapter {

        /**
         * Shows the full timestamp, whereas grouping used only the day part; getMeasureDatetime is
         * treated as epoch milliseconds.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<EcgMeasureRecord> data;

        public RecordAdapter(List<EcgMeasureRecord> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public EcgMeasureRecord getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mViewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_ecg_history_file, null);
                mViewHolder = new ViewHolder();
                mViewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                mViewHolder.tvDetail = (TextView) view.findViewById(R.id.tvDetail);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            EcgMeasureRecord data = getItem(i);
            mViewHolder.tvDate.setText(sdf.format(new Date(data.getMeasureDatetime())));
            mViewHolder.tvDetail.setText(getMode(data.getMeasureMode()));
            return view;
        }

        /**
         * Maps the record's mode code to a display label; codes outside 0 to 3 give an empty
         * string.
         */
        private String getMode(int type) {
            String mode = "";
            switch (type) {
                case 0:
                    mode = "模拟胸导联";
                    break;
                case 1:
                    mode = "模拟肢体导联";
                    break;
                case 2:
                    mode = "肢体导联";
                    break;
                case 3:
                    mode = "简易肢体导联";
                    break;
            }
            return mode;
        }

        class ViewHolder {

            TextView tvDate;
            TextView tvDetail;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction of this screen, so a sync may start even when nothing changed.
        syncToNetwork();
    }

    private void syncToNetwork() {
        // Starts EcgSynchronizeService with its action only when a network is present and guide
        // mode is off; otherwise nothing is started.
        if (NetworkUtil.hasNetwork(this)) {
            if (AppConfig.isGuideMode()) {
            } else {
                //online模式下启动同步服务
                Log.e("EcgSync", "启动同步服务-心电");
                Intent intent = new Intent(this, EcgSynchronizeService.class);
                intent.setAction("com.hk1949.anycare.device.electrocardio.ui.service.ACTION_ECG_SYNC");
                startService(intent);
            }
        }
    }
}
