/*
 * Collects paper-invoice details: a title for a person or a company, a taxpayer number for
 * companies, a mailing address picked in MyAddressActivity, and a mailing method picked from two
 * fixed options. The setters for address, tax number, mailing method and title only fill fields,
 * and initViews copies them into the views once, so only values set before initViews show up.
 * receiptObject decides which title field is visible and which one getReceiptHeader reads. The
 * getters read the live views and throw IllegalStateException with a prompt message when a
 * required entry is empty, so callers catch it and show the message.
 */
package com.hk1949.jkhypat.product.receipt;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.global.data.model.DataModel;
import com.hk1949.jkhypat.mine.address.activity.MyAddressActivity;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.OneColumnPickDialog;

import java.util.ArrayList;
import java.util.List;

public class PaperReceiptFragment extends BaseFragment {
	/** 发票抬头：个人 */
	public static final int RECEIPT_PERSON = 1;
	/** 发票抬头：单位 */
	public static final int RECEIPT_COMPANY = 2;
	
	/**
	 * Lets onActivityResult tell the address picker's result apart from other results.
	 */
	private static final int REQ_CODE_CHOOSE_ADDRESS = 1;

	/**
	 * Starts as person, so a caller that never calls setReceiptObject gets the personal-name
	 * layout.
	 */
	private int receiptObject = RECEIPT_PERSON;

	// 控件
	private EditText et_receit_person_head, et_receit_company_head;// 发票抬头
	private EditText etTaxNumber;
	private TextView tvReceiptAddress, tvReceiptType; //发票寄送地址,发票寄送方式
	private ImageView ivCompany, ivPerson;// 单位,个人
	private RelativeLayout layoutPerson, layoutCompany;// 个人,单位

	private RelativeLayout layoutSendReport, layoutReceiptAddress;

	/**
	 * Dialog positions index into this list: position 0 maps to id "1" (registered mail), position
	 * 1 to id "2" (express).
	 */
	private List<ReceiptType> receiptTypes = new ArrayList<PaperReceiptFragment.ReceiptType>();//发票类型列表
	
	// 用于传值
	private AddressEntity reciveAddress;// 地址对象
	private String address;// 地址
	private String taxNumber;// 纳税人识别号
	/**
	 * Mailing method id, "1" or "2"; initTaxWay turns a null or empty value into "1".
	 */
	private String taxWayNo;
	private String receiptHeadStr;

	@Override
	public void initRQs() {
	}

	@Override
	public void initViews() {
		setRootView(inflate(R.layout.fragment_receipt_paper));
		et_receit_person_head = (EditText) findViewById(R.id.et_receit_person_head);
		et_receit_company_head = (EditText) findViewById(R.id.et_receit_company_head);
		etTaxNumber = (EditText) findViewById(R.id.et_receipt_no);

		tvReceiptAddress = (TextView) findViewById(R.id.tv_receipt_address);
		tvReceiptType = (TextView) findViewById(R.id.tv_receipt_type);
		
		ivCompany = (ImageView) findViewById(R.id.iv_company);
		ivPerson = (ImageView) findViewById(R.id.iv_person);
		layoutPerson = (RelativeLayout) findViewById(R.id.layout_person);
		layoutCompany = (RelativeLayout) findViewById(R.id.layout_company);

		layoutSendReport = (RelativeLayout) findViewById(R.id.layout_send_report);
		layoutReceiptAddress = (RelativeLayout) findViewById(R.id.layout_receipt_address);
		
		// Opens the address list in choose-and-use mode; the picked address comes back in
		// onActivityResult under REQ_CODE_CHOOSE_ADDRESS.
		layoutReceiptAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyAddressActivity.class);
				intent.putExtra("choose", true);

