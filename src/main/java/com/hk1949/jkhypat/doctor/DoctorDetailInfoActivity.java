/*
 * Shows one doctor's profile, built from the DoctorBean passed under the intent extra "bean". From
 * this screen the user can bookmark the doctor and buy the doctor's private services. onCreate
 * sets up the views and request objects, starts the department lookup, fills the text fields,
 * sorts active services into consult and family lists, and only then builds the sectioned adapter.
 * Bookmark state lives in collectedStat and dataId. Three requests drive it, and each response
 * ends in updateCollected or a fresh state query. Buying either opens the order screen at once or,
 * in guide mode, waits for a login broadcast first.
 */
package com.hk1949.jkhypat.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DepartmentMap;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.DoctorServicePrivates;
import com.hk1949.jkhypat.bean.ServiceBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.mine.wallet.activity.SendDocCloudActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailInfoActivity extends BaseActivity implements View.OnClickListener {

    DoctorBean doctorBean;

    /**
     * Taken straight from the bean in onCreate; getDatas iterates it, so the bean must carry a
     * non-null list.
     */
    ArrayList<DoctorServicePrivates> privateServices;

    ArrayList<ServiceBean> services = new ArrayList<>();

    /**
     * Filled by getDatas with active type "4" services. The adapter copies the contents once when
     * it is built, so this list must be filled first.
     */
    ArrayList<DoctorServicePrivates> consultServices = new ArrayList<>();

    /**
     * Filled by getDatas with active type "5" services, under the same fill-before-adapter rule as
     * consultServices.
     */
    ArrayList<DoctorServicePrivates> familyServices = new ArrayList<>();

    JsonRequestProxy rq_collect;

    JsonRequestProxy rq_cancel_collect;

    /**
     * 0 means unknown or failed, 1 bookmarked, 2 not bookmarked. updateCollected maps each value
     * to the checkbox's checked state and its one-shot listener.
     */
    int collectedStat = 0;

    /**
     * Server id of the bookmark record. It is set from the state query or the collect response,
     * and reset to -1 after a successful cancel.
     */
    int dataId = -1;

    private TextView tvDocName, tvHosName, tvTechnical, tvIntroduce,
            tv_rec, tv_service, tv_dep, tvConsultDoctor, tvFamilyDoctor;
    private ImageView ivIcon;

    private Button btnSendCloud;

    private View layoutDoctorInfo;

    private LinearLayout layoutFamilyDoctor, layoutConsultDoctor;

    private Intent intent;

    private NoScrollListView listConsultDoctor, listFamilyDoctor;

    private ListView mLvService;

    private MyPrivateDoctorAdapter mMyPrivateDoctorAdapter;

    /**
     * Shown or hidden only by updateCollected, which also owns its change listener.
     */
    CheckBox cb_collection;

    /**
     * Registered only when a guest taps buy. The field is kept so the old receiver can be
     * unregistered before a new one is registered, and again in onDestroy.
     */
    private BroadcastReceiver loginSuccessReceiver;

    private IntentFilter loginReceiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail_info);
        intent = getIntent();
        intent.getStringExtra("docName");
        // Every later step reads this bean, so a missing or null extra fails right here at
        // getDoctorServicePrivateList.
        doctorBean = (DoctorBean) intent.getSerializableExtra("bean");
        privateServices = doctorBean.getDoctorServicePrivateList();

        // Call order matters. Views must exist before initDatas and getDatas write to them, and
        // initRQs must create rq_deps before rqDeps posts it. getDatas must also fill both service
        // lists before initListView builds the adapter that copies them.
        initViews();
        initCollectRQs();
        initRQs();
        rqDeps();
        initDatas();
        getDatas();
        initListView();
    }

    /**
     * Builds the bookmark requests with the current token and person id placed in their URLs,
     * which is why LoginReceiver calls this again after a login. The cancel request starts with an
     * empty URL because rqCancelCollect sets the real one before each post.
     */
    private void initCollectRQs() {
        rq_collect = new JsonRequestProxy(URL.collect(CollectionHelper
                .getEnumValue(CollectionHelper.CollectEnum.Doctor), mUserManager.getToken()));
        rq_collect.setJsonResponseListener(commonCollectResponse);
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect
                .setJsonResponseListener(commonCancelCollectResponse);
        rq_is_collected = new JsonRequestProxy(URL.isDoctorCollected(
                "" + mUserManager.getPersonId(), "" + doctorBean.getDoctorIdNo(), mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries bookmark state each time the screen resumes. Guide mode skips the query, so
        // the checkbox keeps whatever state the layout gives it.
        if (!AppConfig.isGuideMode()) {
            rqIsCollected();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a guest buy tap registers the receiver, so it may still be null here.
        if (loginSuccessReceiver != null) {
            unregisterReceiver(loginSuccessReceiver);
        }
    }

    private JsonRequestProxy rq_deps;

    /**
     * Posts an empty JSON body. rq_deps must already exist, so initRQs has to run before this.
     */
    private void rqDeps() {
        JSONObject obj = new JSONObject();
        rq_deps.post(obj);
    }

    private void initRQs() {
        rq_deps = new JsonRequestProxy(getActivity(),
                URL.queryDeps());
        rq_deps.setCache(true);
        // 7*24*60*60*1000 evaluates to 604800000, one week if read as milliseconds, and stays
        // inside int range.
        rq_deps.setCacheTime(7 * 24 * 60 * 60 * 1000);
        rq_deps.setCacheName("cache_departments");
        rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                onResponse(response);
            }

            // Shared by the network and the local-cache callbacks. A cached copy followed by a
            // fresh one therefore rebuilds the map and calls setDep twice.
            private void onResponse(String response) {
                hideProgressDialog();
                JSONObject responseJSON = JsonUtil.getSuccess(
                        getActivity(), response);
                if (responseJSON != null) {
                    try {
                        JSONArray data = responseJSON
                                .getJSONArray("data");
                        Department bean;
                        // Clearing first makes the shared static map mirror exactly the latest
                        // list. A later entry with a duplicate deptCode overwrites the earlier
                        // name.
                        DepartmentMap.departmentMap.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject depJson = data.getJSONObject(i);
                            // getString and getInt throw JSONException when a key is missing. That
                            // abandons the rest of the loop and shows the parse-failure toast,
                            // while entries already put stay in the map.
                            String deptCode = depJson.getString("deptCode");
                            String deptName = depJson.getString("deptName");
                            String parentCode = depJson
                                    .getString("parentCode");
                            int codeLevel = depJson.getInt("codeLevel");
                            // Only deptCode and deptName are used afterwards; the Department
                            // object itself is not kept beyond this iteration.
                            bean = new Department();
                            bean.deptCode = deptCode;
                            bean.deptName = deptName;
                            bean.parentCode = parentCode;
                            bean.codeLevel = codeLevel;
                            // 添加到Map
                            DepartmentMap.departmentMap.put(bean.deptCode, bean.deptName);
                        }
                        // Runs only after the map is complete, so the doctor's deptCode can be
                        // resolved.
                        setDep();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析失败");
                    }
                }
            }

            @Override
            public void onResult(String response) {
            }

            @Override
            public void onResponseLocal(String response) {
                onResponse(response);
            }


            @Override
            public void onResponseError(String erroMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    private void getDatas() {
        // Services whose serviceStatus is false, and types other than "4" and "5", go into neither
        // list, so the adapter never shows them.
        for (DoctorServicePrivates bean : privateServices) {
            if ("4".equals(bean.getServiceType()) && bean.serviceStatus) {
                tvConsultDoctor.setText("医生咨询");
                consultServices.add(bean);
            } else if ("5".equals(bean.getServiceType()) && bean.serviceStatus) {
                familyServices.add(bean);
                tvFamilyDoctor.setText("家庭医生");

            }
        }
        Logger.e("gjj consultServices", " consultServices size value " + consultServices.size());
        // An empty list hides its whole section layout; if neither type is present, both sections
        // are gone.
        if (consultServices.isEmpty()) {
            layoutConsultDoctor.setVisibility(View.GONE);
        }
        if (familyServices.isEmpty()) {
            layoutFamilyDoctor.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        findViewById(R.id.iv_top_left_layout).setOnClickListener(
                finishActivity);
        layoutDoctorInfo = findViewById(R.id.layout_doctor_info);
        setTitle("医生详情");
        setRightImg(R.drawable.icon_shoucang2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        tvDocName = (TextView) findViewById(R.id.tv_doctorname);
        tvHosName = (TextView) findViewById(R.id.tv_hospital_name);
        tvTechnical = (TextView) findViewById(R.id.tv_technical);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        ivIcon = (ImageView) findViewById(R.id.img_doctor);
        tv_rec = (TextView) findViewById(R.id.tv_rec);
        tv_service = (TextView) findViewById(R.id.tv_service);
        tv_dep = (TextView) findViewById(R.id.tv_dep);
        btnSendCloud = (Button) findViewById(R.id.btn_send_cloud);
        cb_collection = (CheckBox) findViewById(R.id.cb_collection);

        tvConsultDoctor = (TextView) findViewById(R.id.tv_consult_doctor);
        tvFamilyDoctor = (TextView) findViewById(R.id.tv_family_doctor);
        layoutFamilyDoctor = (LinearLayout) findViewById(R.id.layout_family_doctor);
        layoutConsultDoctor = (LinearLayout) findViewById(R.id.layout_consult_doctor);

        btnSendCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SendDocCloudActivity with the same bean only when refuseGuide returns
                // false.
                if (!refuseGuide()) {
                    Intent intent = new Intent(getActivity(), SendDocCloudActivity.class);
                    intent.putExtra("bean", doctorBean);
                    startActivity(intent);
                }
            }
        });
        mLvService = (ListView) findViewById(R.id.lv_service);

        // Tapping the info block opens the full introduction screen, passing the bean under
        // "key_doctor_info".
        layoutDoctorInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DoctorIntroduceActivity.class);
                intent.putExtra("key_doctor_info", doctorBean);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        tvDocName.setText(doctorBean.getPersonName());

        // getHospital() must return non-null here, or filling the fields stops at this line.
        tvHosName.setText(doctorBean.getHospital().hospitalName);
        tvTechnical.setText(doctorBean.technicalTitle);
        // When StringUtil.isNull reports the introduction as empty, an empty string is shown
        // instead of the raw value.
        if (StringUtil.isNull(doctorBean.selfIntroduction)) {
            tvIntroduce.setText("");
        } else {
            tvIntroduce.setText(doctorBean.selfIntroduction);
        }
        ImageLoader.displayImage(doctorBean.picPath, ivIcon, ImageLoader.getCommon(R.drawable.default_touxiang, R.drawable.default_touxiang, R.drawable.default_touxiang));
        // A recommend index of 0 shows "--"; any other value shows its number, so 8 becomes "8".
        if (doctorBean.getRecommendIndex() != 0) {
            tv_rec.setText(doctorBean.getRecommendIndex() + "");
        } else {
            tv_rec.setText("--");
        }

        // Same placeholder rule as the recommend index: an empty service quality shows "--".
        if (!StringUtil.isNull(doctorBean.serviceQuality)) {
            tv_service.setText(doctorBean.serviceQuality);
        } else {
            tv_service.setText("--");
        }

    }

    /**
     * Writes tv_dep only when the map holds a non-empty name for the doctor's deptCode; otherwise
     * the view keeps its current text.
     */
    private void setDep() {
        if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode)))
            tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
    }

    private void initListView() {
        // The two section lists are looked up, but the combined adapter goes on mLvService, which
        // renders both sections in one list.
        listConsultDoctor = (NoScrollListView) findListView(R.id.list_consult_doctor);
        listFamilyDoctor = (NoScrollListView) findListView(R.id.list_family_doctor);

        mMyPrivateDoctorAdapter = new MyPrivateDoctorAdapter(this, consultServices, familyServices);
        mLvService.setAdapter(mMyPrivateDoctorAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


    /**
     * Flat adapter over one service list. It picks an icon by service type, and for types "4" and
     * "5" it adds a row click that opens BuyPrivateDoctorActivity when the service is active.
     */
    public class MyAdapter extends BaseAdapter {

        public ArrayList<DoctorServicePrivates> privateLists = new ArrayList<>();

        public LayoutInflater inflater;

        public Context context;

        public MyAdapter(Context context,
                         ArrayList<DoctorServicePrivates> privateLists) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.privateLists = privateLists;
        }

        @Override
        public int getCount() {
            return privateLists.size();
        }

        @Override
        public DoctorServicePrivates getItem(int position) {
            return privateLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.doctor_service_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DoctorServicePrivates servicePrivate = getItem(position);
            holder.tvInfo.setText(servicePrivate
                    .getServiceDescribe());
            // Price text is the fee after a ¥ sign, followed by "/unit" only when units are
            // present; for example, fee 50 with unit 次 gives ¥50/次, while empty units give ¥50.
            holder.tvMoney.setText("¥" + servicePrivate.getServiceFee()
                    + (StringUtil.isNull(servicePrivate.getServiceUnits()) ? "" : ("/" + servicePrivate.getServiceUnits())));
            // Types "1" to "3" get only an icon. Their listener stays null, so setOnClickListener
            // clears any handler left on a recycled row.
            int drawableRes = -1;
            View.OnClickListener listener = null;
            switch (servicePrivate.getServiceType()) {
                case "1":
                    drawableRes = R.drawable.icon_big_faxian_xianshang;
                    break;
                case "2":
                    drawableRes = R.drawable.icon_big_faxian_dianhua;
                    break;
                case "3":
                    drawableRes = R.drawable.icon_big_faxian_guahao;
                    break;
                case "4":
                    drawableRes = R.drawable.icon_big_faxian_vip;
                    listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Inactive services show a toast instead of opening the purchase
                            // screen.
                            if (servicePrivate.serviceStatus) {
                                Intent intent = new Intent(
                                        getActivity(),
                                        BuyPrivateDoctorActivity.class);
                                intent.putExtra("bean", doctorBean);
                                intent.putExtra("service",
                                        servicePrivate);
                                startActivity(intent);
                            } else {
                                ToastFactory.showToast(
                                        getActivity(), "暂未开放此服务");
                            }
                        }
                    };
                    break;
                case "5":
                    drawableRes = R.drawable.icon_big_faxian_vip;
                    listener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (servicePrivate.serviceStatus) {
                                Intent intent = new Intent(
                                        getActivity(),
                                        BuyPrivateDoctorActivity.class);
                                intent.putExtra("bean", doctorBean);
                                intent.putExtra("service",
                                        getItem(position));
                                startActivity(intent);
                            } else {
                                ToastFactory.showToast(
                                        getActivity(), "暂未开放此服务");
                            }
                        }
                    };
                    break;
                default:
                    break;
            }

            holder.tvOnline.setText(servicePrivate.getServiceTypeLable());
            holder.ivIcon.setImageResource(drawableRes);
            convertView.setOnClickListener(listener);

            return convertView;
        }

        public class ViewHolder {
            public TextView tvOnline, tvInfo, tvMoney, tvHave, tvNum;
            public ImageView ivIcon;

            public void initView(View v) {
                tvOnline = (TextView) v.findViewById(R.id.tv_online);
                tvInfo = (TextView) v.findViewById(R.id.tv_info);
                tvMoney = (TextView) v.findViewById(R.id.tv_money);
                tvHave = (TextView) v.findViewById(R.id.tv_have);
                tvNum = (TextView) v.findViewById(R.id.tv_num);
                ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
            }
        }
    }

    /**
     * Calls cancel on the state request before posting an empty body. The progress dialog shown
     * here is hidden again in onResult or onResponseError.
     */
    private void rqIsCollected() {
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject params = new JSONObject();
        rq_is_collected.post(params);
    }

    JsonRequestProxy rq_is_collected;

    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                try {
                    // An integer "data" means bookmarked and is stored as dataId. If "data" is
                    // absent or not an int, getInt throws and the doctor is treated as not
                    // bookmarked (state 2).
                    dataId = jsonObj.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                // When JsonUtil.getSuccess yields null, the state becomes unknown and
                // updateCollected hides the checkbox.
                collectedStat = 0;
                updateCollected(collectedStat);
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
            // A network error also lands in state 0, hiding the checkbox, besides the error toast.
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    private void updateCollected(int collectedStat) {
        // The listener is removed before setChecked, so changing the box in code does not fire a
        // collect or cancel request.
        cb_collection.setOnCheckedChangeListener(null);
        cb_collection.setVisibility(View.VISIBLE);
        if (collectedStat == 1) {
            // 已收藏
            cb_collection.setChecked(true);
            cb_collection
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // The listener detaches itself on the first toggle, so further taps
                            // while the request is pending send nothing. The next updateCollected
                            // call attaches a fresh listener.
                            cb_collection.setOnCheckedChangeListener(null);
                            // 进行取消收藏
                            rqCancelCollect();
                        }
                    });
        } else if (collectedStat == 2) {
            cb_collection.setChecked(false);
            cb_collection
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Same one-shot pattern as the bookmarked branch, but a toggle here
                            // sends a collect request instead of a cancel.
                            cb_collection.setOnCheckedChangeListener(null);
                            // 进行收藏
                            rqCollect();
                        }
                    });
        } else {
            // State 0, or any value other than 1 and 2, hides the checkbox and shows an error
            // toast.
            cb_collection.setVisibility(View.GONE);
            ToastFactory.showToast(getActivity(), "未知错误");
        }

    }

    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("doctorIdNo", doctorBean.getDoctorIdNo());
            // modifyDateTime is the device clock as epoch milliseconds.
            params.put("modifyDateTime", System.currentTimeMillis());
            params.put("personIdNo", mUserManager.getPersonId());
            rq_collect.post(params);
        } catch (JSONException e) {
            // Reached only if a put throws, in which case no request is posted and the dialog
            // shown above stays up.
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                // 收藏成功
                try {
                    // A success response must carry data.favroriteIdNo. If it does not, the state
                    // is re-queried so the checkbox matches the server.
                    JSONObject data = jsonObj.getJSONObject("data");
                    dataId = data.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rqIsCollected();
                }
            } else {
                // 收藏失败
                rqIsCollected();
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
            // On error the true state is fetched again, because the checkbox was already toggled
            // and has lost its listener.
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    private void rqCancelCollect() {
        showProgressDialog();
        // The URL is rebuilt on each call from the current person id, doctor id and token.
        rq_cancel_collect
                .setURL(URL.cancelCollectDoctor(
                        "" + mUserManager.getPersonId(),
                        "" + doctorBean.getDoctorIdNo(), mUserManager.getToken()));
        rq_cancel_collect.cancel();

        JSONObject params = new JSONObject();
        rq_cancel_collect.post(params);
    }

    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                // 取消收藏成功
                dataId = -1;
                // Success clears dataId and moves to state 2, so the next toggle sends a collect
                // request.
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                // 取消收藏失败
                rqIsCollected();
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
            // As with collecting, a failed cancel resyncs the checkbox through a fresh state
            // query.
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    //<--------------付款---------------->

    /**
     * item view 类型
     *
     * @see Type#LABEL
     * @see Type#DATA
     */
    enum Type {
        /**
         * Declaration order fixes the ordinals used as view type ids, LABEL 0 and DATA 1, both
         * below the type count of 2.
         */
        LABEL, //分类标签，电话咨询等
        DATA //服务
    }

    /**
     * Sectioned adapter that shows a consult label, the consult services, a family label and the
     * family services as one flat list. Label rows are told apart purely by position.
     */
    public class MyPrivateDoctorAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private Handler mHandler = new Handler();
        private List<DoctorServicePrivates> doctorConsults;
        private List<DoctorServicePrivates> familyDoctors;
        private List<DoctorServicePrivates> allService;//因为有两种type

        /**
         * Filled once in createAllService with exactly two positions: 0 and doctorConsults.size()
         * + 1.
         */
        private List<Integer> labelPosition;//0, sizeOfInquiryService + 1 标签(分类)出现的位置

        /**
         * PrivateDoctor Adapter
         *
         * @param context,this
         * @param doctorConsults,获取医生咨询的所有服务
         * @param familyDoctors, 获取家庭医生的所有服务
         */
        public MyPrivateDoctorAdapter(Context context, List<DoctorServicePrivates> doctorConsults,
                                      List<DoctorServicePrivates> familyDoctors) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.doctorConsults = doctorConsults;
            this.familyDoctors = familyDoctors;
            allService = new ArrayList<>();
            labelPosition = new ArrayList<>();
            createAllService();
        }

        /**
         * Builds the flat list once: an empty placeholder at index 0, the consult services, a
         * second placeholder, then the family services. With 2 consult and 3 family services the
         * list has 7 rows, with labels at 0 and 3. Later changes to the source lists are not
         * reflected.
         */
        private void createAllService() {
            allService.clear();
            allService.add(new DoctorServicePrivates());
            allService.addAll(doctorConsults);
            allService.add(new DoctorServicePrivates());
            allService.addAll(familyDoctors);

            labelPosition.add(0);
            labelPosition.add(doctorConsults.size() + 1);

        }

        @Override
        public int getCount() {
            return allService.size();
        }

        @Override
        public DoctorServicePrivates getItem(int position) {
            return allService.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let ListView recycle label rows and data rows separately. The tag
            // cast in each getter therefore always finds the matching holder class.
            return Type.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            // The placeholder objects at label positions are never read as services.
            return labelPosition.contains(position) ? Type.LABEL.ordinal() : Type.DATA.ordinal();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The trailing null is never reached, since getItemViewType returns only these two
            // values.
            return getItemViewType(position) == Type.DATA.ordinal() ? getDataView(position, convertView, parent)//服务
                    : getItemViewType(position) == Type.LABEL.ordinal() ? getLabelView(position, convertView, parent) : null;//分类标签

        }

        private View getLabelView(final int position, View convertView, ViewGroup parent) {
            LabelViewHolder mLabelViewHolder;

            //如果 convertView 为空，创建 View , 并创建 ViewHolder
            //View 和 ViewHolder 互相存放引用
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.inflate_doctor_service_item_label, parent, false);
                mLabelViewHolder = new LabelViewHolder();
                mLabelViewHolder.initViews(convertView);

                convertView.setTag(mLabelViewHolder);
            }
            //获取 ViewHolder，通过 ViewHolder 操作 item 数据
            else {
                mLabelViewHolder = (LabelViewHolder) convertView.getTag();
            }
            // Reset to visible on every bind, because a recycled label row may have been hidden
            // for an empty section.
            mLabelViewHolder.layConsultDoctor.setVisibility(View.VISIBLE);
            // Position 0 is always the consult label, and the only other label position is the
            // family label. With no consult services the family label sits at 1.
            if (position == 0) {
                mLabelViewHolder.labelName.setText("医生咨询");
                if(doctorConsults.isEmpty()){
                    mLabelViewHolder.layConsultDoctor.setVisibility(View.GONE);
                }
            } else {
                mLabelViewHolder.labelName.setText("家庭医生");
                if (familyDoctors.isEmpty()) {
                    mLabelViewHolder.layConsultDoctor.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private View getDataView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;

            //如果 convertView 为空，创建 View , 并创建 ViewHolder
            //View 和 ViewHolder 互相存放引用
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.inflate_doctor_service_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);

                convertView.setTag(mViewHolder);
            }
            //获取 ViewHolder，通过 ViewHolder 操作 item 数据
            else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Ellipsize and line limit are reset on every bind so the full description shows, even
            // in a recycled row.
            mViewHolder.tvServiceDescribe.setEllipsize(null); // 展开
            mViewHolder.tvServiceDescribe.setMaxLines(Integer.MAX_VALUE);

            final DoctorServicePrivates servicePrivate = allService.get(position);
            currentOperateService = allService.get(position);

            // The period text is the raw serviceUnits value; it is also reused in the fee text
            // below.
            mViewHolder.tvServicePeriod.setText(servicePrivate.getServiceUnits());
            mViewHolder.tvServiceName.setText(servicePrivate.getServiceName());
            if (StringUtil.isNull(servicePrivate.getServiceDescribe())) {
                mViewHolder.tvServiceDescribe.setText("服务描述:无");
            } else {
                mViewHolder.tvServiceDescribe.setText("服务描述:" + servicePrivate.getServiceDescribe());
            }
            //服务费用：
            if (servicePrivate.getServiceFee() == 0) {
                // A zero fee shows 免费 for either type. Otherwise type "4" shows the formatted fee
                // per unit, and type "5" shows it per length and unit: fee 300, length 3 and unit
                // 月 end in 元/3月. getDatas lets only these two types reach this adapter.
                mViewHolder.tvServiceFee.setText("免费");
            } else if ("4".equals(servicePrivate.getServiceType())) {
                mViewHolder.tvServiceFee.setText(NumberUtil.formatValue(servicePrivate.getServiceFee()) + "元/" + servicePrivate.getServiceUnits());
            } else if ("5".equals(servicePrivate.getServiceType())) {
                mViewHolder.tvServiceFee.setText(NumberUtil.formatValue(servicePrivate.getServiceFee()) + "元/" + servicePrivate.getServiceLength() + servicePrivate.getServiceUnits());
            }

            //点击立即购买
            mViewHolder.tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored before branching, because in guide mode the purchase continues later
                    // from LoginReceiver.
                    waitForBuyService = allService.get(position);
                    //游客模式
                    if (AppConfig.isGuideMode()) {
                        //登录
                        //注册广播
                        if (loginSuccessReceiver != null) {
                            // Each tap creates a new receiver, so the previous one is unregistered
                            // first to keep at most one registered.
                            getActivity().unregisterReceiver(loginSuccessReceiver);
                        }
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        getActivity().registerReceiver(loginSuccessReceiver, loginReceiverFilter);

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                        // After starting the login screen, the purchase waits for the
                        // "action_login_success" broadcast.
                        startActivity(intent);
                    } else {
                        jumpToBuyService();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holder for label rows. layConsultDoctor is the block that is hidden when its section has no
     * services.
     */
    public class LabelViewHolder {
        TextView labelName;
        private LinearLayout layConsultDoctor;

        public void initViews(View doctorServiceItemLabel) {
            labelName = (TextView) doctorServiceItemLabel.findViewById(R.id.tv_label_name);
            layConsultDoctor = (LinearLayout) doctorServiceItemLabel.findViewById(R.id.layout_consult_doctor);
        }
    }

    /**
     * Holder for data rows, stored as the view tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {

        TextView tvServicePeriod;
        TextView tvServiceName;
        TextView tvServiceDescribe;
        TextView tvServiceFee;
        TextView tvBuy;
        private TextView tvIsSpread;

        public void initViews(View convertView) {
            tvServicePeriod = (TextView) convertView.findViewById(R.id.tv_service_period);
            tvServiceName = (TextView) convertView.findViewById(R.id.tv_service_name);
            tvServiceDescribe = (TextView) convertView.findViewById(R.id.tv_service_describe);
            tvServiceFee = (TextView) convertView.findViewById(R.id.tv_service_fee);
            tvBuy = (TextView) convertView.findViewById(R.id.tv_buy);
            tvIsSpread = (TextView) convertView.findViewById(R.id.tv_is_spread);

        }
    }

    private DoctorServicePrivates currentOperateService;

    /**
     * Reads waitForBuyService, so it may run only after a buy tap has set it. Active services open
     * the order detail screen with bean and service; inactive ones show a toast.
     */
    private void jumpToBuyService() {
        if (waitForBuyService.serviceStatus) {
            Intent intent = new Intent(this,
                    PrivateDoctorOrderDetailActivity.class);
            intent.putExtra("bean", doctorBean);
            intent.putExtra("service", waitForBuyService);
            startActivity(intent);
        } else {
            ToastFactory.showToast(this, "暂未开放此服务");
        }
    }

    private DoctorServicePrivates waitForBuyService;

    /**
     * Handles a successful login. It rebuilds the bookmark requests with the new token and person
     * id, and recreates rq_deps without posting it. Then it continues the pending purchase. The
     * receiver stays registered until the next guest buy tap or onDestroy.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                initCollectRQs();//重登记收藏状态
                initRQs();//重登记 科室
                jumpToBuyService();
            }
        }
    }
}
