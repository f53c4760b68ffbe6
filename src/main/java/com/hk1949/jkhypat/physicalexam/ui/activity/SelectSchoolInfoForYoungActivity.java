/*
 * Walks the user through a chained choice of county, then school, then grade and class, ahead of
 * youth exam package selection. Cities are fetched on start, and again on each tap of the location
 * row when online. Picking a county fetches that county's schools and clears any chosen school and
 * grade/class, and picking a school clears grade/class, so later choices always belong to the
 * earlier ones. Each row refuses to open its dialog until the step before it is set. The confirm
 * button checks all four values, passes them in a Bundle under the KEY_ constants to
 * SelectPackageForYoungActivity, and finishes this screen.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.bean.County;
import com.hk1949.jkhypat.physicalexam.business.request.LocationRequester;
import com.hk1949.jkhypat.physicalexam.business.request.SchoolRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCitiesListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetSchoolListener;
import com.hk1949.jkhypat.physicalexam.data.model.School;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseCityCountyDialog;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseGradeClassDialog;
import com.hk1949.jkhypat.physicalexam.ui.dialog.ChooseSchoolDialog01;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolInfoForYoungActivity extends NewBaseActivity {
    /**
     * These extra keys are shared with SelectPackageForYoungActivity, which reads these exact
     * strings to rebuild the selection.
     */
    public static final String KEY_COUNTY = "key_county";
    public static final String KEY_SCHOOL = "key_school";
    public static final String KEY_GRADE = "key_grade";
    public static final String KEY_CLASS = "key_class";


    private CommonTitle title;
    private View sureButton;
    // 所选地区没有学校时显示的提示
    private View tip;
    // 选择城市和地区弹窗
    private ChooseCityCountyDialog chooseCityCountyDialog;
    // 选择城市和地区布局
    private ViewGroup chooseLocationLayout;
    // 显示城市和地区
    private TextView location;
    // 选择学校弹窗
    private ChooseSchoolDialog01 chooseSchoolDialog01;
    // 选择学校标签
    private View chooseSchoolLabel;
    // 选择学校布局
    private ViewGroup chooseSchoolLayout;
    // 显示学校
    private TextView school;
    // 选择年纪班级弹窗
    private ChooseGradeClassDialog chooseGradeClassDialog;
    // 选择年纪班级标签
    private View chooseGradeClassLabel;
    // 选择年纪班级布局
    private ViewGroup chooseGradeClassLayout;
    // 显示年纪班级
    private TextView gradeAndClass;


    // 位置相关请求器
    private LocationRequester locationRequester;
    // 学校相关请求器
    private SchoolRequester schoolRequester;


    // 选择的地区
    private County selectedCounty;
    // 选择的学校
    private School selectedSchool;
    // 选择的年级
    private int selectedGrade;
    // 选择的班级
    private int selectedClass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school_for_young_physical);
        initView();
        initValue();
        initEvent();
        initRequest();
        // This runs after initRequest because it needs locationRequester, so a city list is
        // requested before the user first taps the location row.
        requestCityAndCounty();
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        sureButton = findViewById(R.id.sure_button);
        tip = findViewById(R.id.tip);
        chooseCityCountyDialog = new ChooseCityCountyDialog(this);
        chooseLocationLayout = (ViewGroup) findViewById(R.id.choose_location_layout);
        location = (TextView) findViewById(R.id.tv_location);
        chooseSchoolDialog01 = new ChooseSchoolDialog01(this);
        chooseSchoolLabel = findViewById(R.id.choose_school_label);
        chooseSchoolLayout = (ViewGroup) findViewById(R.id.choose_school_layout);
        school = (TextView) findViewById(R.id.tv_school);
        chooseGradeClassDialog = new ChooseGradeClassDialog(this);
        chooseGradeClassLabel = findViewById(R.id.choose_grade_class_label);
        chooseGradeClassLayout = (ViewGroup) findViewById(R.id.choose_grade_class_layout);
        gradeAndClass = (TextView) findViewById(R.id.tv_grade_class);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        chooseLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在点击的时候，重新获取最新数据
                if (netConnect())
                    requestCityAndCounty();
                // The dialog opens even when offline; in that case no refresh is requested, and
                // netConnect has already shown its own toast.
                chooseCityCountyDialog.show();
            }
        });
        chooseCityCountyDialog.setOnSelectCountyListener(new ChooseCityCountyDialog.OnSelectCountyListener() {
            @Override
            public void onSelectCounty(City city, County county) {
                // selectCityCounty must run first, because requestSchools reads selectedCounty for
                // the county code. The school and grade/class picked under the previous county are
                // then cleared.
                selectCityCounty(city, county);
                requestSchools();
                unselectSchool();
                unselectGradeClass();
            }
        });
        chooseSchoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schools are only loaded per county, so the school dialog stays closed until a
                // county is chosen.
                if (selectedCounty == null) {
                    Toast.makeText(SelectSchoolInfoForYoungActivity.this, "请先选择地区", Toast.LENGTH_SHORT).show();
                } else {
                    chooseSchoolDialog01.show();
                }
            }
        });
        chooseSchoolDialog01.setOnSelectSchoolListener(new ChooseSchoolDialog01.OnSelectSchoolListener() {
            @Override
            public void onSelectSchool(School s) {
                // An emptied list (the county's schools failed to load) offers no school.
                if (s == null) {
                    return;
                }
                selectSchool(s);
                // The grade/class dialog is handed the new school, and any grade/class chosen
                // under the previous school is cleared.
                chooseGradeClassDialog.setSchool(s);
                unselectGradeClass();
            }
        });
        chooseGradeClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSchool == null) {
                    Toast.makeText(SelectSchoolInfoForYoungActivity.this, "请先选择学校", Toast.LENGTH_SHORT).show();
                } else {
                    chooseGradeClassDialog.show();
                }
            }
        });
        chooseGradeClassDialog.setOnSelectCountyListener(new ChooseGradeClassDialog.OnSelectGradeClassListener() {
            @Override
            public void onSelectGradeClass(int grade, int classNo) {
                selectGradeClass(grade, classNo);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alreadyInputNecessaryData toasts the first missing item and returns false, so
                // nothing is launched until all four values are set.
                if (alreadyInputNecessaryData()) {
                    Intent intent = new Intent(SelectSchoolInfoForYoungActivity.this, SelectPackageForYoungActivity.class);
                    intent.putExtras(getSelectResult());
                    startActivity(intent);
                    // Once finished, going back from the package screen does not return here; its
                    // change-school button starts a fresh instance instead.
                    finish();
                }
            }
        });
    }

    @Override
    protected void initRequest() {
        locationRequester = new LocationRequester();
        schoolRequester = new SchoolRequester();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending location and school requests when the screen is destroyed.
        super.onDestroy();
        if (locationRequester != null) {
            locationRequester.cancelAllRequest();
        }
        if (schoolRequester != null) {
            schoolRequester.cancelAllRequest();
        }
    }

    /**
     * 获取选择的结果
     */
    private Bundle getSelectResult() {
        // Grade and class go in as ints. A 0 in either would fail the launch check in
        // SelectPackageForYoungActivity, which is why alreadyInputNecessaryData rejects 0 first.
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_COUNTY, selectedCounty);
        bundle.putSerializable(KEY_SCHOOL, selectedSchool);
        bundle.putInt(KEY_GRADE, selectedGrade);
        bundle.putInt(KEY_CLASS, selectedClass);
        return bundle;
    }

    /**
     * 是否选择了所有必选数据
     */
    private boolean alreadyInputNecessaryData() {
        // The checks run in the order the user fills the form, so only the earliest gap is
        // reported. Grade and class count as missing when either is 0, the value
        // unselectGradeClass writes.
        if (selectedCounty == null) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedSchool == null) {
            Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedGrade == 0 || selectedClass == 0) {
            Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 选择城市和地区
     */
    private void selectCityCounty(City city, County county) {
        selectedCounty = county;
        // A null city or county adds an empty part, so a city with no county shows the city name
        // followed by a space. selectedCounty itself is stored as given, even if it is null.
        String text = (city == null ? "" : city.getCityName()) + " "
                + (county == null ? "" : county.getCountyName());
        location.setText(text);
    }

    /**
     * 选择学校
     */
    private void selectSchool(School school) {
        selectedSchool = school;
        // The field school is the TextView; the parameter shadows it, hence this.school.
        this.school.setText(school.getSchoolName());
    }

    /**
     * 取消选择学校
     */
    private void unselectSchool() {
        selectedSchool = null;
        // This placeholder marks the school as unchosen; the grade/class row uses the same text.
        school.setText("必选");
    }

    /**
     * 选择年级班级
     */
    private void selectGradeClass(int grade, int classNo) {
        selectedGrade = grade;
        selectedClass = classNo;
        gradeAndClass.setText(grade + "年级 " + classNo + "班");
    }

    /**
     * 取消选择年级班级
     */
    private void unselectGradeClass() {
        // 0 marks "not chosen" for both values; alreadyInputNecessaryData and
        // SelectPackageForYoungActivity both treat 0 as missing.
        selectedGrade = 0;
        selectedClass = 0;
        gradeAndClass.setText("必选");
    }

    /**
     * 所选地区是否有可供青少年体检的学校
     */
    private void haveYoungPhysical(boolean have) {
        // With no schools, the tip replaces both the school and grade/class rows. Neither dialog
        // can then be opened, and the confirm button stops at the missing school.
        tip.setVisibility(have ? View.GONE : View.VISIBLE);
        chooseSchoolLabel.setVisibility(have ? View.VISIBLE : View.GONE);
        chooseSchoolLayout.setVisibility(have ? View.VISIBLE : View.GONE);
        chooseGradeClassLabel.setVisibility(have ? View.VISIBLE : View.GONE);
        chooseGradeClassLayout.setVisibility(have ? View.VISIBLE : View.GONE);
    }

    /**
     * 请求城市和地区
     */
    private void requestCityAndCounty() {
        // The progress dialog is hidden on both outcomes. On success the city list is handed to
        // the city/county dialog; on failure only the exception message is toasted.
        showProgressDialog("加载中...");
        locationRequester.searchPhysicalCity(new OnGetCitiesListener() {
            @Override
            public void onGetCitiesSuccess(List<City> cities) {
                hideProgressDialog();
                chooseCityCountyDialog.setCities(cities);
            }

            @Override
            public void onGetCitiesFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(SelectSchoolInfoForYoungActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求学校
     */
    private void requestSchools() {
        showProgressDialog("加载中...");
        // This uses the county code of selectedCounty, so it is only called after selectCityCounty
        // has set it.
        schoolRequester.querySchoolByCounty(selectedCounty.getCountyCode(), new OnGetSchoolListener() {
            @Override
            public void onGetSchoolSuccess(List<School> schools) {
                hideProgressDialog();
                chooseSchoolDialog01.setSchools(schools);
                // An empty list hides the school and grade/class rows and shows the tip. On
                // failure, visibility is left as it was and the school dialog's list is emptied.
                haveYoungPhysical(!schools.isEmpty());
            }

            @Override
            public void onGetSchoolFail(Exception exception) {
                hideProgressDialog();
                // Handing over an empty list, rather than leaving the old one, keeps schools from
                // the previously chosen county out of the dialog.
                chooseSchoolDialog01.setSchools(new ArrayList<School>());
                Toast.makeText(SelectSchoolInfoForYoungActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 测试是否有网络
     */
    private boolean netConnect() {
        boolean netstate = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so all three checks
        // must pass for true; otherwise a toast reports that there is no connection.
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.isAvailable()) {
            netstate = true;
        } else {
            Toast.makeText(getActivity(), "无网路连接,请检查您的网络", Toast.LENGTH_SHORT).show();
        }
        return netstate;
    }
}
