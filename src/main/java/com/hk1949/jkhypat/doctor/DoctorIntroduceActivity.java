/*
 * Shows a doctor's photo, name, technical title, hospital and self-introduction from a DoctorBean
 * passed in the launch intent. onCreate reads and checks that bean first, then binds the views,
 * fills them and wires the title bar; without the bean it shows a long toast and closes.
 */
package com.hk1949.jkhypat.doctor;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.widget.CommonTitle;

public class DoctorIntroduceActivity extends NewBaseActivity {
    /**
     * Intent extra key under which callers must put a Serializable DoctorBean; without it the
     * screen closes at once.
     */
    public static final String KEY_DOCTOR_INFO = "key_doctor_info";

    private CommonTitle commonTitle;
    private ImageView ivDoctor;
    private TextView tvDoctorname;
    private TextView tvTechnical;
    private TextView tvHospitalName;
    private TextView tvIntroduce;

    private DoctorBean doctor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_introduce);
        if(getAndVerifyLaunchParams()){
            initView();
            // initValue writes into the views found by initView, so this order must stay.
            initValue();
            initEvent();
        }else{
            Toast.makeText(getActivity(),"缺失启动参数",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        doctor = (DoctorBean) getIntent().getSerializableExtra(KEY_DOCTOR_INFO);
        // Only the presence of the bean is checked here.
        return doctor!=null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        ivDoctor = (ImageView) findViewById(R.id.iv_doctor);
        tvDoctorname = (TextView) findViewById(R.id.tv_doctorname);
        tvTechnical = (TextView) findViewById(R.id.tv_technical);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
    }

    @Override
    protected void initValue() {

        ImageLoader.displayImage(doctor.getPicPath(),ivDoctor,ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        tvDoctorname.setText(doctor.getPersonName());
        tvTechnical.setText(doctor.getTechnicalTitle());
        tvHospitalName.setText(doctor.getHospitalBasicInfo().getHospitalName());
        tvIntroduce.setText(doctor.getSelfIntroduction());
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }
}
