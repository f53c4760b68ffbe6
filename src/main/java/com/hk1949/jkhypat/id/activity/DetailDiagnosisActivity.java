/*
 * Runs a symptom self-check screen that turns chosen symptoms into a list of likely diseases. The
 * starting symptom id, age, sex and title come from the launching intent. onCreate posts that
 * single id, and firstJsonResponseListener fills both the disease list and the symptom grid from
 * the reply. Confirming sends the ids the grid reports as selected, after which
 * diseaseJsonResponseListener refreshes only the disease list. Tapping a disease opens its detail
 * page in a web viewer, and the consult button opens the doctor chooser.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.SysptomAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DiseaseBean;
import com.hk1949.jkhypat.bean.Symptom;
import com.hk1949.jkhypat.doctor.ChooseDoctorActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 症状自查
 */
public class DetailDiagnosisActivity extends BaseActivity implements View.OnClickListener {

    private DiseaseAdapter diseaseAdapter;
    private SysptomAdapter adapter;
    /**
     * Shared by reference with diseaseAdapter, so the response handlers clear and refill this list
     * and then call notifyDataSetChanged instead of building a new adapter.
     */
    private ArrayList<DiseaseBean> diseaseLists = new ArrayList<>();
    private ArrayList<DiseaseBean> selectedDiseaseLists = new ArrayList<>();
    private ArrayList<Symptom> sysptomLists = new ArrayList<>();
    /**
     * Set by updateResult from the grid adapter's selection and sent on confirm; it stays null
     * until confirm is first tapped.
     */
    private ArrayList<Symptom> selectedBeans;
    /**
     * One request object is reused for every disease query; rqDisease swaps its response listener
     * before each post.
     */
    private JsonRequestProxy rq_disease;
    private TextView tvConsult, tvConfirm, tvSex, tvAge;
    private ListView listView;
    private GridView gridView;

