/*
 * Screen for creating a new medicine reminder or editing an existing one: the user builds a list
 * of drugs and up to three daily reminder times, then posts them to the server. onCreate chooses
 * the mode from the "medicineRemindBean" intent extra (fromWay 1 edits, 2 adds), fills the screen
 * from that bean when editing, and creates the two request proxies. Drugs come back from
 * MedicineDictionaryActivity through onActivityResult into medicAddLists, which DrugsAdapter reads
 * directly. Times come from a picker popup into tvEatTime as text joined by "、". save turns that
 * state into JSON for the add or edit request, and a successful reply finishes the screen with
 * RESULT_OK.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.jkhypat.home.medicine.data.net.MedicineURL;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.jkhypat.widget.NoScrollListView;
import com.hk1949.jkhypat.widget.RemindTimesPickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicineRemindActivity extends NewBaseActivity
{
    private static final int CHOOSE_DRUG = 1;

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.lv_listView)
    NoScrollListView lvListView;
    @BindView(R.id.tv_addMedic)
    TextView tvAddMedic;
    @BindView(R.id.layout_AddMedic)
    LinearLayout layoutAddMedic;
    @BindView(R.id.tv_eat_time)
    TextView tvEatTime;
    @BindView(R.id.tv_edit_time)
    TextView tvEditTime;
    @BindView(R.id.tv_chooseMedTime)
    TextView tvChooseMedTime;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.layout_add_time)
    RelativeLayout layoutAddTime;
    @BindView(R.id.lay_times)
    LinearLayout layTimes;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    @BindView(R.id.btn_save)
    Button btnSave;
    private DrugsAdapter mMyAdapter;
    /**
     * Shared by save, onActivityResult and DrugsAdapter, which reads this field rather than the
     * list passed to its constructor; initView replaces it with the bean's list.
     */
    private List<MedicineRemindBean.MonitorDrugUseBeansBean> medicAddLists = new ArrayList<>();
    private JsonRequestProxy rq_add;
    private JsonRequestProxy rq_edit;
    /**
     * Set to 1 when editing an existing reminder and 2 when adding; save uses it to pick the edit
     * or add request.
     */
    private int fromWay;
    private MedicineRemindBean medicineRemindBean;
    private DatePickerPopWindow2.DatePickBean dateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine_remind);
        // Binding must come before initView, which writes to the bound views.
        ButterKnife.bind(this);
        medicineRemindBean = (MedicineRemindBean) getIntent().getSerializableExtra("medicineRemindBean");
        // Only edit mode calls initView, because it reads medicineRemindBean, which is null when
        // adding; in add mode the list view has no adapter until the first drug is picked.
        if (medicineRemindBean != null) {
            fromWay = 1;
            initView();
        } else {
            fromWay = 2;
        }
        initValue();
        initEvent();
        // The request proxies are created last; save, which uses them, runs only from later
        // clicks.
        initRequest();
    }

    @Override
    protected void initView() {
        // A stored remindTime such as "08:00|12:00" is shown as "08:00、12:00", and the add-time
        // row is swapped for the times row.
        if (!StringUtil.isEmpty(medicineRemindBean.getRemindTime())) {
            layTimes.setVisibility(View.VISIBLE);
            layoutAddTime.setVisibility(View.GONE);
            String eatTime = medicineRemindBean.getRemindTime();
            tvEatTime.setText(eatTime.replace("|", "、"));
        }
        medicAddLists = medicineRemindBean.getMonitorDrugUseBeans();
        mMyAdapter = new DrugsAdapter(getActivity(), medicAddLists);
        lvListView.setAdapter(mMyAdapter);
    }

    @Override
    protected void initValue() {
        // The title's right action saves, just as the save button does.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                save();
            }
        });
    }

    private void save() {
        // At least one drug and a reminder time are required; otherwise a toast asks the user to
        // complete the form and nothing is sent.
        if (medicAddLists.size() == 0 || StringUtil.isNull(tvEatTime.getText().toString())) {
            Toast.makeText(this, "请将信息填写完整！", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();
        for (MedicineRemindBean.MonitorDrugUseBeansBean medicAddList : medicAddLists)
        {
            JSONObject jsonBean = new JSONObject();
            // A drug whose fields fail to serialize is left out of the array, and the rest are
            // still sent.
            try {
                jsonBean.put("drugIdNo", medicAddList.getDrugIdNo());
                jsonBean.put("drugName", medicAddList.getDrugName());
                jsonBean.put("drugUseAmount", medicAddList.getDrugUseAmount());
                jsonBean.put("drugUseUnit", medicAddList.getDrugUseUnit());
                array.put(jsonBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            params.put("monitorDrugUseBeans", array);
            // Turns the displayed separator back into "|", the inverse of initView, so
            // "08:00、12:00" is sent as "08:00|12:00".
            params.put("remindTime", tvEatTime.getText().toString().replace("、", "|"));
            // The dialog is hidden only in the response callbacks of the request posted below.
            showProgressDialog("请稍等");
            if (fromWay == 1) {
                // Editing also sends the adviceIdNo of the original reminder.
                params.put("adviceIdNo", medicineRemindBean.getAdviceIdNo());
                rq_edit.post(params);
            } else if (fromWay == 2) {
                rq_add.post(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both proxies exist once onCreate has run, whichever mode was used.
        rq_add.cancel();
        rq_edit.cancel();
    }

    @Override
    protected void initRequest() {
        // Each proxy gets a URL built once here with the user's token; the two listeners are
        // identical apart from the request they answer.
        rq_add = new JsonRequestProxy(MedicineURL.getAddRemindURL(mUserManager.getToken(getActivity())));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // When JsonUtil.getSuccess returns null, or result is not "success", the activity
                // stays open with only the dialog hidden, so the user can retry.
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        String result = json.getString("result");
                        if ("success".equals(result)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String erroMessage) {
                // A failure leaves the form as it is and only reports a poor connection.
                Toast.makeText(AddMedicineRemindActivity.this, "网络状况较差，稍后再试", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {

            }
        });

        rq_edit = new JsonRequestProxy(MedicineURL.getEditRemindURL(mUserManager.getToken(getActivity())));
        rq_edit.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        String result = json.getString("result");
                        if ("success".equals(result)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String erroMessage) {
                Toast.makeText(AddMedicineRemindActivity.this, "网络状况较差，稍后再试", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {

            }
        });

    }

    @OnClick({R.id.layout_AddMedic, R.id.tv_edit_time, R.id.layout_add_time, R.id.btn_save})
    public void onViewClicked(View view)
    {
        // The ids match the four views bound with click listeners.
        switch (view.getId()) {
            case R.id.layout_AddMedic:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MedicineDictionaryActivity.class);
                startActivityForResult(intent, CHOOSE_DRUG);
                break;
            case R.id.tv_edit_time:
                // Index 1 re-picks times that are already shown; index 2 is the first pick and
                // also reveals the times row.
                chooseRemindTimes(1);
                break;
            case R.id.layout_add_time:
                chooseRemindTimes(2);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CHOOSE_DRUG && resultCode == RESULT_OK)
        {
            // The dictionary screen returns the chosen drug in the "medic" extra. It is appended
            // and a fresh adapter is set, which also covers add mode, where no adapter existed
            // yet.
            MedicineRemindBean.MonitorDrugUseBeansBean medic = (MedicineRemindBean.MonitorDrugUseBeansBean) data.getSerializableExtra("medic");
            medicAddLists.add(medic);
            Logger.e("onActivityResult", " medicAddLists size value "+medicAddLists.size());
            mMyAdapter = new DrugsAdapter(getActivity(), medicAddLists);
            lvListView.setAdapter(mMyAdapter);
        }
    }

    private void chooseRemindTimes(final int index) {
        // The picker works in milliseconds: minValue is -7,800,000 (minus 130 minutes) and
        // maxValue is 50,400,000 (14 hours).
        final int minValue = -130 * 60 * 1000;
        final int maxValue = 14 * 60 * 60 * 1000;
        final RemindTimesPickerPopWindow mPopWindow = new RemindTimesPickerPopWindow(getActivity(), minValue, minValue, maxValue);
        // Dims the activity window to half opacity while the popup is open; dismiss, yes and
        // cancel all restore it to full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new RemindTimesPickerPopWindow.Callback() {
            @Override
            public void yes() {
                // Each picker index is a ten-minute step; index 0 means no time chosen
                int[] times = mPopWindow.getTimeItemArray();
                // Example: times[0] = 3 gives a = -7,800,000 + 3 × 600,000 = -6,000,000 ms, which
                // DateUtil then formats as HH:mm.
                int a = minValue + times[0] * 10 * 60 * 1000;
                int b = minValue + times[1] * 10 * 60 * 1000;
                int c = minValue + times[2] * 10 * 60 * 1000;
                String time1 = DateUtil.getFormatDate(a, "HH:mm");
                String time2 = DateUtil.getFormatDate(b, "HH:mm");
                String time3 = DateUtil.getFormatDate(c, "HH:mm");
                String timesStr;
                // A first time is required, a third time needs a second, and chosen indices must
                // not decrease; equal indices pass because the checks use >. Each failure returns
                // with the popup still open and dimmed. For example, {3, 0, 5} asks for the second
                // time and {5, 3, 0} asks for the correct order.
                if (times[0] == 0) {
                    Toast.makeText(AddMedicineRemindActivity.this, "请选择第1次提醒时间", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (times[1] == 0) {
                        if (times[2] != 0) {
                            Toast.makeText(AddMedicineRemindActivity.this, "请选择第2次提醒时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        timesStr = time1;
                    } else {
                        if (times[2] == 0) {
                            if (times[0] > times[1]) {
                                Toast.makeText(AddMedicineRemindActivity.this, "请按照正确的时间顺序选择提醒时间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            timesStr = time1 + "、" + time2;
                        } else {
                            if (times[0] > times[1] || times[1] > times[2]) {
                                Toast.makeText(AddMedicineRemindActivity.this, "请按照正确的时间顺序选择提醒时间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            timesStr = time1 + "、" + time2 + "、" + time3;
                        }
                    }
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                // The text is joined with "、", which save converts back to "|".
                tvEatTime.setText(timesStr);
                // Index 2 came from the add-time row, which is hidden now that times exist.
                if (index == 2) {
                    layoutAddTime.setVisibility(View.GONE);
                    layTimes.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Rows come from the outer medicAddLists field, not the constructor argument, so the list the
     * activity currently holds is the one shown.
     */
    private class DrugsAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Context context;

        public DrugsAdapter(Context context, List<MedicineRemindBean.MonitorDrugUseBeansBean> medicAddLists)
        {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return medicAddLists.size();
        }

        @Override
        public MedicineRemindBean.MonitorDrugUseBeansBean getItem(int position) {
            return medicAddLists.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder mViewHolder;
            if (convertView == null)
            {
                // Inflated without a parent. Each new row keeps its ViewHolder in the tag, so
                // recycled rows skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.item_drug_name, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            final MedicineRemindBean.MonitorDrugUseBeansBean addBean = getItem(position);
            mViewHolder.tvDrugInfo.setText(addBean.getDrugName() + "(" + addBean.getDrugUseAmount() + addBean.getDrugUseUnit() + ")");
            // The listener is set again on every bind, so a recycled row deletes the drug now at
            // its position.
            mViewHolder.tvDeleteDrug.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // List.remove(Object) drops the first element equal to addBean, and the
                    // current adapter then redraws from the shortened list.
                    medicAddLists.remove(addBean);
                    mMyAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder
        {
            private TextView tvDrugInfo, tvDeleteDrug;

            private void initView(View v)
            {
                tvDrugInfo = (TextView) v.findViewById(R.id.tv_drug_info);
                tvDeleteDrug = (TextView) v.findViewById(R.id.tv_delete_drug);
            }
        }
    }
}
