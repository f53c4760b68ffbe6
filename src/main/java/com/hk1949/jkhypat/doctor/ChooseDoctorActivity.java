/*
 * Shows a paged, searchable list of doctors with three filter rows (hospital, department, sort
 * order), each of which opens a popup list of choices. onCreate reads starting filters from the
 * intent, binds views, builds the list adapter and the four reusable request proxies, then loads
 * page 1 through rqDoctors. Each popup fetches its options on first open, caches them in a
 * LinkedList with a synthetic all or default entry at the head, and on selection resets pageNo to
 * 1 and queries again. The doctor query response fills doctorLists, which MyAdapter shares by
 * reference, and advances pageNo while pages remain; tapping a doctor opens its details or, when
 * launched with a visitIdNo, confirms and starts an authorization screen whose OK result closes
 * this activity.
 */
package com.hk1949.jkhypat.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DictionaryBean;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.disease.ui.activity.GrantAuthoActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.PopupWindowFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.data.net.HospitalUrl;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.LoadMoreListView;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.request.JsonRequestProxy.JsonResponseListener;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *医生列表
 *
 */
public class ChooseDoctorActivity extends BaseActivity implements OnClickListener {

    /**
     * Same list object as MyAdapter's; the query response clears it when page 1 arrives and
     * appends to it for later pages.
     */
    private ArrayList<DoctorBean> doctorLists = new ArrayList<DoctorBean>();

    /**
     * Next page to request. Every filter, search or refresh change resets it to 1, and the query
     * response increments it only while it is below the computed page count.
     */
    private int pageNo = 1;
    /**
     * Page size sent with each query and used to compute the page count: 45 records give ceil(45 /
     * 20) = 3 pages.
     */
    private int pageCount = 20;

    private ArrayList<DoctorBean.DoctorServices> serviceLists;

    @BindView(R.id.ptrlv_doctor_list)
    LoadMoreListView pullListView;

    @BindView(R.id.filter_edit)
    ClearEditText filterEdit;

    private JsonRequestProxy rqDep;

    private JsonRequestProxy rq_hospital;

    private MyAdapter adapter;

    private SwipeRefreshLayout pullDownRefresh;

    /**
     * totalRecord from the latest query response; the load controller compares it with
     * doctorLists.size() to decide whether a further page exists.
     */
    private int totalDoctorNumber;

    private JsonRequestProxy rq_query;

    String provinceCode = "";
    String cityCode = "";
    String cityName = "";

    /**
     * -1 means no hospital filter: rqDoctors then leaves out hospitalIdNo and rqDep requests
     * departments with an empty hospital id.
     */
    int hospitalId = -1;
    String hospitalName = "";

    /**
     * A departmentCode of "-1" (the all-departments entry) is never sent as a filter by rqDoctors.
     */
    String departmentName;
    String departmentCode;

    /**
     * rqDoctors leaves orderByType out when this value is "-1" or when StringUtil.isNull reports
     * it as null.
     */
    String orderTypeName;
    String orderTypeValue;

    /**
     * Created in onCreate before any popup can open; every popup is built from it and positioned
     * against layLabels.
     */
    PopupWindowFactory popupWindowFactory;

    @BindView(R.id.layHospital)
    ViewGroup layHospital;
    @BindView(R.id.ivHospital)
    ImageView ivHospital;
    @BindView(R.id.tvHospitalName)
    TextView tvHospitalName;

    @BindView(R.id.layDepartment)
    ViewGroup layDepartment;
    @BindView(R.id.ivDepartment)
    ImageView ivDepartment;
    @BindView(R.id.tvDepartmentName)
    TextView tvDepartmentName;

    @BindView(R.id.layOrderType)
    ViewGroup layOrderType;
    @BindView(R.id.ivOrder)
    ImageView ivOrder;
    @BindView(R.id.tvOrderTypeName)
    TextView tvOrderTypeName;

    @BindView(R.id.layLabels)
    ViewGroup layLabels;