				intent.putExtra("key_work_mode", MyAddressActivity.WorkMode.CHOOSE_AND_USE);
				startActivityForResult(intent, REQ_CODE_CHOOSE_ADDRESS);				
			}
		});//选择寄送地址
		
		layoutSendReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseReceiptType();
			}
		});//选择发票寄送方式

		initValue();// 初始化个人或者单位
		initEvent();// 单位与个人
		initReceiptData();//发票寄送方式选择
		initTaxWay();//设置寄送方式
		
		// Shows only the preset text; reciveAddress stays null until the user picks an address, so
		// getReceiptAddressObj can pass its check and still return null.
		tvReceiptAddress.setText(address);
	}

	/**
	 * Matches the selector icons and visible fields to receiptObject, then puts the preset title
	 * into the matching field; the tax number is prefilled only in company mode.
	 */
	private void initValue() {
		ivPerson.setSelected(true);
		ivCompany.setSelected(false);
		if (getReceiptObject() == RECEIPT_PERSON) {
			ivPerson.setSelected(true);
			ivCompany.setSelected(false);
			setReceiptOwnerInfo();
			et_receit_person_head.setText(receiptHeadStr);

		} else {
			ivPerson.setSelected(false);
			ivCompany.setSelected(true);
			setReceiptOwnerInfo();
			et_receit_company_head.setText(receiptHeadStr);
			etTaxNumber.setText(taxNumber);
		}
	}

	/**
	 * Switching rows keeps the text already typed in the hidden field, but getReceiptHeader reads
	 * only the field for the current mode.
	 */
	private void initEvent() {
		layoutPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivPerson.setSelected(true);
				ivCompany.setSelected(false);
				setReceiptObject(RECEIPT_PERSON);
				setReceiptOwnerInfo();
			}
		});

		layoutCompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivCompany.setSelected(true);
				ivPerson.setSelected(false);
				setReceiptObject(RECEIPT_COMPANY);
				setReceiptOwnerInfo();
			}
		});
	}

	/**
	 * Changes only visibility and hints; a receiptObject other than 1 or 2 leaves the views as
	 * they are.
	 */
	private void setReceiptOwnerInfo() {
		if (receiptObject == RECEIPT_PERSON) {
			//个人进入编辑个人姓名状态
			et_receit_person_head.setHint("请填写个人姓名");
			et_receit_person_head.setVisibility(View.VISIBLE);//名字输入框
			et_receit_company_head.setVisibility(View.GONE);//公司名称输入框
			etTaxNumber.setVisibility(View.GONE);
		} else if (receiptObject == RECEIPT_COMPANY) {
			et_receit_company_head.setVisibility(View.VISIBLE);
			et_receit_company_head.setHint("请填写单位名称");
			et_receit_person_head.setVisibility(View.GONE);
			etTaxNumber.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * After this runs, getTaxWayNo is non-null; a value other than "1" or "2" keeps it but leaves
	 * the label text unchanged.
	 */
	private void initTaxWay(){
		if(StringUtil.isNull(getTaxWayNo())){
			setTaxWayNo("1");
		}
		
		if (getTaxWayNo().equals("1")) {
			tvReceiptType.setText("挂号信寄送");
		} else if (getTaxWayNo().equals("2")) {
			tvReceiptType.setText("快递寄送");
		} 
	}
	
	//挑选发票寄送方式
	private void chooseReceiptType() {
		// A new dialog is built on each tap; picking position 1, for example, sets taxWayNo to "2"
		// and the label to express delivery.
		OneColumnPickDialog<ReceiptType> typeDialog = new OneColumnPickDialog<ReceiptType>(getActivity());
		typeDialog.setData(receiptTypes);//该列表只包含两个内容：挂号寄送和快递寄送
		typeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
			@Override
			public void onPick(int position) {
				ReceiptType selectedType = receiptTypes.get(position);
				setTaxWayNo(selectedType.getTypeId());
				tvReceiptType.setText(selectedType.getTypeName());

			}
		});
		typeDialog.setDisplayer(new OneColumnPickDialog.Displayer() {

			@Override
			public CharSequence display(int index) {
				ReceiptType type = receiptTypes.get(index);
				return type.getTypeName();
			}
		});
		typeDialog.show();
	}


	// 得到个人或者单位发票抬头
	public String getReceiptHeader() throws IllegalStateException {
		// Any mode other than RECEIPT_PERSON is treated as company; the exception message is the
		// same prompt the user sees as the field hint.
		String receiptHeader = "";
		if (receiptObject == RECEIPT_PERSON) {//个人
			if (TextUtils.isEmpty(et_receit_person_head.getText().toString())) {
				throw new IllegalStateException("请填写个人姓名");
			} else {
				receiptHeader = et_receit_person_head.getText().toString();
			}
		} else {//团体
			if (TextUtils.isEmpty(et_receit_company_head.getText().toString())) {
				throw new IllegalStateException("请填写单位名称");
			} else {
				receiptHeader = et_receit_company_head.getText().toString();
			}
		}
		return receiptHeader;
	}

	// 得到收货地址
	public AddressEntity getReceiptAddressObj() {
		// Checks the displayed text, not the address object itself.
		if (StringUtil.isNull(tvReceiptAddress.getText().toString())) {
			throw new IllegalStateException("发票寄送地址不能为空");
		} else {
			return reciveAddress;
		}
	}
	public int getReceiptObject() {
		return receiptObject;
	}

	public void setReceiptObject(int receiptObject) {
		this.receiptObject = receiptObject;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the previous address and text in place.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_CHOOSE_ADDRESS ) {
			reciveAddress = (AddressEntity) data.getSerializableExtra("key_choosed_address");
			displayReceiptAddress();
		}
	}
	
	/**
	 * Builds "name phone", a line break, then province, city, county and street joined with no
	 * separators; a null address leaves the text unchanged.
	 */
	private void displayReceiptAddress(){
		if(reciveAddress!=null){
			StringBuilder sb = new StringBuilder();
			
			sb.append(reciveAddress.getName())
			.append(" ")
			.append(reciveAddress.getPhone())
			.append("\n")
			.append(reciveAddress.getProvince())
			.append(reciveAddress.getCity())
			.append(reciveAddress.getCounty())
			.append(reciveAddress.getAddress());
			
			tvReceiptAddress.setText(sb.toString());
		}
	}
	
	// 地址
	public void setAddress(String txt) {
		this.address = txt;
	}

	public void setTaxNumber(String txt) {
		this.taxNumber = txt;
	}

	/**
	 * Reads the input field, not the value given to setTaxNumber, and throws whenever it is empty
	 * in either mode, so callers ask for it only in company mode.
	 */
	public String getTaxNumber() throws IllegalStateException {
		if(StringUtil.isNull(etTaxNumber.getText().toString())){
			throw new IllegalStateException("请填写纳税人识别号");
		}
		return etTaxNumber.getText().toString();
	}

	public String getTaxWayNo() {
		return taxWayNo;
	}

	public void setTaxWayNo(String taxWayNo) {
		this.taxWayNo = taxWayNo;
	}

	public void setReceiptHead(String txt) {
		this.receiptHeadStr = txt;
	}

	private void initReceiptData() {// 初始化发票寄送方式的类型
		// Clearing first keeps the list at two entries if initViews runs again.
		receiptTypes.clear();// 先清空
		
		ReceiptType t1 = new ReceiptType();
		t1.setTypeId("1");
		t1.setTypeName("挂号信寄送");
		receiptTypes.add(t1);
		
		ReceiptType t2 = new ReceiptType();
		t2.setTypeId("2");
		t2.setTypeName("快递寄送");
		receiptTypes.add(t2);
	}
	
	/**
	 * Pairs the id stored as taxWayNo with the name shown in the picker and the label.
	 */
	public class ReceiptType extends DataModel{
		
		private String typeId;
		private String typeName;
		
		public String getTypeId() {
			return typeId;
		}
		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}
		public String getTypeName() {
			return typeName;
		}
		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
	}
	
}
