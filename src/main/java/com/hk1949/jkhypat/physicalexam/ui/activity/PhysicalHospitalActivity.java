/*
 * Lists hospitals that offer physical-exam service in one city, and lets the user change the city
 * or open a hospital. It starts from the city code and name in HomeFragment's static fields and
 * requests hospitals for that city. Each response refills the same hospitals list the adapter was
 * built on. Picking a city through ChooseCityActivity replaces city and requests again. The
 * title's right action opens the package screen and closes this one.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.ui.activity.ChooseCityActivity;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamHospitalRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetHospitalListener;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalHospitalAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 体检机构列表界面
 */
public class PhysicalHospitalActivity extends NewBaseActivity {
    /**
     * Matches the city-picker result in onActivityResult.
     */
    private static final int REQ_CODE_CHANGE_CITY = 100;

    private CommonTitle title;
    private TextView changeCityButton;
    private ListView physicalHospitalListView;
    private TextView cityNameTextView;

    /**
     * Sent with every hospital query; replaced by the city the user picks.
     */
    private City city;
    /**
     * The same object handed to the adapter; after initValue it is only cleared and refilled,
     * never reassigned, so notifyDataSetChanged shows new rows.
     */
    private List<Hospital> hospitals;

    private PhysicalExamHospitalRequester phyExamHospitalRequester;
    private PhysicalHospitalAdapter physicalHospitalAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_hospital);

        // initValue must come before requestHospital, which reads city and hospitals; initRequest
        // must also run first to create the requester.
        initView();
        initValue();
        initEvent();
        initRequest();

        requestHospital();
    }


    @Override
    protected void initView() {
        title = findViewById(R.id.ct_title);
        physicalHospitalListView = findViewById(R.id.physical_hospitals);
        cityNameTextView = findViewById(R.id.city_name);
        changeCityButton = findViewById(R.id.change_city);
    }

    @Override
    protected void initValue() {
        city = new City();
        // Copied once, when the screen opens.
        city.setCityCode(HomeFragment.cityCode);
        city.setCityName(HomeFragment.cityName);
        cityNameTextView.setText(city.getCityName());

        hospitals = new ArrayList<>();
        physicalHospitalAdapter = new PhysicalHospitalAdapter(this, hospitals);
        physicalHospitalListView.setAdapter(physicalHospitalAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(PhysicalHospitalActivity.this, PhysicalPackageActivity.class);
                startActivity(intent);
                // Finishing means Back from the package screen skips this list.
                finish();
            }
        });

        changeCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhysicalHospitalActivity.this, ChooseCityActivity.class);
                // The picked city comes back through onActivityResult under REQ_CODE_CHANGE_CITY.
                startActivityForResult(intent, REQ_CODE_CHANGE_CITY);
            }
        });

        physicalHospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhysicalHospitalActivity.this, PhysicalHospitalDetailActivity.class);
                // The tapped hospital is passed whole under key_hospital; the cast lets it go into
                // the Intent.
                intent.putExtra("key_hospital", (Serializable) hospitals.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        phyExamHospitalRequester = new PhysicalExamHospitalRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phyExamHospitalRequester != null) {
            phyExamHospitalRequester.cancelAllRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored; an OK result is expected to carry a
        // City under "city".
        if (requestCode == REQ_CODE_CHANGE_CITY && resultCode == RESULT_OK) {
            city = (City) data.getSerializableExtra("city");
            cityNameTextView.setText(city.getCityName());
            // Reloads the list for the new city, showing the progress dialog again.
            requestHospital();
        }
    }

    private void requestHospital() {
        showProgressDialog("加载中");
        phyExamHospitalRequester.queryOpenedServiceHospital(mUserManager.getToken(), city, new OnGetHospitalListener() {
            @Override
            public void onGetHospitalSuccess(List<Hospital> hospitals) {
                hideProgressDialog();
                // Qualified with the outer class because the callback parameter shadows the field.
                PhysicalHospitalActivity.this.hospitals.clear();
                PhysicalHospitalActivity.this.hospitals.addAll(hospitals);
                // The adapter holds this same list, so a notify is enough to redraw.
                physicalHospitalAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetHospitalFail(Exception exception) {
                hideProgressDialog();
                // On failure the previous list stays on screen.
                Toast.makeText(PhysicalHospitalActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
