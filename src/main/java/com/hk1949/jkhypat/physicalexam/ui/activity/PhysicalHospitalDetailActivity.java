/*
 * Shows one hospital's detail screen: the hospital passed in the launch intent fills the title,
 * picture, a two-colour level and type badge, a list of at most two services, and two tabbed
 * fragments that each receive the same hospital in their arguments. onCreate runs the init steps
 * only after the hospital extra is read. initView must come before initValue and initEvent,
 * because those use the views and the call dialog it creates. The title's right button opens a
 * confirmation dialog that dials the hospital's phone, or shows a toast when there is no number.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.ui.adapter.HospitalIntroduceAdapter;
import com.hk1949.jkhypat.physicalexam.ui.fragment.HospitalDetailFragment;
import com.hk1949.jkhypat.physicalexam.ui.fragment.HospitalPhysicalPackageFragment;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.PhoneCallUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检医院详情
 */
public class PhysicalHospitalDetailActivity extends NewBaseActivity {

    /**
     * Intent extra key holding the Serializable Hospital; the same key is reused for each
     * fragment's argument Bundle.
     */
    public static final String KEY_HOSPITAL = "key_hospital";

    /**
     * Rows shown in lvService, filled once in initValue with at most the first two hospital
     * services.
     */
    private List<Hospital.HospitalService> services = new ArrayList<>();
    private HospitalIntroduceAdapter hospitalIntroduceAdapter;
    private ImageView hospitalPic;
    private CommonTitle title;
    private TextView tvLevelType;
    private ViewPager viewPager;
    private TabLayout tabPageIndicator;
    private ListView lvService;
    private List<NewBaseFragment> fragments;
    private Hospital hospital;
    private TextView hospitalNameTextView;
    private CommonTipDialog callHospitalTipDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_physical_hospital_detail);

        // A missing hospital ends the screen with a toast, so every later step may assume hospital
        // is non-null.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this,"启动参数错误",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // The extra is cast to Hospital, and the method reports true only when it is non-null.
        hospital = (Hospital) getIntent().getSerializableExtra(KEY_HOSPITAL);
        return hospital != null ? true : false;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        hospitalPic = (ImageView) findViewById(R.id.hospital_pic);
        tvLevelType = (TextView) findViewById(R.id.tv_level_type);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabPageIndicator = (TabLayout) findViewById(R.id.indicator);
        lvService = (ListView) findViewById(R.id.lv_service);
        // The dialog is built here, before initValue sets its title and initEvent attaches its
        // listener.
        callHospitalTipDialog = new CommonTipDialog(this, R.style.dialog_warn);
    }

    @Override
    protected void initValue() {
        callHospitalTipDialog.setTitle("医院电话："+hospital.getPhone());
        callHospitalTipDialog.setPositiveButton("拨号");
        title.setTitle(hospital.getHospitalName());
        ImageLoader.displayImage(hospital.getPicPath(),hospitalPic, ImageLoader.getCommon(
                R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
        //医院类型只显示前两个字
        String type = "";
        if (StringUtil.isNull(hospital.getHospitalTypeLabel())) {
            type = "";
        } else {
            // The type text is cut to at most its first two characters.
            type = hospital.getHospitalTypeLabel().substring(0, Math.min(2, hospital.getHospitalTypeLabel().length()));
        }
        // A null level becomes empty, so the badge text is level, a space, then type: level "三甲"
        // and type "综合" give "三甲 综合".
        String level = hospital.getHospitalLevelLabel() == null ? "" : hospital.getHospitalLevelLabel();
        tvLevelType.setText(level+ " "+
                type);
        //为了让字段变色 需要知道字段的长度
        int valueLength = tvLevelType.getText().toString().length();

        SpannableStringBuilder builder = new SpannableStringBuilder(tvLevelType.getText().toString());

        BackgroundColorSpan grgs = new BackgroundColorSpan(Color.rgb(44,183,116));
        BackgroundColorSpan orgs = new BackgroundColorSpan(Color.rgb(246,124,58));
        if (level.length() > 0) {
            // The green background covers only the level characters, which is 0 to 2 for "三甲 综合";
            // no green span is set for an empty level.
            builder.setSpan(grgs,0,level.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Orange covers the type characters at the end, and nothing when no type label was
        // present.
        builder.setSpan(orgs,valueLength - type.length(),valueLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tvLevelType.setText(builder);
        fragments = new ArrayList<>();
        fragments.add(new HospitalPhysicalPackageFragment());
        fragments.add(new HospitalDetailFragment());
        // Each fragment gets its own Bundle with the same hospital under KEY_HOSPITAL.
        for (int i = 0; i < fragments.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_HOSPITAL,hospital);
            fragments.get(i).setArguments(bundle);
        }
        //最多显示前两个服务
        if (hospital.getHospitalServices() != null && !hospital.getHospitalServices().isEmpty()) {
            // The loop walks every service but keeps only indices 0 and 1, so a hospital with five
            // services shows two.
            for (int i = 0; i < hospital.getHospitalServices().size(); i++) {
                if (i < 2) {
                    services.add(hospital.getHospitalServices().get(i));
                }
            }
        }
        hospitalIntroduceAdapter = new HospitalIntroduceAdapter(getActivity(),services);
        lvService.setAdapter(hospitalIntroduceAdapter);
        // The pager returns the prebuilt fragment instances by position, and the tab labels come
        // from each fragment's getTitle through getPageTitle once setupWithViewPager links the
        // TabLayout.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragments.get(position).getTitle();
            }
        });
        tabPageIndicator.setupWithViewPager(viewPager);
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
                // A null or empty phone skips the dialog, whose title, set in initValue, would
                // otherwise show no number.
                if (hospital.getPhone() != null && hospital.getPhone().length() != 0) {
                    callHospitalTipDialog.show();
                } else {
                    Toast.makeText(PhysicalHospitalDetailActivity.this,"当前医院的电话号码无效",Toast.LENGTH_SHORT).show();
                }
            }
        });
        callHospitalTipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Dialing uses the same phone checked in onRightClick, since the dialog is only
                // shown when that number is non-empty.
                PhoneCallUtil.dial(PhysicalHospitalDetailActivity.this,hospital.getPhone());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void initRequest() {

    }
}
