/*
 * Screen for recording one intake of drugs: the user adds one or more drugs picked in
 * MedicineDictionaryActivity, chooses an intake time, optionally marks adverse reactions, and
 * saves. Adverse-reaction labels either come in the launching intent or are fetched from a
 * dictionary request, and are shown in a toggle grid whose last cell is always "其他" with a
 * free-text box. Saving checks the drug list and time, builds a JSON body from the shared lists
 * and maps, and posts it; a successful reply sets RESULT_OK and closes the screen. onCreate must
 * run initRequest before rqUntowardEffect, since that is where both request proxies are created.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.jkhypat.home.medicine.data.model.UntowardEffectBean;
import com.hk1949.jkhypat.home.medicine.data.net.MedicineURL;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.DatePickerPopWindow3;
import com.hk1949.jkhypat.widget.NoScrollGridView;
import com.hk1949.jkhypat.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增服药记录
 */

public class MedicineAddActivity extends NewBaseActivity {

    /**
     * Request code matched in onActivityResult to accept only the drug picker's reply.
     */
    private static final int CHOOSE_DRUG = 1;
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.lv_listView)
    NoScrollListView lvListView;
    @BindView(R.id.layout_AddMedic)
    LinearLayout layoutAddMedic;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    @BindView(R.id.tv_eat_date)
    TextView tvEatDate;
    @BindView(R.id.lay_eat_date)
    RelativeLayout layEatDate;
    @BindView(R.id.gv_choose)
    NoScrollGridView gvChoose;
    @BindView(R.id.et_inport)
    EditText etInport;
    @BindView(R.id.btn_save)
    Button btnSave;
    private int personId;

    private SimpleAdapter adapter;
    /**
     * Backing rows for the reaction grid, one map per cell under the key "text"; showUE appends
     * "其他" last, so the final index is the free-text option.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Selected reactions keyed by grid position; a present key means that cell is highlighted.
     */
    private Map<Integer, String> chooseUe =new HashMap<>();

    private JsonRequestProxy rq_add;
    private DrugsAdapter mMyAdapter;
    private JsonRequestProxy rq_untowardEffect;
    List<String> untowardEffectLists;//传过来的不良反应数据


    /**
     * Drugs added so far; save sends them and DrugsAdapter reads this list directly for its rows
     * and deletions.
     */
    private List<MedicineRemindBean.MonitorDrugUseBeansBean> medicAddLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_add);
        ButterKnife.bind(this);
        // A non-null list means the caller already has the reaction labels, so no dictionary
        // request is needed.
        this.untowardEffectLists=getIntent().getStringArrayListExtra("untowardEffect");//获取不良反应数据
        // -1 marks "no person given"; save then falls back to the logged-in user's id.
        this.personId=getIntent().getIntExtra("key_person_id",-1);
        initView();
        initValue();
        initEvent();
        initRequest();


        if(untowardEffectLists!=null)//用户填写用药记录传过来的不良反应数据
        {
            showUE();
        }else {
            // Must be a fresh list before the request, because its success handler appends labels
            // into it.
            untowardEffectLists = new ArrayList<>();//初始化
            rqUntowardEffect();//用户直接填写
        }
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
                // The title's right action goes through the same validation and post as the save
                // button.
                save();
            }
        });
    }

    private void save(){
        // An empty drug list is rejected before any JSON is built.
        if(medicAddLists.size()==0){
            Toast.makeText(MedicineAddActivity.this,"请至少添加一种药品！",Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects both an empty label and the placeholder text, since either means no time was
        // picked.
        if("请选择".equals(tvEatDate.getText().toString())||StringUtil.isEmpty(tvEatDate.getText().toString())){
            Toast.makeText(MedicineAddActivity.this,"请选择服药时间！",Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();

        for(MedicineRemindBean.MonitorDrugUseBeansBean bean:medicAddLists){
            JSONObject personBean = new JSONObject();
            try {
                personBean.put("drugIdNo",bean.getDrugIdNo());
                personBean.put("drugName",bean.getDrugName());
                personBean.put("drugUseAmount",bean.getDrugUseAmount());//服药数量
                personBean.put("drugUseUnit",bean.getDrugUseUnit());
                array.put(personBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            params.put("monitorDrugUseBeans",array);
            // The displayed "yyyy-MM-dd HH:mm" text is converted back to milliseconds, so the
            // format must match what chooseDate writes into tvEatDate.
            params.put("factExcuteTime", DateUtil.getTimeInMills(tvEatDate.getText().toString(),"yyyy-MM-dd HH:mm"));//服药时间

            if(chooseUe.size()>0) {
                String strUe= "";//不良反应 00|33|
                // Walks positions in grid order so the joined string follows display order, not
                // selection order.
                for (int i = 0; i <dataList.size() ; i++) {
                    if(chooseUe.get(i)!=null){

                        // The last cell is "其他", so its value is the typed text, and an empty box
                        // aborts the save before the post.
                        if(i==dataList.size()-1){
                            if(StringUtil.isEmpty(etInport.getText().toString())){
                                Toast.makeText(MedicineAddActivity.this,"请填写其他不良反应！",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            strUe=strUe+etInport.getText().toString()+"|";
                        }else {
                            strUe = strUe + chooseUe.get(i) + "|";
                        }
                    }
                }

                // Drops the trailing separator; at least one selected cell always adds a "|", so
                // the string is never empty here. Example: cells 0 and 2 chosen with labels A and
                // C give "A|C|", sent as "A|C".
                strUe=strUe.substring(0,strUe.length()-1);

                params.put("adverseReaction", strUe);
            }

            params.put("personIdNo",this.personId==-1?mUserManager.getPersonId():this.personId);

            // The dialog is hidden in both response callbacks of rq_add.
            showProgressDialog("请稍等");
            rq_add.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //显示不良反应
    private void showUE(){
        // Each label becomes one grid cell in received order.
        for (int i = 0; i < untowardEffectLists.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("text", untowardEffectLists.get(i));
            dataList.add(map);
        }
        String[] from = new String[]{"text"};
        int[] to = new int[]{R.id.tv_ue_name};
        Map<String, String> map=new HashMap<String, String>();
        map.put("text", "其他");
        dataList.add(map);
        // Maps the "text" value of each row into the tv_ue_name view of item_gv_text.
        adapter = new SimpleAdapter(getActivity(), dataList,R.layout.item_gv_text, from, to);
        gvChoose.setAdapter(adapter);
        gvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the item root is a LinearLayout whose first child is the label.
                TextView textView= (TextView) ((LinearLayout)view).getChildAt(0);
                // Tapping toggles the cell: a present key is removed and the cell restyled as
                // unselected; otherwise the cell is highlighted and its label stored.
                if(chooseUe.get(position)!=null){
                    chooseUe.remove(position);
                    view.setBackground(null);
                    textView.setTextColor(getResources().getColor(R.color.black_text));//black
                }else{
                    view.setBackgroundResource(R.drawable.bg_blue_4);
                    textView.setTextColor(getResources().getColor(R.color.white));//white
                    chooseUe.put(position,dataList.get(position).get("text"));
                }
                // Tapping the last cell also toggles the free-text box; hiding it clears the text
                // so stale input is not sent later.
                if(dataList.size()==position+1){
                    if(etInport.getVisibility()==View.GONE) {
                        etInport.setVisibility(View.VISIBLE);
                    }else{
                        etInport.setVisibility(View.GONE);
                        etInport.setText(null);
                    }
                }
            }
        });

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {
        this.rq_add = new JsonRequestProxy(MedicineURL.getAddRecordURL(mUserManager.getToken(getActivity())));
        this.rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // JsonUtil.getSuccess returns null when the reply is not usable, in which case
                // only the progress dialog is closed.
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if(json!=null){
                    try {
                        String result = json.getString("result");
                        if("success".equals(result)){
                            Toast.makeText(MedicineAddActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                            // Lets the launching screen see a record was added.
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
                Toast.makeText(MedicineAddActivity.this,"添加失败，请重试",Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {

            }
        });

        //不良反应请求接口
        this.rq_untowardEffect = new JsonRequestProxy(MedicineURL.getUntowardEffectURL());
        this.rq_untowardEffect.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                // Only onResult handles this request's reply; the other success callback is left
                // empty.
                String result = mDataParser.getValue(response, "result", String.class);
                if("success".equals(result)){
                    String arrStr = mDataParser.getValue(response, "data", String.class);

                    // The reaction list sits under the dictionary key requested in
                    // rqUntowardEffect, inside the "data" object.
                    String untowardEffectStr = mDataParser.getValue(arrStr, "monitor_adverse_reaction_dict", String.class);
                    if(!StringUtil.isEmpty(arrStr)) {
                        List<UntowardEffectBean> untowardEffectList = mDataParser.parseList(untowardEffectStr, UntowardEffectBean.class);
                        if (untowardEffectList != null) {
                            for (UntowardEffectBean untowardEffectBean : untowardEffectList) {
                                untowardEffectLists.add(untowardEffectBean.getLabel());
                            }
                        }
                    }
                    // Built even if no labels were parsed, so the grid still offers "其他".
                    showUE();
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
                ToastFactory.showToast(getActivity(), erroMessage, "请求失败!");
            }
        });
    }

    private void rqUntowardEffect() {
        // The body is a JSON array naming the dictionary to fetch, matching the key read back in
        // onResult.
        JSONArray array = new JSONArray();
        array.put("monitor_adverse_reaction_dict");
        this.rq_untowardEffect.post(array.toString());
    }

    @OnClick({R.id.layout_AddMedic, R.id.lay_eat_date, R.id.btn_save})
    public void onViewClicked(View view) {
        // One handler serves the three clickable views bound in the view binder; the id selects
        // the action.
        switch (view.getId()) {
            case R.id.layout_AddMedic://添加
                Intent intent = new Intent();
                intent.setClass(getActivity(), MedicineDictionaryActivity.class);
                startActivityForResult(intent, CHOOSE_DRUG);
                break;
            case R.id.lay_eat_date://服药时间
                chooseDate();
                break;
            case R.id.btn_save://保存
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_DRUG && resultCode == RESULT_OK) {
            // The picker returns the chosen drug as a serializable extra under "medic".
            MedicineRemindBean.MonitorDrugUseBeansBean medic = (MedicineRemindBean.MonitorDrugUseBeansBean) data.getSerializableExtra("medic");
            medicAddLists.add(medic);
            Logger.e("onActivityResult", " medicAddLists size value " + medicAddLists.size());
            // A new adapter is set on each addition; it reads medicAddLists itself, and mMyAdapter
            // must hold it because the delete handler refreshes through that field.
            mMyAdapter = new DrugsAdapter(getActivity(), medicAddLists);
            lvListView.setAdapter(mMyAdapter);
        }
    }
    private class DrugsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        /**
         * The list argument is not stored; rows always come from the activity's medicAddLists.
         */
        public DrugsAdapter(Context context, List<MedicineRemindBean.MonitorDrugUseBeansBean> medicAddLists) {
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;
            // Reuses a recycled row and its cached holder when one is given, inflating only for
            // new rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_drug_name, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final MedicineRemindBean.MonitorDrugUseBeansBean addBean = getItem(position);
            // Row text is the drug name followed by amount and unit in parentheses, for example
            // name(2片).
            mViewHolder.tvDrugInfo.setText(addBean.getDrugName()+ "(" + addBean.getDrugUseAmount() + addBean.getDrugUseUnit() +")");
            // The listener is rebound on every call so a recycled row deletes its current drug,
            // not the one it showed before.
            mViewHolder.tvDeleteDrug.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal is by object, so it deletes this row's bean even if positions
                        // have shifted.
                        medicAddLists.remove(addBean);
                        mMyAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvDrugInfo,tvDeleteDrug;

            private void initView(View v) {
                tvDrugInfo = (TextView) v.findViewById(R.id.tv_drug_info);
                tvDeleteDrug = (TextView) v.findViewById(R.id.tv_delete_drug);
            }
        }
    }

    /**
     * 选择服药时间
     */
    private void chooseDate(){

        // Builds the current time as a 12-digit string, four-digit year then two-digit month, day,
        // hour and minute, to seed the picker.
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        cal.setTime(new Date(currentTime));
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added; a month of 3 then becomes "03" below.
        int month = cal.get(2) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        String sMonth ;
        if(month < 10) {
            sMonth = "0" + month;

        } else {
            sMonth = month+"";
        }

        String sDay ;
        if(day < 10) {
            sDay = "0" + day;
        } else {
            sDay = day+"";
        }

        String sHour ;
        if(hour < 10) {
            sHour = "0" + hour;

        } else {
            sHour = hour+"";
        }

        String sMin ;
        if(minute < 10) {
            sMin = "0" + minute;
        } else {
            sMin = minute+"";
        }

        String selectDate = year + sMonth + sDay +sHour +sMin;
        Logger.e("selectDate " + selectDate);
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), selectDate);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the screen behind the popup; every exit path below restores full opacity.
        lp.alpha = 0.5F;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.layout_root),
                Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;
                getWindow().setAttributes(lp);
            }
        });

        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {
            @Override
            public void yes() {

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;
                getWindow().setAttributes(lp);
                DatePickerPopWindow3.DatePickBean bean = mPopWindow.getCurrentTime();
                long time = bean.getTime().getTime();
                // A future time is refused and the popup stays open so the user can pick again.
                if (time > System.currentTimeMillis()) {

                    Toast.makeText(MedicineAddActivity.this,"请选择正确的测量时间", Toast.LENGTH_SHORT).show();
                } else {
                    mPopWindow.dismiss();
                    // Written in the same pattern save parses, so the two must change together.
                    String chooseTime = DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm");
                    tvEatDate.setText(chooseTime);
                }
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both the save request and the dictionary request are cancelled here.
        super.onDestroy();
        this.rq_add.cancel();
        this.rq_untowardEffect.cancel();
    }
}