    /**
     * Index of the highlighted row in each cached option list. The lists hold their synthetic all
     * or default entry at 0, so the starting value of 0 highlights that entry.
     */
    int selectedHospitalIndex = 0;
    int selectedDepartmentIndex = 0;
    int selectedOrderIndex = 0;

    /**
     * Options load lazily: when a cache is empty the click only starts its request, and that
     * request's listener opens the popup after filling the cache; later clicks open the popup
     * straight from the cache without a request.
     */
    @OnClick({R.id.layHospital, R.id.layDepartment, R.id.layOrderType})
    public void showPopWindow(View v){
        switch (v.getId()){
            case R.id.layHospital:
                if(hospitalLists.isEmpty()){
                    rqHospital();
                } else {
                    showChooseHospitalPopupWindow();
                }
                break;

            case R.id.layDepartment:
                if(depBeans.isEmpty()){
                    rqDep();
                } else {
                    showChooseDepartmentPopupWindow();
                }
                break;

            case R.id.layOrderType:
                if(dictionaryBeans.isEmpty()){
                    rqType();
                } else {
                    showChooseOrderPopupWindow();
                }
                break;
        }
    }

    /**
     * Builds a fresh popup over the current dictionaryBeans each time; a tap on the popup's own
     * background, outside any row, dismisses it.
     */
    private void showChooseOrderPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_choose_doctor, null, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        final PopupWindow popupWindow = popupWindowFactory.getNewInstance(getActivity(), view, layLabels);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The adapter reads dictionaryBeans directly, so the popup always reflects the cache as it
        // is when rows are drawn.
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dictionaryBeans.size();
            }

            @Override
            public DictionaryBean getItem(int position) {
                return dictionaryBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids are not used; selection is handled by the click listener attached to
                // each row.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if(convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.item_choose_doctor, null, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                DictionaryBean bean = getItem(position);
                holder.tvOrderTypeName.setText(bean.getLabel());
                // The >= 0 check means a negative index would leave every row in the normal color.
                if(selectedOrderIndex>=0 && position==selectedOrderIndex){
                    holder.tvOrderTypeName.setTextColor(getResources().getColor(R.color.red_1));
                } else {
                    holder.tvOrderTypeName.setTextColor(getResources().getColor(R.color.black_text));
                }
                // Reattached on every getView call because a recycled row can show a different
                // position; each listener captures the position it was built for.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderTypeName = dictionaryBeans.get(position).getLabel();
                        orderTypeValue = dictionaryBeans.get(position).getValue();
                        updateOrderTypeName();
                        // Reset before rqDoctors so the response treats this as page 1 and
                        // replaces the list instead of appending to the old filter's results.
                        pageNo = 1;
                        selectedOrderIndex = position;
                        rqDoctors();
                        popupWindow.dismiss();
                    }
                });
                return convertView;
            }

            // The shared row layout has a single text view with id tvHospitalName, which here
            // shows the sort label.
            class ViewHolder{
                public TextView tvOrderTypeName;

                public ViewHolder(View view){
                    tvOrderTypeName = (TextView) view.findViewById(R.id.tvHospitalName);
                }
            }
        });
    }

    /**
     * Same structure as the sort popup, over depBeans; a selection sets the department name and
     * code, then reloads page 1 with that department.
     */
    private void showChooseDepartmentPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_choose_doctor, null, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        final PopupWindow popupWindow = popupWindowFactory.getNewInstance(getActivity(), view, layLabels);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return depBeans.size();
            }

            @Override
            public Department getItem(int position) {
                return depBeans.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if(convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.item_choose_doctor, null, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Department bean = getItem(position);
                holder.tvDepartmentName.setText(bean.getDeptName());
                if(selectedDepartmentIndex>=0 && position==selectedDepartmentIndex){
                    holder.tvDepartmentName.setTextColor(getResources().getColor(R.color.red_1));
                } else {
                    holder.tvDepartmentName.setTextColor(getResources().getColor(R.color.black_text));
                }
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        departmentName = depBeans.get(position).getDeptName();
                        // The code, not the name, goes into the query; the all entry's code "-1"
                        // makes rqDoctors drop the department filter.
                        departmentCode = depBeans.get(position).getDeptCode();
                        updateDepartmentName();
                        pageNo = 1;
                        selectedDepartmentIndex = position;
                        rqDoctors();
                        popupWindow.dismiss();
                    }
                });
                return convertView;
            }
            // Reuses the single tvHospitalName text view of the shared row layout for the
            // department name.
            class ViewHolder{
                public TextView tvDepartmentName;
                public ViewHolder(View view){
                    tvDepartmentName = (TextView) view.findViewById(R.id.tvHospitalName);
                }
            }
        });
    }

    /**
     * Any visitIdNo extra other than -1 marks this launch as the report flow, in which MyAdapter
     * turns a doctor tap into an authorization confirmation.
     */
    private boolean isFromReport(){
        return getIntent().getIntExtra("visitIdNo", -1)!=-1;
    }

    private int getVisitIdNo(){
        return getIntent().getIntExtra("visitIdNo", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popupWindowFactory = new PopupWindowFactory();
        // Order matters: intent values must be read before updateLabels shows them,
        // ButterKnife.bind must run before initViews touches bound views, and initRQs must run
        // before rqDoctors because rq_query is created there.
        getDataFromIntent();
        setContentView(R.layout.activity_choose_doctor);
        ButterKnife.bind(this);
        initViews();
        initListView();
        initRQs();
        updateLabels();
        rqDoctors();
    }

    private void updateLabels() {
        updateHospitalName();
        updateDepartmentName();
        updateOrderTypeName();
    }

    /**
     * Unlike the other two popups, no dismiss listener is set on the background view here.
     * Selecting a hospital also resets the department filter and starts rqDep for that hospital,
     * whose response opens the department popup.
     */
    private void showChooseHospitalPopupWindow() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_choose_doctor, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        final PopupWindow popupWindow = popupWindowFactory.getNewInstance(getActivity(), view, layLabels);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return hospitalLists.size();
            }

            @Override
            public Hospital getItem(int position) {
                return hospitalLists.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if(convertView == null){
                    convertView = getLayoutInflater().inflate(R.layout.item_choose_doctor, null, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Hospital bean = getItem(position);
                holder.tvHospitalName.setText(bean.getHospitalName());
                if(selectedHospitalIndex>=0 && position==selectedHospitalIndex){
                    holder.tvHospitalName.setTextColor(getResources().getColor(R.color.red_1));
                } else {
                    holder.tvHospitalName.setTextColor(getResources().getColor(R.color.black_text));
                }
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hospitalName = hospitalLists.get(position).getHospitalName();
                        // The synthetic all entry has id -1, so choosing it clears the hospital
                        // filter.
                        hospitalId = hospitalLists.get(position).getHospitalIdNo();
                        updateHospitalName();
                        pageNo = 1;
                        selectedHospitalIndex = position;
                        // rqDep reads the hospitalId just set; its response replaces depBeans with
                        // that hospital's departments and opens the department popup over the
                        // list.
                        rqDep();
                        // Department goes back to index 0, the all entry; nulling the name lets
                        // updateDepartmentName substitute the all-departments label.
                        selectedDepartmentIndex = 0;
                        departmentName = null;
                        departmentCode = "";
                        updateDepartmentName();
                        rqDoctors();
                        popupWindow.dismiss();
                    }
                });
                return convertView;
            }

            class ViewHolder{
                public TextView tvHospitalName;
                public ViewHolder(View view){
                    tvHospitalName = (TextView) view.findViewById(R.id.tvHospitalName);
                }
            }
        });
    }

    /**
     * Missing or empty extras fall back: the hospital name to "" and the location codes to the
     * static values held by HomeFragment; hospitalId defaults to -1, meaning no hospital filter.
     */
    private void getDataFromIntent(){
        hospitalName = getIntent().getStringExtra("hospitalName");
        hospitalName = TextUtils.isEmpty(hospitalName)?"":hospitalName;

        hospitalId = getIntent().getIntExtra("hospitalId", -1);

        provinceCode = getIntent().getStringExtra("provinceCode");
        provinceCode = TextUtils.isEmpty(provinceCode)? HomeFragment.provinceCode:provinceCode;
        cityCode = getIntent().getStringExtra("cityCode");
        cityCode = TextUtils.isEmpty(cityCode)?HomeFragment.cityCode:cityCode;
        cityName = getIntent().getStringExtra("cityName");
        cityName = TextUtils.isEmpty(cityName)?HomeFragment.cityName:cityName;
    }

    /**
     * The default label is written into hospitalName itself, not only the text view, so after an
     * empty value the field holds that label.
     */
    private void updateHospitalName(){
        if(TextUtils.isEmpty(hospitalName)){
            hospitalName = "全部医院";
        }
        tvHospitalName.setText(hospitalName);
    }

    private void updateDepartmentName(){
        // Also fills departmentName when it is null, which is its state until a department is
        // picked.
        if(TextUtils.isEmpty(departmentName)){
            departmentName = "全部科室";
        }
        tvDepartmentName.setText(departmentName);
    }

    private void updateOrderTypeName(){
        if(TextUtils.isEmpty(orderTypeName)){
            orderTypeName = "默认排序";
        }
        tvOrderTypeName.setText(orderTypeName);
    }

    /**
     * Sets up the refresh spinner colors, hides the right-side text area, fills the empty view
     * that the list shows when it has no rows, and wires the search box last.
     */
    private void initViews() {
        pullDownRefresh = (SwipeRefreshLayout) findViewById(R.id.pull_down_refresh);
        pullDownRefresh.setColorSchemeResources(R.color.blue_3);
        layRightText = (LinearLayout) findViewById(R.id.lay_right_text);
        layRightText.setVisibility(View.GONE);
        setLeftImageButtonListener(finishActivity);
        setTitle("选择医生");
        getRightTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.dingwei,0,0,0);
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_doctor);
        tvShowInfo1.setText("暂无医生");
        tvShowInfo2.setText("暂时没有可供咨询的医生");
        pullListView.setEmptyView(layEmpty);
        searchEvent();
    }

    private void searchEvent() {
        filterEdit.setHint("请输入搜索的医生名称");
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            //拦截文本输入变换，实现搜索
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts at page 1 and queries at once; when the box becomes
                // empty, searchName is cleared so rqDoctors falls back to the hospital, department
                // and sort filters.
                searchName = filterEdit.getText().toString();
                pageNo = 1;
                if(s.length() > 0) {
                    rqDoctors();
                    // 搜索医生
                }
                else {
                    searchName = "";
                    rqDoctors();
                    // 重新加载所有
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware search key; event is
                // null for keyboard actions, hence the null check.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
                    searchName = filterEdit.getText().toString();
                    pageNo = 1;
                    // An empty box only clears searchName and does not query here, since the text
                    // watcher already queried when the text became empty.
                    if(!TextUtils.isEmpty(searchName)) {
                        rqDoctors();
                    }
                    else {
                        searchName = "";
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), filterEdit); // 隐藏输入键盘
                    return true; // 拦截
                }
                return false; // 不拦截
            }
        });
        // Focus and keyboard go to the search box as soon as the screen opens.
        filterEdit.requestFocus();
        KeyBoardUtil.showKeyBoard(getActivity(), filterEdit);
    }

    /**
     * Cancels any pending sort-type request before posting the dictionary key; the response
     * handler refills dictionaryBeans and opens the sort popup.
     */
    private void rqType() {
        showProgressDialog();
        rqOrderType.cancel();
        JSONArray params = new JSONArray();
        params.put("private_doctor_orderby_type");
        rqOrderType.post(params.toString());
    }

    public void rqHospital() {
        rq_hospital.cancel();
        // 固定的省市编码
        provinceCode = "320000";
        cityCode = "320800";

        JSONObject jo = new JSONObject();
        try {
            jo.put("provinceCode", provinceCode);
            jo.put("cityCode", cityCode);
            jo.put("remoteMedicineSign", true);

            rq_hospital.post(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showProgressDialog();
    }

    /**
     * The shared rqDep proxy is reused by resetting its URL each call; hospitalId -1 becomes an
     * empty id so departments are not limited to one hospital.
     */
    private void rqDep() {
        rqDep.setURL(URL.getDictDeptInfos(hospitalId==-1?"":hospitalId+""));
        rqDep.post();
        showProgressDialog();
    }

    private JsonRequestProxy rqOrderType;

    /**
     * Creates the four request proxies once and attaches their listeners; showPopWindow, the
     * selection handlers and rqDoctors all assume these exist.
     */
    private void initRQs() {
        rqOrderType = new JsonRequestProxy(URL.querySysDict());
        rqOrderType.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()){
            @Override
            public void onResponse(JSONObject res) {
                if(res != null){
                    JSONObject data = res.optJSONObject("data");
                    // The old options are cleared before parsing, and the default entry is
                    // prepended only when the array has items; the popup opens in every case, so
                    // an empty result shows an empty list.
                    dictionaryBeans.clear();
                    if(data != null && data != null) {
                        JSONArray array = data.optJSONArray("private_doctor_orderby_type");
                        if (array != null && array.length() > 0) {
                            Gson gson = new Gson();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jo = null;
                                try {
                                    jo = array.getJSONObject(i);
                                    DictionaryBean bean = gson.fromJson(jo.toString(), DictionaryBean.class);
                                    // An element that throws JSONException is skipped, so the list
                                    // holds only the entries that parsed.
                                    dictionaryBeans.add(bean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            DictionaryBean bean = new DictionaryBean();
                            bean.setLabel("默认排序");
                            bean.setValue("");
                            // Prepended so the default entry sits at index 0, the index
                            // selectedOrderIndex starts at.
                            dictionaryBeans.addFirst(bean);
                        }
                    }

                    showChooseOrderPopupWindow();
                }
            }
        });
        rqDep = new JsonRequestProxy(URL.getDictDeptInfos(""));
        rqDep.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()){
            @Override
            public void onResponse(JSONObject res) {
                if(res != null){
                    JSONArray data = res.optJSONArray("data");
                    // When the response carries no data array the handler returns after clearing
                    // depBeans and opens no popup, so the next department click requests again.
                    depBeans.clear();
                    if(data==null) return;

                    // Local sum for the all-departments entry, separate from the field of the same
                    // name: departments with 3 and 5 doctors give an entry with 8.
                    int totalDoctorNumber = 0;
                    if (data != null && data.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            // A department whose parsing throws is skipped and adds nothing to the
                            // total.
                            try {
                                JSONObject object = data.getJSONObject(i);
                                Department bean = gson.fromJson(object.toString(), Department.class);
                                depBeans.add(bean);
                                totalDoctorNumber += bean.getDoctorNumber();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e){
                            }
                        }
                    }
                    Department bean = new Department();
                    // Code "-1" marks the all entry, which rqDoctors does not send as a filter.
                    bean.setDeptCode("-1");
                    bean.setDeptName("全部科室");
                    bean.setDoctorNumber(totalDoctorNumber);
                    // The all entry is added even when no department parsed, so the popup always
                    // has at least that row.
                    depBeans.addFirst(bean);
                    showChooseDepartmentPopupWindow();
                }
            }
        });

        rq_hospital = new JsonRequestProxy(getActivity() ,HospitalUrl.getAllHospital());
        // Only onResult and onResponseError act; both hide the progress dialog that rqHospital
        // showed.
        rq_hospital.setJsonResponseListener(new JsonResponseListener() {

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                hospitalOnResponse(result);
            }

            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
                hideProgressDialog();
            }

            private void hospitalOnResponse(String response) {
                // Nothing is rebuilt or shown when JsonUtil.getSuccess yields null.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo!= null){

                    try {
                        hospitalLists.clear();
                        int totalDoctorNumer = 0;
                        JSONArray jsonData = jo.optJSONArray("data");
                        if (jsonData != null){
                            for (int i = 0;i < jsonData.length(); i ++){
                                JSONObject object = jsonData.getJSONObject(i);
                                // getInt throws when hospitalIdNo is absent or not numeric, which
                                // ends the loop and reaches the parse-error toast below without
                                // opening the popup.
                                int hospitalIdNo = object.getInt("hospitalIdNo");
                                String hospitalCode = object.optString("hospitalCode");
                                String hospitalName = object.optString("hospitalName");
                                String hospitalLevel = object.optString("hospitalLevel");
                                String hospitalType = object.optString("hospitalType");
                                String province = object.optString("province");
                                String city = object.optString("city");
                                String county = object.optString("county");
                                String picPath = object.optString("picPath");
                                Hospital hospital = new Hospital();
                                hospital.picPath = picPath;
                                hospital.setCity(city);
                                hospital.setCounty(county);
                                hospital.setProvince(province);
                                hospital.setHospitalCode(hospitalCode);
                                hospital.setHospitalIdNo(hospitalIdNo);
                                hospital.setHospitalLevel(hospitalLevel);
                                hospital.setHospitalName(hospitalName);
                                hospital.setHospitalType(hospitalType);
                                hospital.setAddress(object.optString("address"));
                                hospital.setDoctorNumber(object.optString("doctorNumber"));
                                // i + 1 because the all entry is prepended after the loop,
                                // shifting every hospital down one place: the hospital parsed at i
                                // = 2 is highlighted at index 3.
                                if(hospitalIdNo==hospitalId){
                                    selectedHospitalIndex = i+1;
                                }
                                try {
                                    // doctorNumber arrives as a string; values that fail to parse
                                    // add nothing to the total.
                                    int doctorNumber = Integer.parseInt(hospital.getDoctorNumber());
                                    totalDoctorNumer += doctorNumber;
                                } catch (Exception e){}
                                hospitalLists.add(hospital);
                            }
                            Hospital bean = new Hospital();
                            // Id -1 so choosing this entry clears the hospital filter.
                            bean.hospitalIdNo = -1;
                            bean.hospitalName = "全部医院";
                            bean.setDoctorNumber(totalDoctorNumer + "");
                            hospitalLists.addFirst(bean);
                        }
                        // Also runs when the response has no data array, showing an empty list
                        // without the all entry.
                        showChooseHospitalPopupWindow();

                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(),"解析错误");
                        e.printStackTrace();
                    }
                }

            }

        });

        // Sole proxy for the doctor list; rqDoctors cancels it before each post, so a new request
        // replaces one still in flight.
        rq_query = new JsonRequestProxy(URL.queryAllDoctor());
        rq_query.setJsonResponseListener(new JsonResponseListener() {

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResult(String result) {

                queryResponse(result);
            }

            @Override
            public void onResponseLocal(String result) {

            }

            private void queryResponse(String response) {
                // Both loading indicators stop before the body is checked, so they end even when
                // the response is not a success.
                pullListView.loadComplete();
                pullDownRefresh.setRefreshing(false);
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        hideProgressDialog();
                        JSONObject jc = jo.getJSONObject("data");
                        Gson gson = new Gson();
                        int totalRecord = jc.getInt("totalRecord");
                        totalDoctorNumber = totalRecord;
                        // Integer page count, rounded up: 41 records at 20 per page give
                        // ceil(2.05) = 3.
                        int totalPage = (int) Math.ceil((double) totalRecord
                                / pageCount);
                        // pageNo still names the page just loaded here; page 1 replaces the list
                        // and later pages append.
                        if (pageNo == 1)
                            doctorLists.clear();
                        // Advancing makes the next load-more request ask for the following page;
                        // on the last page pageNo stays, and haveMoreData stops further loads once
                        // the list reaches totalRecord.
                        if (pageNo < totalPage)
                            pageNo++;
                        JSONArray json = jc.getJSONArray("objectList");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject object = json.getJSONObject(i);
                            DoctorBean doctor = gson.fromJson(object.toString(), DoctorBean.class);
                            doctorLists.add(doctor);
                        }
                        // MyAdapter holds doctorLists itself, so this redraw shows the rows just
                        // added.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
                pullListView.loadComplete();
                pullDownRefresh.setRefreshing(false);
            }

        });

    }

    private void initListView() {
        adapter = new MyAdapter(doctorLists, getActivity());
        pullListView.setAdapter(adapter);
        // The loading view is what LoadMoreListView shows while a further page is being fetched.
        pullListView.setLoadingView(getLoadingView());
        pullDownRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A pull-down refresh goes back to page 1 so the response replaces the
                        // whole list with the current filters.
                        pageNo = 1;
                        rqDoctors();
                    }
                });

        pullListView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {

            @Override
            public void onLoadMore(ListView listView) {

                // false skips the pull-down spinner, since the list shows its own loading view;
                // pageNo is not reset, so the page after the last loaded one is requested.
                rqDoctors(false);
            }

        });

        pullListView.setLoadController(new LoadMoreListView.LoadController() {

            @Override
            public boolean haveMoreData() {
                // With 20 of 45 doctors loaded this returns true; at 45 of 45 it returns false and
                // no further page is requested.
                if (doctorLists.size() < totalDoctorNumber) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the footer text shown during load-more; the padding is in pixels, not scaled by
     * density.
     */
    public View getLoadingView() {
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(getResources().getColor(R.color.blue_3));
        textView.setPadding(60, 60, 60, 60);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void rqDoctors() {
        // Callers without an argument show the pull-down spinner while the request runs.
        rqDoctors(true);
    }

    /**
     * Posts the request for pageNo with the current filters. A non-empty search term takes
     * precedence: the hospital, department and sort filters are added only when searchName is
     * empty.
     */
    protected void rqDoctors(boolean isPullDown) {
        if(isPullDown){
            pullDownRefresh.setRefreshing(true);
        }
        rq_query.cancel();
        // 固定的省市编码
        provinceCode = "320000";
        cityCode = "320800";

        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNo", pageNo + "");
            jo.put("pageCount", pageCount + "");
            JSONArray arrServiceTypes = new JSONArray();
            arrServiceTypes.put(4);
            arrServiceTypes.put(5);
            // The service type values 4 and 5 are sent with every query.
            jo.put("serviceTypes", arrServiceTypes);
            JSONObject joLocation = new JSONObject();
            joLocation.put("provinceCode", provinceCode);
            joLocation.put("cityCode", cityCode);

            jo.put("location", joLocation);

            if (!StringUtil.isEmpty(searchName)) {
                jo.put("search", searchName);
            } else {
                if(hospitalId!=-1){
                    jo.put("hospitalIdNo", hospitalId);
                }
                if(!StringUtil.isNull(departmentCode) && !"-1".equals(departmentCode)){
                    jo.put("dictDeptCode", departmentCode);
                }
                if(!StringUtil.isNull(orderTypeValue) && !"-1".equals(orderTypeValue)){
                    jo.put("orderByType", orderTypeValue);
                }
            }
            rq_query.post(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private LinkedList<Department> depBeans = new LinkedList<>();
    private LinkedList<Hospital> hospitalLists = new LinkedList<>();
    private LinkedList<DictionaryBean> dictionaryBeans = new LinkedList<>();

    private String searchName;


    private LinearLayout layRightText;
    View layEmpty;

    /**
     * Binds each doctor row and decides what a tap on it does, depending on whether the activity
     * was launched in the report flow.
     */
    private class MyAdapter extends BaseAdapter {

        private ArrayList<DoctorBean> doctorLists = new ArrayList<>();


        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(ArrayList<DoctorBean> dateBaens, Context context) {
            inflater = LayoutInflater.from(context);
            // Keeps the activity's list rather than the empty list created at the field, so rows
            // added by the query response appear after notifyDataSetChanged.
            this.doctorLists = dateBaens;
            this.context = context;
        }

        @Override
        public int getCount() {
            return doctorLists.size();
        }

        @Override
        public DoctorBean getItem(int position) {
            return doctorLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.choose_doctor_listview, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DoctorBean bean = getItem(position);
            bean.getServiceLists();
            holder.tvName.setText(bean.getPersonName());
            String introduction = bean.selfIntroduction;
            // Introduction text falls back to "" when StringUtil.isNull reports it as null, so a
            // recycled row does not keep the previous doctor's text.
            if(StringUtil.isNull(introduction)){
                holder.tvIntroduce.setText("");
            } else {
                holder.tvIntroduce.setText(introduction);
            }
            holder.tvPost.setText(bean.technicalTitle);

            // A missing hospital or empty hospital name blanks the text, again so a recycled row
            // does not show a stale name.
            if(bean.getHospital() != null && !TextUtils.isEmpty(bean.getHospital().hospitalName)) {
                holder.tvHosName.setText(bean.getHospital().hospitalName);
            } else {
                holder.tvHosName.setText("");
            }
            ImageLoader.displayImage(bean.getPicPath(),
                    holder.ivDoctor, ImageLoader.getCommon(
                            R.drawable.default_touxiang,
                            R.drawable.default_touxiang,
                            R.drawable.default_touxiang));
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checked at tap time from the launching intent: report-flow taps ask for
                    // confirmation to authorize the doctor, others open the doctor's details.
                    if(isFromReport()){
                        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定授权给该医生?");
                        dialog.setChoiceOneButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), GrantAuthoActivity.class);
                                intent.putExtra("doctorIdNo", bean.doctorIdNo);
                                intent.putExtra("visitIdNo", getVisitIdNo());
                                // Request code 1; an OK result from the authorization screen
                                // finishes this activity in onActivityResult.
                                startActivityForResult(intent, 1);
                            }
                        });
                        dialog.setChoiceTwoListener("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), DoctorDetailInfoActivity.class);
                        Logger.e("debug coming onclick", " getDoctorServicePrivateList size value "
                                +bean.getDoctorServicePrivateList().size());
                        intent.putExtra("bean", bean);
                        // Plain startActivity, so returning from the detail screen leaves the list
                        // as it was.
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tvName;
            private TextView tvDept;
            private TextView tvIntroduce;
            private TextView tvPost;
            private TextView tvHosName;

            private RelativeLayout doctorInfo;
            private ImageView ivDoctor;

            private void initView(View v) {
                ivDoctor = (ImageView) v.findViewById(R.id.img_doctor);
                tvDept = (TextView) v.findViewById(R.id.tv_dept);
                tvIntroduce = (TextView) v.findViewById(R.id.tv_introduce);
                tvPost = (TextView) v.findViewById(R.id.tv_post);
                tvName = (TextView) v.findViewById(R.id.tv_doctorname);
                tvHosName = (TextView) v.findViewById(R.id.tv_hospital_name);

                doctorInfo = (RelativeLayout) v.findViewById(R.id.layout_doctorinfo);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only two results have an effect: code 1 with OK closes this screen after authorization,
        // and code 5 with OK applies a chosen city; codes 2 and 3 are accepted without action.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            finish();
        } else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
        }else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // A null city in the result leaves every filter unchanged.
            City city = (City) data.getSerializableExtra("city");
            if (city != null) {
                provinceCode = city.getProvince();
                cityCode = city.getCityCode();
                Logger.e("debug onActivityResult cityCode", " cityCode value "+cityCode);
                getRightTextView().setText(city.getCityName());

                // Clearing the hospital cache makes the next hospital tap fetch the list again;
                // depBeans and dictionaryBeans stay cached.
                hospitalLists.clear();
                hospitalName="";
                hospitalId = -1;
                updateHospitalName();
                // "-1" and empty strings put each filter in its all or default state, which
                // rqDoctors leaves out of the query, and pageNo 1 makes the response replace the
                // list.
                departmentCode = "-1";
                departmentName = "";
                updateDepartmentName();
                orderTypeName = "";
                orderTypeValue = "-1";
                updateOrderTypeName();
                pageNo = 1;
                rqDoctors();
            }
        }
    }

}
