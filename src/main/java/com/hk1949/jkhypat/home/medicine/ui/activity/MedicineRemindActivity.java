/*
 * Shows the user's medicine reminders in a swipe list, or an empty-state panel when there are
 * none. onCreate binds the views, wires the back action and a long-press delete dialog, builds the
 * list request and sends it. A list response replaces medicineRemindList and rebuilds the adapter.
 * A successful delete removes the row locally instead of refetching. Add and edit both open
 * AddMedicineRemindActivity for a result, and a RESULT_OK return refetches the list and passes
 * RESULT_OK on to this screen's caller.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.BaseListAdapter;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.jkhypat.home.medicine.data.net.MedicineURL;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.WRDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

public class MedicineRemindActivity extends NewBaseActivity {
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.lay_no_remind)
    LinearLayout layNoRemind;
    @BindView(R.id.lv_medicine_remind)
    SwipeMenuListView lvMedicineRemind;
    @BindView(R.id.btn_add_remind)
    Button btnAddRemind;
    @BindView(R.id.lay_medicine_remind)
    LinearLayout layMedicineRemind;
    @BindView(R.id.tv_no_add)
    TextView tvNoAdd;

    /**
     * The add and edit paths share one request code, so onActivityResult handles both the same
     * way.
     */
    private static final int ADD_OR_EDIT_MEDICINE_REMIND = 100;

    private ListAdapter responseAdapter;

    /**
     * Assigned only by a successful list response with a non-empty data string, and null before
     * that. Delete reads it by list position, so rows must come from this list.
     */
    private List<MedicineRemindBean> medicineRemindList;

    /**
     * rq_remind is built once and reused by every sendRQ. rq_delete is rebuilt for each delete
     * because its URL carries the reminder id.
     */
    JsonRequestProxy rq_remind;
    JsonRequestProxy rq_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_remind);
        // Must run before the init methods, which use the bound fields.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        // initRequest has to run before sendRQ, which calls rq_remind.get().
        initRequest();
        sendRQ();
    }

    @Override
    protected void initView() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {

        // Returning true consumes the long press.
        lvMedicineRemind.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final WRDialog dialog = DialogFactory.showWRDialog(getActivity(), "删除提醒", "是否删除该条用药提醒");
                dialog.setChoiceOneButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setChoiceTwoListener("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is pressed. The reminder id is read
                        // only when the delete button is tapped.
                        deleteRemind(medicineRemindList.get(position).getAdviceIdNo(), position);
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
    }

    /**
     * 删除用药提醒
     *
     * @param label 用药提醒序号
     */
    private void deleteRemind(long label, final int position) {
        // The reminder id and the user's token go into the URL, and the request is sent as a GET.
        rq_delete = new JsonRequestProxy(MedicineURL.getDeleteRemindURL(label, mUserManager.getToken(getActivity())));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                // Only a "success" result changes the list. Any other result just hides the
                // progress dialog.
                if ("success".equals(mDataParser.getValue(response, "result", String.class))) {
                    Toast.makeText(MedicineRemindActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // Removes the row locally. For example, deleting position 1 of 3 leaves 2
                    // items and the adapter is rebuilt from them.
                    if (medicineRemindList.size() > 0) {
                        medicineRemindList.remove(position);
                    }
                    // When the last item is removed, the empty panel is shown and the hidden list
                    // keeps its old adapter.
                    if (medicineRemindList.size() > 0) {
                        layNoRemind.setVisibility(View.GONE);
                        layMedicineRemind.setVisibility(View.VISIBLE);
                        initList(medicineRemindList);
                    } else {
                        layNoRemind.setVisibility(View.VISIBLE);
                        layMedicineRemind.setVisibility(View.GONE);
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
                hideProgressDialog();
            }
        });
        rq_delete.get();
        // The progress dialog is hidden again in onResult or onResponseError.
        showProgressDialog("请稍等");
    }

    @Override
    protected void initRequest() {
        rq_remind = new JsonRequestProxy(MedicineURL.getMedicineRemindURL(mUserManager.getToken(getActivity())));
        rq_remind.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                // A non-empty array shows the list panel. An empty array or empty data shows the
                // empty panel. A non-success result leaves both panels unchanged.
                if ("success".equals(mDataParser.getValue(response, "result", String.class))) {
                    String arrStr = mDataParser.getValue(response, "data", String.class);
                    if (!StringUtil.isEmpty(arrStr)) {
                        medicineRemindList = mDataParser.parseList(arrStr, MedicineRemindBean.class);
                        if (medicineRemindList.size() > 0) {
                            layNoRemind.setVisibility(View.GONE);
                            layMedicineRemind.setVisibility(View.VISIBLE);
                            initList(medicineRemindList);
                        } else {
                            layNoRemind.setVisibility(View.VISIBLE);
                            layMedicineRemind.setVisibility(View.GONE);
                        }
                    } else {
                        layNoRemind.setVisibility(View.VISIBLE);
                        layMedicineRemind.setVisibility(View.GONE);
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
                hideProgressDialog();
            }
        });
    }

    /**
     * A new adapter is built on every call instead of notifying the old one. The parameter shadows
     * the field, so getView reads the list passed in, which after a delete is the same list object
     * as the field.
     */
    private void initList(final List<MedicineRemindBean> medicineRemindList) {
        responseAdapter = new BaseListAdapter<MedicineRemindBean>(getActivity(), medicineRemindList) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                // Rows are recycled. A holder is made once per inflated row and kept in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_medicine_remind, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final MedicineRemindBean medicineRemindBean = medicineRemindList.get(position);

                holder.tv_remind_1.setText(medicineRemindBean.getMorningTime());
                // The afternoon and night views are hidden first so a recycled row never shows a
                // previous item's times. Each is shown again only when its time is non-empty,
                // while the morning time is always set.
                holder.tv_remind_2.setVisibility(View.GONE);
                holder.tv_remind_3.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(medicineRemindBean.getAfternoonTime())) {
                    holder.tv_remind_2.setText(medicineRemindBean.getAfternoonTime());
                    holder.tv_remind_2.setVisibility(View.VISIBLE);
                }
                if (!StringUtil.isEmpty(medicineRemindBean.getNightTime())) {
                    holder.tv_remind_3.setText(medicineRemindBean.getNightTime());
                    holder.tv_remind_3.setVisibility(View.VISIBLE);
                }

                // Each drug is appended as name(amount+unit) followed by "、". For example, drugs A
                // at 5 mg and B at 10 mg give "A(5mg)、B(10mg)、" before trimming.
                String drugs = "";
                for (int i = 0; i < medicineRemindBean.getMonitorDrugUseBeans().size(); i++) {
                    MedicineRemindBean.MonitorDrugUseBeansBean monitorDrugUseBeansBean = medicineRemindBean.getMonitorDrugUseBeans().get(i);
                    drugs += (monitorDrugUseBeansBean.getDrugName() + "(" + monitorDrugUseBeansBean.getDrugUseAmount() + monitorDrugUseBeansBean.getDrugUseUnit() + ")、");
                }

                // Drops the one trailing separator. With no drugs, the empty string is kept as it
                // is.
                holder.tv_drugs.setText(drugs.isEmpty() ? drugs : drugs.substring(0, drugs.length() - 1));

                // Edit sends the reminder serialized under "medicineRemindBean", using the same
                // request code as add.
                holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AddMedicineRemindActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("medicineRemindBean", medicineRemindBean);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ADD_OR_EDIT_MEDICINE_REMIND);
                    }
                });

                return convertView;
            }
        };
        lvMedicineRemind.setAdapter(responseAdapter);
    }

    private void sendRQ() {
        showProgressDialog("请稍等");
        rq_remind.get();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a refetch. setResult marks this screen as changed for whoever
        // started it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_OR_EDIT_MEDICINE_REMIND:
                    setResult(RESULT_OK);
                    sendRQ();
                    break;
            }
        }
    }

    /**
     * Both the add button and the empty-state text open the add screen with no extras, unlike the
     * edit path, which carries a reminder. The clicked view is not consulted.
     */
    @OnClick({R.id.btn_add_remind, R.id.tv_no_add})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AddMedicineRemindActivity.class);
        startActivityForResult(intent, ADD_OR_EDIT_MEDICINE_REMIND);
    }

    /**
     * Caches the row's view lookups so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    private class ViewHolder {
        private TextView tv_remind_1, tv_remind_2, tv_remind_3, tv_remind_4, tv_edit, tv_drugs;

        public ViewHolder(View rootView) {
            this.tv_remind_1 = (TextView) rootView.findViewById(R.id.tv_remind_1);
            this.tv_remind_2 = (TextView) rootView.findViewById(R.id.tv_remind_2);
            this.tv_remind_3 = (TextView) rootView.findViewById(R.id.tv_remind_3);
            this.tv_remind_4 = (TextView) rootView.findViewById(R.id.tv_remind_4);
            this.tv_edit = (TextView) rootView.findViewById(R.id.tv_edit);
            this.tv_drugs = (TextView) rootView.findViewById(R.id.tv_drugs);
        }
    }
}
