/*
 * Screen that gathers one or more medicines and a single time of day, then posts them together as
 * a medication record. Medicines come back from AddMedicineActivity through onActivityResult into
 * medicAddLists, which MyAdapter shows. The time comes from a bottom popup picker whose confirm
 * callback sets tvTime, showTime and selectedTime. The Save text runs doJudge and then rqSave,
 * which sends one JSON object per medicine, all with the same eatTime, under objList. On a
 * successful reply a RefreshHealthRecord event goes out on EventBus and the screen closes; any
 * other reply shows a failure toast.
 */
package com.hk1949.jkhypat.medic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.MedicAddBean;
import com.hk1949.jkhypat.bean.MedicRemindTime;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.SingleTimePickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicRecordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvAddMedic, tvChooseTime, tvTime;
    private ListView listView, timeListView;
    private MyAdapter mMyAdapter;
    private TimeAdapter mTimeAdapter;
    /**
     * Backing list for TimeAdapter; its rows' delete buttons remove entries from it by index.
     */
    private ArrayList<String> timeLists = new ArrayList<>();
    /**
     * Medicines added so far, one JSON element each in rqSave; doJudge refuses to save while it is
     * empty. MyAdapter reads this outer field directly, not its constructor argument.
     */
    private ArrayList<MedicAddBean> medicAddLists = new ArrayList<>();
    /**
     * Built once in initRQs with the user token in its URL; rqSave calls cancel on it before every
     * post.
     */
    private JsonRequestProxy rq_save;
    private UserManager mUserManager;
    /**
     * The "HH:mm" text last written by updateTime; chooseMedicTime parses characters 0-1 and 3-4
     * to reopen the picker there, e.g. "09:30" gives hour 9, minute 30.
     */
    private String showTime;
    /**
     * Epoch milliseconds of the picked time, sent as eatTime; only the picker's yes() sets it, and
     * that is also where tvTime gets its text.
     */
    private long selectedTime;
    /**
     * Only used to log selectedTime in readable form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initRQs, which needs the token for the save URL.
        mUserManager = UserManager.getInstance(getActivity());
        setContentView(R.layout.activity_add_medic_record);
        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加用药记录");
        tvAddMedic = (TextView) findViewById(R.id.tv_addMedic);
        tvChooseTime = (TextView) findViewById(R.id.tv_chooseMedTime);
        tvTime = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_AddMedic).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_listView);
        timeListView = (ListView) findViewById(R.id.lv_listTime);
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent unless both a medicine and a time are present.
                if (doJudge()) {
                    rqSave();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_AddMedic:
                Intent intent = new Intent(getActivity(), AddMedicineActivity.class);
                // Request code 1 is the one onActivityResult accepts.
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_time:
                chooseMedicTime(v);
                break;
        }
    }

    /**
     * Checks run in order, so only the first missing input is reported; returns true only when the
     * list is non-empty and tvTime has text.
     */
    private boolean doJudge() {
        boolean flag = false;
        if (medicAddLists.isEmpty()) {
            ToastFactory.showToast(getActivity(), "请添加药品");
        } else if (StringUtil.isEmpty(tvTime.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择用药时间");
        } else {
            flag = true;
        }
        return flag;
    }

    private void initRQs() {
        rq_save = new JsonRequestProxy(URL.addMedicRecord(mUserManager.getToken()));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonString) {

            }

            @Override
            public void onResult(String jsonString) {
                saveResponse(jsonString);
            }

            private void saveResponse(String jsonString) {
                // A non-null object is treated as success; null covers every other reply.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), jsonString);
                if (jsonObject != null) {
                    ToastFactory.showToast(getActivity(), "添加用药记录成功");
                    // Lets subscribers reload health records before this screen finishes.
                    EventBus.getDefault().post(new RefreshHealthRecord());
                    finish();
                } else {
                    ToastFactory.showToast(getActivity(), "添加用药记录失败");
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                // Transport errors show the proxy's message as is, and the screen stays open for
                // another try.
                ToastFactory.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onResponseLocal(String jsonString) {

            }
        });
    }

    private void rqSave() {
        rq_save.cancel();
        try {
            JSONObject jsonObject1 = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Two medicines produce two objList entries that differ only in drug fields; person,
            // eatTime and both timestamps repeat.
            for (int i = 0; i < medicAddLists.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                MedicAddBean medicAddBean = medicAddLists.get(i);
                jsonObject.put("drugName", medicAddBean.getMedicName());
                jsonObject.put("drugUseAmount", medicAddBean.getMedicNum());
                jsonObject.put("drugUseUnit", medicAddBean.getDrugUseUnit());
                // Appending "" sends the numeric values as strings.
                jsonObject.put("personIdNo", mUserManager.getPersonId() + "");
                //eatTime： 药物服用时间，通过毫秒值进行保存
                jsonObject.put("eatTime", selectedTime + "");
                //createDatetime:创建时间，通过毫秒值进行保存
                jsonObject.put("createDatetime", new Date().getTime() + "");
                //modifyDateTime: 修改时间，通过毫秒值进行保存
                jsonObject.put("modifyDateTime", new Date().getTime() + "");
                jsonObject.put("detailIdNo", "2");
                jsonArray.put(jsonObject);
            }
            jsonObject1.put("objList", jsonArray);
            rq_save.post(jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders timeLists using the medicine row layout, hiding the amount view; the list passed to
     * the constructor is not kept.
     */
    private class TimeAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public TimeAdapter(Context mContext, ArrayList<String> timeLists) {
            mInflater = LayoutInflater.from(mContext);
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return timeLists.size();
        }

        @Override
        public String getItem(int position) {
            return timeLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medic_add_exist_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            String time = getItem(position);
            mViewHolder.tvMedicName.setText(time);
            mViewHolder.tvMedicNum.setVisibility(View.GONE);
            // A new listener is set on every bind so recycled rows delete the index they now show;
            // removing shifts later entries down.
            mViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timeLists.remove(position);
                    mTimeAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvMedicName;
            private TextView tvMedicNum;
            private TextView tvDelete;

            private void initView(View convertView) {
                tvMedicName = convertView.findViewById(R.id.tv_medic_name);
                tvMedicNum = convertView.findViewById(R.id.tv_medic_num);
                tvDelete = convertView.findViewById(R.id.tv_delete);
            }
        }
    }

    /**
     * Renders medicineAddLists rows with name and amount plus a delete button.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public MyAdapter(Context context, ArrayList<MedicAddBean> medicAddLists) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return medicAddLists.size();
        }

        @Override
        public MedicAddBean getItem(int position) {
            return medicAddLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medic_add_exist_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final MedicAddBean addBean = getItem(position);
            mViewHolder.tvMedicName.setText(addBean.getMedicName());
            mViewHolder.tvMedicNum.setText(addBean.getMedicNum());
            mViewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the captured bean rather than by index, so a recycled row deletes
                    // the entry it was bound to; with equal beans the first match goes.
                    medicAddLists.remove(addBean);
                    mMyAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvMedicName;
            private TextView tvMedicNum;
            private TextView tvDelete;

            private void initView(View convertView) {
                tvMedicName = convertView.findViewById(R.id.tv_medic_name);
                tvMedicNum = convertView.findViewById(R.id.tv_medic_num);
                tvDelete = convertView.findViewById(R.id.tv_delete);
            }
        }
    }

    private void chooseMedicTime(View view) {
        final MedicRemindTime medicTime = new MedicRemindTime();

        // A fresh MedicRemindTime reporting -1 for either field falls back to 08:00.
        if (medicTime.getHour() == -1 || medicTime.getMins() == -1) {
            medicTime.setHour(8);
            medicTime.setMins(0);
        }

        // A previously chosen time overrides that default, so reopening starts where the user left
        // off.
        if (!StringUtil.isEmpty(showTime)) {
            String timeStr = showTime.substring(0, 2);
            medicTime.setHour(Integer.parseInt(timeStr));
            medicTime.setMins(Integer.parseInt(showTime.substring(3, 5)));
        }

        // Second guard: hour -1 still opens at 8, and minute -1 at 0 below.
        int startHour = 8;
        if (medicTime.getHour() != -1) {
            startHour = medicTime.getHour();
        }

        final SingleTimePickerPopWindow popWindow = new SingleTimePickerPopWindow(getActivity(),
                startHour, medicTime.getMins() == -1 ? 0 : medicTime.getMins());
        // Dims the activity to half opacity while the popup shows; onDismiss, yes and cancel each
        // restore it to full.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popWindow.setCallBack(new SingleTimePickerPopWindow.Callback() {
            @Override
            public void yes() {
                // Takes the picker's current hour and minute as the chosen time.
                SingleTimePickerPopWindow.TimePickBean time = popWindow.getCurrentTime();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popWindow.dismiss();
                // Swaps the prompt label for the time label once a time is confirmed.
                tvTime.setVisibility(View.VISIBLE);
                tvChooseTime.setVisibility(View.GONE);
                medicTime.setHour(time.startHour);
                medicTime.setMins(time.startMin);
                updateTime(medicTime);
                // Only hour and minute are replaced, so the date is today and seconds and
                // milliseconds keep their current values: picking 09:30 at 14:05:42.123 gives
                // today 09:30:42.123.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, medicTime.getHour());
                calendar.set(Calendar.MINUTE, medicTime.getMins());
                selectedTime = calendar.getTimeInMillis();
                Logger.e("yes", " selectedTime value " + sdf.format(selectedTime));
            }

            @Override
            public void cancel() {
                // Only reverts to the prompt when no time was chosen before; an earlier choice
                // stays shown.
                if (StringUtil.isEmpty(tvTime.getText().toString())) {
                    tvTime.setVisibility(View.GONE);
                    tvChooseTime.setVisibility(View.VISIBLE);
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popWindow.dismiss();
            }
        });
    }

    private void updateTime(MedicRemindTime time) {
        // Zero-pads each part to two digits: hour 9, minute 5 gives "09:05", the form the
        // substring parsing in chooseMedicTime relies on.
        if (time.getHour() != -1 && time.getMins() != -1) {
            tvTime.setText(new StringBuilder()
                    .append(time.getHour() < 10 ? "0" + time.getHour() : time.getHour())
                    .append(":").append(time.getMins() < 10 ? "0" + time.getMins() : time.getMins())
                    .toString());
        } else {
            tvTime.setText("");
        }
        // Keeps showTime equal to the shown text, empty when either part is -1.
        showTime = tvTime.getText().toString();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the request made with code 1 adds a medicine.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            MedicAddBean mMedicAddBean = (MedicAddBean) data.getSerializableExtra("medic");
            medicAddLists.add(mMedicAddBean);
            // A new adapter is bound on every result, but it reads the same shared list.
            mMyAdapter = new MyAdapter(getActivity(), medicAddLists);
            listView.setAdapter(mMyAdapter);
        }
    }
}
