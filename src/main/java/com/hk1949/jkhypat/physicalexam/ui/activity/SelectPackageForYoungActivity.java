/*
 * Lists the youth exam packages offered for one school, after the school-selection screen has
 * chosen a county, school, grade and class and passed them as intent extras. onCreate validates
 * those extras first, and only then builds views, fills the header, wires events, creates the
 * requester and fetches packages. If any extra is missing, it shows a toast and finishes without
 * doing the rest. Fetched packages go into a list shared with the list adapter. Tapping a row
 * opens the package detail screen with the package plus the school, grade and class.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.County;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.School;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalPackageAdapter;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPackageForYoungActivity extends NewBaseActivity {
    private CommonTitle title;
    // 更改学校
    private View changeSchoolButton;
    // 学校照片
    private ImageView schoolImage;
    // 学校名字
    private TextView schoolName;
    // 年级和班级
    private TextView gradeAndClass;
    // 套餐列表
    private ListView packagesListview;
    // 体检套餐适配器
    private PhysicalPackageAdapter physicalPackageAdapter;
    // 体检套餐集合
    private List<PhysicalExamService> physicalPackages = new ArrayList<>();
    // 获取套餐的请求器
    private PhysicalPackageRequester physicalPackageRequester;

    // 地区
    private County county;
    // 学校
    private School school;
    // 年级
    private int grade;
    // 班级
    private int classNo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_package_for_young_physical);
        // Order matters: initValue needs the views from initView, and requestPackages needs the
        // requester made in initRequest, so the whole chain runs only after the extras pass the
        // check.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestPackages();
        } else {
            Toast.makeText(this, "缺失启动参数", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void requestPackages() {
        showProgressDialog("加载中...");
        // The query uses the county's city and the school's id. On success, the list is cleared
        // and refilled in place rather than the field being reassigned, so the list instance given
        // to the adapter in initValue is the one updated before notifyDataSetChanged. On failure,
        // the current rows stay and the exception message is toasted.
        physicalPackageRequester.queryYoungPackage(county.getCity(), school.getSchoolIdNo(), new OnGetAllPackageListener() {
            @Override
            public void onGetAllPackageSuccess(long totalRecord, List<PhysicalExamService> packages) {
                hideProgressDialog();
                physicalPackages.clear();
                physicalPackages.addAll(packages);
                physicalPackageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetAllPackageFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(SelectPackageForYoungActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        county = (County) intent.getSerializableExtra("key_county");
        school = (School) intent.getSerializableExtra("key_school");
        grade = intent.getIntExtra("key_grade", 0);
        classNo = intent.getIntExtra("key_class", 0);
        // The keys match the constants in SelectSchoolInfoForYoungActivity. Grade and class
        // default to 0 when absent, and 0 counts as missing, the same value the selection screen
        // writes for an unchosen grade or class.
        return county != null && school != null && grade != 0 && classNo != 0;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        changeSchoolButton = findViewById(R.id.change_school);
        schoolImage = (ImageView) findViewById(R.id.school_image);
        schoolName = (TextView) findViewById(R.id.school_name);
        gradeAndClass = (TextView) findViewById(R.id.grade_and_class);
        packagesListview = (ListView) findViewById(R.id.physical_packages);
    }

    @Override
    protected void initValue() {
        ImageLoader.displayImage(school.getPicPath(), schoolImage, R.drawable.default_liebiao_fuwu);
        schoolName.setText(school.getSchoolName());
        gradeAndClass.setText(grade + "年级 " + classNo + "班");
        physicalPackageAdapter = new PhysicalPackageAdapter(this, physicalPackages);
        packagesListview.setAdapter(physicalPackageAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        changeSchoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPackageForYoungActivity.this, SelectSchoolInfoForYoungActivity.class);
                startActivity(intent);
                // Finishing here keeps only one of the two screens open, since the selection
                // screen also finishes itself when it starts this one.
                finish();
            }
        });
        packagesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                intent.putExtra("phyHosInfo", (Serializable) physicalPackages.get(position));
                // Postage is added only when the package has hospital info; otherwise the detail
                // screen gets no postAge extra at all.
                if(physicalPackages.get(position).getHospitalBasicInfo() != null)
                    intent.putExtra("postAge", physicalPackages.get(position).getHospitalBasicInfo().getPostage());
                intent.putExtra("key_physical_business_type", PhysicalBusinessType.YOUNG_LYG);
                // The detail screen receives school, grade and class under the keys "school",
                // "grade" and "class", not the key_ names this screen was started with.
                intent.putExtra("school", school);
                intent.putExtra("grade", grade);
                intent.putExtra("class", classNo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        physicalPackageRequester = new PhysicalPackageRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester exists only if the launch extras were valid, because initRequest is
        // skipped otherwise; the null check covers destruction after that early finish.
        if (physicalPackageRequester != null) {
            physicalPackageRequester.cancelAllRequest();
        }
    }
}
