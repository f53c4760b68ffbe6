/*
 * Fills the order-detail views on the host activity from a private-doctor order: name, hospital,
 * title, order date, price and avatar. initView must run first because setData writes to the view
 * fields it looks up. The department line is handed to a new PubDoctorDepartment, which may set it
 * later, after a network request.
 */
package com.hk1949.jkhypat.doctor.pub;

import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.NumberUtil;

public class PubPrivateDoctorInfo {

	BaseActivity mActivity;
	public PubPrivateDoctorInfo(BaseActivity aivity){
		this.mActivity=aivity;
	}
	TextView tv_doctorname; 
	TextView tv_hospital_name;
	TextView tv_technical;
	TextView tv_introduce;
	ImageView iv_head;
	TextView tv_dep;
	private TextView tvPrice;
	/**
	 * Looks up all seven views by id on the activity layout and then binds the bean at once.
	 */
	public void initView(PrivateDoctorOrderBean bean){
		tv_doctorname = (TextView) mActivity.findViewById(R.id.tv_doctorname);
		tv_hospital_name = (TextView) mActivity.findViewById(R.id.tv_hospital_name);
		tv_technical = (TextView) mActivity.findViewById(R.id.tv_technical);
		tv_introduce = (TextView) mActivity.findViewById(R.id.tv_introduce);
		iv_head = (ImageView) mActivity.findViewById(R.id.iv_head);
		tv_dep = (TextView) mActivity.findViewById(R.id.tv_dep);
		tvPrice = (TextView) mActivity.findViewById(R.id.tv_price);
		setData(bean);
	}
	/**设置的医生信息*/
	private void setData(PrivateDoctorOrderBean bean){
		tv_doctorname.setText(bean.getPersonName());
		// Expects getDoctorInfo() and its hospital to be non-null, since both are dereferenced
		// directly here and below.
		tv_hospital_name.setText(bean.getDoctorInfo().getHospital().hospitalName);
		tv_technical.setText(bean.getDoctorInfo().technicalTitle);
		// tv_introduce shows the order date formatted as yyyy-MM-dd.
		tv_introduce.setText(DateUtil.getFormatDate(bean.getOrderDateTime(), "yyyy-MM-dd"));
		// The charge is formatted with the "#####0.0" pattern and prefixed with the yuan sign.
		tvPrice.setText("￥" + NumberUtil.formatValue(bean.getCharge(), "#####0.0"));
		ImageLoader.displayImage(bean.getDoctorInfo().picPath, iv_head,
				ImageLoader.getCommon(R.drawable.p_default_mine_pic));
		//科室
		PubDoctorDepartment departmentHelpder = new PubDoctorDepartment(mActivity);
		departmentHelpder.setDep(bean.getDoctorInfo(), tv_dep);
	}
}
