/*
 * onCreate resolves the province and city codes, builds an empty list and starts rqHospital.
 * rqHospital replaces both the hospitals list and the adapter rows, in the same order, from one
 * result. A tap then reads hospitals at the tapped row's position, so the two lists must stay
 * index-aligned. Picking a new city in ChooseCityActivity updates the codes and title and reloads.
 * onDestroy cancels any request the requester still has running.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamHospitalRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetHospitalListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择医院: lists the hospitals with physical-exam service in the city of the extras "provinceCode"
 * and "cityCode" and returns the one tapped as extra "hospital" with RESULT_OK. With
 * "changeCityEnable" the city in the title bar opens ChooseCityActivity, which gets the extra
 * "remoteMedicineSign", to change it.
 */
public class ChooseHospitalActivity extends BaseActivity {

    /**
     * Request code for ChooseCityActivity. onActivityResult checks for it before reading the
     * "city" extra.
     */
    private static final int REQ_CODE_PICK_CITY = 2;

    /**
     * One requester serves every reload, so onDestroy can cancel all of its requests at once.
     */
    private final PhysicalExamHospitalRequester requester = new PhysicalExamHospitalRequester();
    /**
     * Holds the Hospital objects in the same order as the adapter's name rows. The item click uses
     * the row position as an index into this list.
     */
    private final List<Hospital> hospitals = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String provinceCode;
    private String cityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hospital);
        setTitle("选择医院");
        setLeftImageButtonListener(finishActivity);
        // hasExtra is checked rather than null, so the HomeFragment value is used only when the
        // extra is absent. An extra that is present but holds null leaves the code null.
        provinceCode = getIntent().hasExtra("provinceCode") ? getIntent().getStringExtra("provinceCode") : HomeFragment.provinceCode;
        cityCode = getIntent().hasExtra("cityCode") ? getIntent().getStringExtra("cityCode") : HomeFragment.cityCode;
        // Without this extra no right-hand text is set, so the city cannot be changed and
        // onActivityResult never gets a city pick.
        if (getIntent().getBooleanExtra("changeCityEnable", false)) {
            // The title shows HomeFragment.cityName even when the city codes came from the intent
            // extras.
            setRightText(HomeFragment.cityName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes on this screen's remoteMedicineSign, which defaults to true when the
                    // extra is absent.
                    startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class).putExtra("remoteMedicineSign",
                            getIntent().getBooleanExtra("remoteMedicineSign", true)), REQ_CODE_PICK_CITY);
                }
            });
        }
        ListView listView = (ListView) findViewById(R.id.lv_hospital);
        // Starts with an empty row list. Rows appear only after rqHospital succeeds.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid only while hospitals and the adapter hold the same entries
                // in the same order.
                setResult(RESULT_OK, new Intent().putExtra("hospital", hospitals.get(position)));
                finish();
            }
        });
        rqHospital();
    }

    private void rqHospital() {
        City city = new City();
        city.setProvince(provinceCode);
        city.setCityCode(cityCode);
        showProgressDialog();
        // The province and city codes travel to the requester inside a City object.
        requester.queryOpenedServiceHospital(getToken(), city, new OnGetHospitalListener() {
            @Override
            public void onGetHospitalSuccess(List<Hospital> result) {
                hideProgressDialog();
                // Clears before adding, so a reload after a city change replaces the list instead
                // of appending to it.
                hospitals.clear();
                hospitals.addAll(result);
                // ArrayAdapter notifies the ListView on clear and on each add, so the rows follow
                // the hospitals list without an explicit notify.
                adapter.clear();
                for (Hospital hospital : result) {
                    adapter.add(hospital.getHospitalName());
                }
            }

            @Override
            public void onGetHospitalFail(Exception e) {
                hideProgressDialog();
                // The toast gets the exception's message and "获取医院失败" as its two texts. The list
                // keeps whatever it showed before.
                ToastFactory.showToast(getActivity(), e.getMessage(), "获取医院失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (any result other than RESULT_OK) leaves the current city and list
        // unchanged.
        if (requestCode == REQ_CODE_PICK_CITY && resultCode == Activity.RESULT_OK) {
            City city = (City) data.getSerializableExtra("city");
            // A result that carries no "city" leaves the current city and list as they are.
            if (city != null) {
                provinceCode = city.getProvince();
                cityCode = city.getCityCode();
                getRightTextView().setText(city.getCityName());
                rqHospital();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requester.cancelAllRequest();
    }
}
