/*
 * Lists the hospitals of a chosen province and city so the user can pick one and go on to
 * ChooseDoctorActivity. The codes start from HomeFragment's static fields. initRQs builds two
 * request proxies: one posts the codes for the hospital list, the other fetches the hospital type
 * and level dictionaries. Both replies fill fields the adapter reads: hospitalLists holds the
 * rows, and typeMap and levelMap turn each hospital's type and level codes into labels. Pull-down
 * refresh and a city picked in ChooseCityActivity both rerun the hospital request with the current
 * codes.
 */
package com.hk1949.jkhypat.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.data.net.HospitalUrl;
import com.hk1949.jkhypat.global.ui.activity.ChooseCityActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseHospitalActivity extends BaseActivity {

    /**
     * Sent with every hospital request and passed on to ChooseDoctorActivity; they start from
     * HomeFragment and are replaced when a city is chosen.
     */
    private String provinceCode;
    private String cityCode;

    /**
     * Backing list for the adapter; it is cleared and refilled on each hospital reply that
     * getSuccess accepts.
     */
    private ArrayList<Hospital> hospitalLists = new ArrayList<Hospital>();
    PullToRefreshListView ptrListView;
    HospitalListAdapter listAdapter;
    JsonRequestProxy rqDict;
    /**
     * Maps a dictionary code to its display label; a hospital whose type or level code is not a
     * key here shows empty text.
     */
    HashMap<String, String> typeMap = new HashMap<>();
    HashMap<String, String> levelMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hospital2);

        provinceCode = HomeFragment.provinceCode;
        cityCode = HomeFragment.cityCode;

        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        listAdapter = new HospitalListAdapter();
        ptrListView.setAdapter(listAdapter);

        // Pull-down reloads the whole list for the current province and city.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqHospital();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        setTitle("咨询医生");
        setLeftImageButtonListener(finishActivity);
        // Puts the location icon to the left of the city name shown on the right of the title bar.
        this.getRightTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.dingwei,0,0,0);
        setRightText(HomeFragment.cityName,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 2 is the one onActivityResult checks before it accepts the chosen
                // city.
                Intent intent = new Intent(getActivity(),ChooseCityActivity.class);
                intent.putExtra("remoteMedicineSign",true);
                intent.putExtra("physicalServiceSign",false);
                getActivity().startActivityForResult(intent,2);
            }
        });
        // initRQs must run first, because rqHospital and rqTypeAndLevel use the proxies it creates
        // and both fields are null before it. The two requests run side by side, and both replies
        // end in notifyDataSetChanged, so whichever arrives second still leaves the rows with both
        // names and labels.
        initRQs();
        rqHospital();
        rqTypeAndLevel();

    }

    private void rqTypeAndLevel(){
        // The body is the JSON array string ["hospital_type","hospital_level"], and the reply's
        // data object carries one array under each of these names.
        JSONArray array = new JSONArray();
        array.put("hospital_type");
        array.put("hospital_level");
        rqDict.post(array.toString());
    }
    private void initRQs() {
        rqDict = new JsonRequestProxy(URL.querySysDict());
        rqDict.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject res) {
                if(res!=null){
                    try {
                        JSONObject data = res.getJSONObject("data");
                        JSONArray hospital_type = data.getJSONArray("hospital_type");
                        // The map is cleared only after data and its hospital_type array have been
                        // read, so a reply without them leaves the old type labels in place.
                        typeMap.clear();
                        for(int i=0;i<hospital_type.length();i++){
                            JSONObject obj = hospital_type.getJSONObject(i);
                            String value = obj.optString("value");
                            String label = obj.optString("label");
                            // Entries lacking a label or value are skipped; if a value repeats,
                            // the label of its last entry wins.
                            if(StringUtil.isNull(label)||StringUtil.isNull(value)){
                                continue;
                            }
                            typeMap.put(value,label);
                        }
                        // A missing hospital_level array throws here after typeMap is already
                        // rebuilt, so types update while levels keep their previous labels and the
                        // list is not redrawn.
                        JSONArray hospital_level = data.getJSONArray("hospital_level");
                        levelMap.clear();
                        for(int i=0;i<hospital_level.length();i++){
                            JSONObject obj = hospital_level.getJSONObject(i);
                            String value = obj.optString("value");
                            String label = obj.optString("label");
                            if(StringUtil.isNull(label)||StringUtil.isNull(value)){
                                continue;
                            }
                            levelMap.put(value,label);
                        }
                        // getView reads the maps, so rows already drawn must be redrawn to pick up
                        // labels that arrived after the hospital list.
                        listAdapter.notifyDataSetChanged();
                        Logger.e("refresh");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
            }
        });
        rq_hospital = new JsonRequestProxy(getActivity(), HospitalUrl.getAllHospital());
        rq_hospital.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                // Progress and refresh indicators are stopped before parsing, so they end even
                // when the reply is rejected.
                hideProgressDialog();
                ptrListView.onRefreshComplete();
                hospitalOnResponse(response);
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            private void hospitalOnResponse(String response) {
                // A null result leaves hospitalLists untouched, so the previous rows stay on
                // screen.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        // The list is cleared before parsing. If an entry lacks an integer
                        // hospitalIdNo, getInt throws, a toast is shown and only the hospitals
                        // before that entry remain; for example, a failure at index 3 leaves three
                        // rows.
                        hospitalLists.clear();
                        JSONArray jsonData = jo.optJSONArray("data");
                        if (jsonData != null) {
                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject object = jsonData.getJSONObject(i);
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

                                hospitalLists.add(hospital);


                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                    // Redraws after a full parse and also after the partial list left by a parse
                    // error.
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
                hideProgressDialog();
                ptrListView.onRefreshComplete();
            }
        });
    }

    /**
     * Reads the activity's hospitalLists, typeMap and levelMap directly; its count follows the
     * list, so every change to the list is followed by notifyDataSetChanged.
     */
    private class HospitalListAdapter extends BaseAdapter {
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Recycled rows reuse the ViewHolder stored as the view's tag, which avoids
            // findViewById on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_hospital_listview, null);
                mViewHolder = new ViewHolder();

                mViewHolder.tvHosName = (TextView) convertView.findViewById(R.id.tvHosName);
                mViewHolder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);
                mViewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
                mViewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
                mViewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final Hospital bean = getItem(position);

            ImageLoader.displayImage(bean.getPicPath(), mViewHolder.ivPic, R.drawable.default_shangpin);
            mViewHolder.tvHosName.setText(bean.getHospitalName());
            Logger.e("type "+ (StringUtil.isNull(typeMap.get(bean.getHospitalType()))?"":typeMap.get(bean.getHospitalType())));
            Logger.e("rank "+(StringUtil.isNull(levelMap.get(bean.getHospitalLevel()))?"":levelMap.get(bean.getHospitalLevel())));
            // Type and rank show the dictionary label for the hospital's code, or empty text until
            // the dictionary reply arrives or when the code has no label.
            mViewHolder.tvType.setText(StringUtil.isNull(typeMap.get(bean.getHospitalType()))?"":typeMap.get(bean.getHospitalType()));
            mViewHolder.tvRank.setText(StringUtil.isNull(levelMap.get(bean.getHospitalLevel()))?"":levelMap.get(bean.getHospitalLevel()));
            mViewHolder.tvAddress.setText(bean.getAddress());
            // A new listener per bind captures this row's hospital, so a recycled view opens the
            // hospital it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),ChooseDoctorActivity.class);
                    // The city name is taken from the title text, which onActivityResult updates
                    // together with cityCode and provinceCode, so the three match.
                    intent.putExtra("cityName",getRightTextView().getText());
                    intent.putExtra("cityCode",cityCode);
                    intent.putExtra("provinceCode",provinceCode);
                    intent.putExtra("hospitalId",bean.getHospitalIdNo());
                    intent.putExtra("hospitalName",bean.getHospitalName());
                    intent.putExtra("hospitalCode",bean.getHospitalCode());
                    startActivity(intent);
                    // Finishing here removes the hospital list from the back stack once a hospital
                    // is chosen.
                    finish();
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView tvHosName;
            public TextView tvRank;
            public TextView tvType;
            public TextView tvAddress;
            public ImageView ivPic;
        }

    }



    private JsonRequestProxy rq_hospital;

    /**
     * cancel() is called on the proxy before the new province and city are posted, because both
     * pull-down and a city change can call this while a request is still pending.
     */
    public void rqHospital() {
        rq_hospital.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("provinceCode", provinceCode);
            params.put("cityCode", cityCode);
            // remoteMedicineSign is always true here, the same flag that is passed to
            // ChooseCityActivity.
            params.put("remoteMedicineSign", true);
            rq_hospital.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is hidden in onResult or onResponseError of the hospital listener.
        showProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city picker's reply (request code 2) with RESULT_OK and a non-null City extra
        // changes the location; otherwise the current codes and list stay.
        if(requestCode==2&&resultCode== Activity.RESULT_OK){
            City city = (City) data.getSerializableExtra("city");
            if(city!=null){
                provinceCode = city.getProvince();
                cityCode = city.getCityCode();
                getRightTextView().setText(city.getCityName());
                rqHospital();

            }
        }
    }
}
