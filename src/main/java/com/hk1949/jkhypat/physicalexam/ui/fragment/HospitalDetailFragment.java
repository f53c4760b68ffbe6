/*
 * Shows one hospital's profile from the Hospital passed in the arguments under "key_hospital": its
 * level and type, a fixed rating, an optional HTML summary, address and phone rows, a picture
 * strip and a services list. onCreateView runs initView, initValue and initEvent in order, because
 * initValue fills the views found by initView. Tapping a picture opens HospitalPicDisplayActivity
 * with the tapped position and the hospital's whole picture list.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.data.model.DetailHospialInfo;
import com.hk1949.jkhypat.physicalexam.ui.activity.HospitalPicDisplayActivity;
import com.hk1949.jkhypat.physicalexam.ui.adapter.HospitalInfoAdapter;
import com.hk1949.jkhypat.physicalexam.ui.adapter.HospitalPicAdapter;
import com.hk1949.jkhypat.physicalexam.ui.adapter.HospitalServiceAdapter;
import com.hk1949.jkhypat.widget.HorizontalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医院简介
 */
public class HospitalDetailFragment extends NewBaseFragment {
    private TextView tvLevelType, tvGrade, tvHospitalIntroduce;
	private ListView lvService,lvHospitalInfo;
    private View layoutService,layoutPic,layoutHospitalInfo,layoutHospitalIntroduce;
	private Hospital hospital;
	private DetailHospialInfo detailHospialInfo;
	/**
	 * Holds exactly two rows, address then phone, rebuilt by initDatas. The same list instance is
	 * shown by hospitalInfoAdapter.
	 */
	private List<DetailHospialInfo> detailInfos = new ArrayList<DetailHospialInfo>();
	private HospitalInfoAdapter hospitalInfoAdapter;
	private HospitalServiceAdapter hospitalServiceAdapter;
	private HospitalPicAdapter hospitalPicAdapter;
	private HorizontalListView horizonListView;
	/**
	 * Icons for the two info rows: index 0 is the address row and index 1 is the phone row.
	 */
	private int[] pics = { R.drawable.location_icon, R.drawable.contact_phone };

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_physical_hospital_detail,
				container, false);
		initView(v);
		initValue();// 初始化数据
		initEvent();
		initRequest();// 其他请求
		return v;
	}

	@Override
	protected void initView(View view) {
		tvLevelType = (TextView) view.findViewById(R.id.tv_level_type);
		tvGrade = (TextView) view.findViewById(R.id.tv_grade);
		tvHospitalIntroduce = (TextView)view.findViewById(R.id.tv_introduce);
		lvService = (ListView) view.findViewById(R.id.lv_service);
		lvHospitalInfo = (ListView) view.findViewById(R.id.lv_hospital_info);
		horizonListView = (HorizontalListView) view
				.findViewById(R.id.horizon_listview);
		layoutService = view.findViewById(R.id.layout_service);
		layoutPic = view.findViewById(R.id.layout_pic);
		layoutHospitalInfo = view.findViewById(R.id.layout_hospital_info);
		layoutHospitalIntroduce = view.findViewById(R.id.layout_hospital_introduce);
	}

	@Override
	protected void initValue() {
		// The arguments must carry a Hospital under this key. No null check is made before its
		// fields are read.
		hospital = (Hospital) getArguments().getSerializable(
				"key_hospital");
		tvLevelType.setText(hospital.getHospitalLevelLabel() + " "
				+ hospital.getHospitalTypeLabel());// 设置医院等级
		// The rating text is a fixed value, not taken from the hospital.
		tvGrade.setText("5.0");// 评分
		// Without a summary object the whole introduction block is hidden. Otherwise the summary
		// text is rendered as HTML.
		if(hospital.getHospitalSummary() != null){
			layoutHospitalIntroduce.setVisibility(View.VISIBLE);
			tvHospitalIntroduce.setText(Html.fromHtml(hospital.getHospitalSummary().getSummary()));
		}else {
			layoutHospitalIntroduce.setVisibility(View.GONE);
		}
		// The rows are built before the adapter is created, so the list shows both rows on the
		// first layout.
		initDatas();
		hospitalInfoAdapter = new HospitalInfoAdapter(getActivity(), detailInfos);
		lvHospitalInfo.setAdapter(hospitalInfoAdapter);
		// When the picture list is null, the section's visibility is left as the layout defines it
		// and no adapter is attached. An empty list hides the section but still gets an adapter.
		if (hospital.getHospitalPics() != null) {// 医院图片
			int picVisible = hospital.getHospitalPics().isEmpty() ? View.GONE
					: View.VISIBLE;
			layoutPic.setVisibility(picVisible);
			hospitalPicAdapter = new HospitalPicAdapter(getActivity(),
					hospital.getHospitalPics());
			horizonListView.setAdapter(hospitalPicAdapter);
		}

		// Services follow the same rule as pictures: null leaves the section untouched, and empty
		// hides it.
		if (hospital.getHospitalServices() != null) {// 医院服务
			int hospitalVisible = hospital.getHospitalServices().isEmpty() ? View.GONE
					: View.VISIBLE;
			layoutService.setVisibility(hospitalVisible);
			hospitalServiceAdapter = new HospitalServiceAdapter(getActivity(),
					hospital.getHospitalServices());
			lvService.setAdapter(hospitalServiceAdapter);
		}

	}

	@Override
	protected void initEvent() {
		horizonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),HospitalPicDisplayActivity.class);
				intent.putExtra("key_pic_pos", position);
				// The cast succeeds only if the runtime list type is Serializable; otherwise it
				// throws ClassCastException.
				intent.putExtra("key_hospital_pic",(Serializable) hospital.getHospitalPics());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initRequest() {

	}

	@Nullable
	@Override
	public String getTitle() {
		return "医院简介";
	}

	private void initDatas() {
		// Clearing first keeps repeated calls from stacking rows, so two calls still give two
		// rows, not four.
		detailInfos.clear();
		detailHospialInfo = new DetailHospialInfo();
		detailHospialInfo.setDrawableId(pics[0]);
		detailHospialInfo.setHospitalContent("医院地址：" + hospital.getAddress());
		detailInfos.add(detailHospialInfo);

		detailHospialInfo = new DetailHospialInfo();
		detailHospialInfo.setDrawableId(pics[1]);
		detailHospialInfo.setHospitalContent("联系电话：" + hospital.getPhone());
		detailInfos.add(detailHospialInfo);
	}
}