    private int choice;
    private int personAge;
    private String personSex;
    private UserManager mUserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_diagnosis);
        mUserManager = UserManager.getInstance(getActivity());
        initViews();
        initRQs();
        //开始加载数据
        rqDisease(sysptomLists);
        gridView();
        diseaseListView();
        setListeners();
    }
    /**
     * "symptomBean": [
     {
     "symptomName": "白带增多、灰绿色",
     "symptomContent": "滴虫性阴道炎白带的特征，往往有味道。",
     "symptomIdNo": 105
     },
     {
     "symptomName": "阴道发痒尤以外阴为甚",
     "symptomContent": "阴道性质的分泌物刺激阴唇、小阴唇和阴蒂等处会产生疼痛，可出现症候外阴部或大腿有痒感。",
     "symptomIdNo": 222
     }
     ],
     */
    private static int symptomIdNo ;

    /**
     * 页面数据初始化
     */
    private void initViews() {
        setLeftImageButtonListener(finishActivity);

        Intent intent = getIntent();
        // Stored in a static field, so the value is shared by every instance of this activity. A
        // missing extra gives 0; a missing age also gives 0, shown as "0岁".
        symptomIdNo = intent.getIntExtra("symptomIdNo", 0);
        personAge = intent.getIntExtra("personAge", 0);
        personSex = intent.getStringExtra("personSex");
        String title = intent.getStringExtra("name");
        tvConsult = (TextView) findViewById(R.id.tv_consult);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvAge.setText(personAge + "岁");
        tvSex.setText(personSex);
        gridView = (GridView) findViewById(R.id.gv_gridview);
        // The screen keeps its default title when no name extra is passed or the name is empty.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    private void setListeners() {
        tvConsult.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    private void initRQs() {
        rq_disease = new JsonRequestProxy(URL.queryDiseases());
    }

    /**
     * The body is {"symptomIdList": [...]}. An empty list means the first load: only the intent's
     * id is sent, e.g. [105], and firstJsonResponseListener fills the symptoms too. Otherwise
     * every given symptom's id is sent, e.g. [105, 222], and diseaseJsonResponseListener leaves
     * the symptom grid as it is.
     */
    private void rqDisease(final ArrayList<Symptom> datas) {
        showProgressDialog();
        // Called before the listener is replaced and the next post is made on the same proxy.
        rq_disease.cancel();
        JSONObject jo = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            if (datas.isEmpty()) {
                rq_disease.setJsonResponseListener(firstJsonResponseListener);
                arr.put(symptomIdNo);
            } else {
                rq_disease.setJsonResponseListener(diseaseJsonResponseListener);
                for (int i = 0; i < datas.size(); i++) {
                    arr.put(datas.get(i).symptomIdNo);
                }
            }
            jo.put("symptomIdList", arr);
            rq_disease.post(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gridView() {
        adapter = new SysptomAdapter(getActivity(), sysptomLists);
        gridView.setAdapter(adapter);
    }

    private void diseaseListView() {
        listView = (ListView) findViewById(R.id.listview);
        diseaseAdapter = new DiseaseAdapter(getActivity(), diseaseLists);
        listView.setAdapter(diseaseAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_confirm:
                // updateResult must run first so that selectedBeans holds the current grid
                // selection when it is passed to rqDisease.
                updateResult();
                //重新请求数据
                rqDisease(selectedBeans);
                break;
            case R.id.tv_consult:
                Intent intent = new Intent(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void updateResult() {
        selectedBeans = adapter.getSelected();
        for (Symptom bean : selectedBeans) {
            Logger.e("rose", "bean name " + bean.symptomName);
        }
    }

    private JsonRequestProxy.JsonResponseListener diseaseJsonResponseListener = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String response) {

        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), erroMessage);
        }

        @Override
        public void onResponseLocal(String response) {

        }

        @Override
        public void onResult(String response) {
            onResponse(response);
        }

        // Hides the progress dialog, then parses only when JsonUtil.getSuccess returns a non-null
        // object. Each item of data.diseaseBean is mapped to a DiseaseBean with Gson; a
        // JSONException shows the toast "解析错误".
        private void onResponse(String response) {
            hideProgressDialog();
            JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
            if (jo != null) {
                try {
                    diseaseLists.clear();
                    JSONArray bean = jo.getJSONObject("data").getJSONArray("diseaseBean");
                    Gson gson = new Gson();
                    for (int i = 0; i < bean.length(); i++) {
                        JSONObject object = bean.getJSONObject(i);
                        DiseaseBean disease = gson.fromJson(object.toString(), DiseaseBean.class);
                        diseaseLists.add(disease);
                    }
                    diseaseAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Logger.e("JSONException", "JSONException==" + e.getMessage());
                    ToastFactory.showToast(getActivity(), "解析错误");
                    e.printStackTrace();
                }
            }
        }
    };
    private JsonRequestProxy.JsonResponseListener firstJsonResponseListener = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), erroMessage);
        }

        @Override
        public void onResponseLocal(String response) {

        }

        @Override
        public void onResult(String response) {
            onResponse(response);
        }

        // Parses the diseases the same way as the confirm listener, plus the data.symptomBean
        // array. Only symptomIdNo and symptomName are copied into each Symptom; symptomContent is
        // not read. Both lists are cleared first, so this reply replaces the grid's symptoms.
        private void onResponse(String response) {
            hideProgressDialog();
            JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
            if (jo != null) {
                try {
                    diseaseLists.clear();
                    sysptomLists.clear();
                    JSONObject json = jo.getJSONObject("data");
                    JSONArray bean = json.getJSONArray("diseaseBean");
                    Gson gson = new Gson();
                    for (int i = 0; i < bean.length(); i++) {
                        JSONObject object = bean.getJSONObject(i);
                        DiseaseBean disease = gson.fromJson(object.toString(), DiseaseBean.class);
                        diseaseLists.add(disease);
                    }
                    //加载 症状
                    JSONArray sysArr = json.getJSONArray("symptomBean");
                    for (int i = 0; i < sysArr.length(); i++) {
                        JSONObject sysObj = sysArr.getJSONObject(i);
                        // This local shadows the static symptomIdNo, so the starting id keeps its
                        // value.
                        int symptomIdNo = sysObj.getInt("symptomIdNo");
                        String symptomName = sysObj.getString("symptomName");
                        Symptom sysptom = new Symptom();
                        sysptom.symptomIdNo = symptomIdNo;
                        sysptom.symptomName = symptomName;
                        Logger.e("TAG", "症状名称： symptomName== " + symptomName);
                        sysptomLists.add(sysptom);
                    }

                    // Both adapters are notified only after both arrays parse; a JSONException
                    // skips the refresh.
                    diseaseAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Logger.e("JSONException", "JSONException==" + e.getMessage());
                    ToastFactory.showToast(getActivity(), "解析错误");
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 疾病列表适配器
     */
    public class DiseaseAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public Context context;
        /**
         * Replaced in the constructor by the activity's own list, so this adapter reads the same
         * list the response handlers refill.
         */
        public ArrayList<DiseaseBean> diseaseLists = new ArrayList<>();


        public DiseaseAdapter(Context context, ArrayList<DiseaseBean> diseaseLists) {
            this.context = context;
            this.diseaseLists = diseaseLists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return diseaseLists.size();
        }

        @Override
        public DiseaseBean getItem(int position) {
            return diseaseLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sysptom_disease_listview, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DiseaseBean bean = getItem(position);
            // Rebound on every call so a recycled row opens the disease now at this position. The
            // web viewer receives the disease collection type, the disease id and its detail URL.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //采用web方式
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Disease));
                    intent.putExtra("id", bean.getDiseaseIdNo());
                    intent.putExtra("URL", URL.getDiseaseDetailURL(bean.getDiseaseIdNo()));
                    startActivity(intent);
                }
            });
            // The weight is turned into a whole percentage by truncation: 0.857 becomes 85 and is
            // shown as "85%可能性".
            Double w = bean.getWeight();
            int weight = (int) (w * 100);
            holder.tvName.setText(bean.getDiseaseName());
            holder.tvValue.setText(weight + "%可能性");

            return convertView;
        }

        /**
         * Holds the name and likelihood views so their lookups happen once per inflated row.
         */
        public class ViewHolder {
            public TextView tvName;
            public TextView tvValue;

            public void initView(View v) {
                tvName = (TextView) v.findViewById(R.id.tv_name);
                tvValue = (TextView) v.findViewById(R.id.tv_value);
            }
        }
    }

}
