/*
 * Collects the details of an ordinary electronic invoice and switches between a personal header
 * and a company header. Values given to setMail, setReceiptHead and setTaxNumber are only stored;
 * initViews copies them into the fields, so they must be set before the view is built. Tapping
 * either layout changes the mode and calls setReceiptOwnerInfo, which shows the matching fields
 * and hides the others. The getters check the fields for the current mode and throw
 * IllegalStateException with a prompt when input is missing or bad.
 */
package com.hk1949.jkhypat.product.receipt;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;

/**
 * 增普通电子发票
 * 
 */
public class ElectricReceiptFragment extends BaseFragment {
	private ImageView ivCompany;
	private ImageView ivPerson;
	private RelativeLayout layoutPerson;
	private RelativeLayout layoutCompany;
	private EditText etReceitPersonHead;
	private EditText etReceitCompanyHead;
	private EditText etTaxNumber;
	private EditText et_mail;
	/**
	 * The mode is 1 for personal and 2 for company, and it starts as personal. setReceiptOwnerInfo
	 * handles only 1 and 2, while getReceiptHeader treats any value other than 1 as company.
	 */
	private int receiptObject = 1;
	private String taxNumber;
	private String receiptHeadStr;
	private String mail;

	@Override
	public void initViews() {
		setRootView(inflate(R.layout.fragment_receipt_electric));
		etReceitPersonHead = (EditText) findViewById(R.id.et_receit_person_head);
		etReceitCompanyHead = (EditText) findViewById(R.id.et_receit_company_head);
		etTaxNumber = (EditText) findViewById(R.id.et_receipt_no);
		ivCompany = (ImageView) findViewById(R.id.iv_company);
		ivPerson = (ImageView) findViewById(R.id.iv_person);
		layoutPerson = (RelativeLayout) findViewById(R.id.layout_person);
		layoutCompany = (RelativeLayout) findViewById(R.id.layout_company);
		et_mail = (EditText) findViewById(R.id.et_receipt_mail);
		// mail is null unless setMail ran first, and TextView shows null as empty text.
		et_mail.setText(mail);		
		initValue();
		initEvent();
	}
	private void  initValue(){
		ivPerson.setSelected(true);
		ivCompany.setSelected(false);
		// This restores the stored header into the field for the current mode. The tax number is
		// restored only in company mode.
		if(getReceiptObject() == 1){
			ivPerson.setSelected(true);
			ivCompany.setSelected(false);	
			setReceiptOwnerInfo();
			etReceitPersonHead.setText(receiptHeadStr);
		}else{
			ivPerson.setSelected(false);
			ivCompany.setSelected(true);	
			setReceiptOwnerInfo();
			etReceitCompanyHead.setText(receiptHeadStr);
			etTaxNumber.setText(taxNumber);
		}
	}
	private void initEvent(){
		layoutPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivPerson.setSelected(true);
				ivCompany.setSelected(false);	
				setReceiptObject(1);
				setReceiptOwnerInfo();
			}
		});
		layoutCompany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivCompany.setSelected(true);
				ivPerson.setSelected(false);
				setReceiptObject(2);
				setReceiptOwnerInfo();
			}
		});
	}
	
	public String getMail() throws IllegalStateException{
			// Rejects text that has no "@" or is shorter than 3 characters. For example, "a@"
			// fails the length check and "a@b" passes.
			if(!et_mail.getText().toString().contains("@")
					|| TextUtils.isEmpty(et_mail.getText().toString()) || et_mail.getText().toString().length()<3){
				throw new IllegalStateException("请输入正确的电子邮箱");
			} else {
				return et_mail.getText().toString();
			}
	}
	public void setMail(String txt){
		Logger.e("xyz mail"," txt= " +txt);
		// The value is only stored. Once the views exist, calling this does not change et_mail.
		mail = txt;
	}
	
	@Override
	public void initRQs() {

	}

	private void setReceiptOwnerInfo(){
		if(receiptObject == 1){
			etReceitPersonHead.setVisibility(View.VISIBLE);
			etReceitPersonHead.setHint("请填写个人姓名");	
			et_mail.setHint("发票邮箱");
			etReceitCompanyHead.setVisibility(View.GONE);
			etTaxNumber.setVisibility(View.GONE);
		}else if(receiptObject == 2){
			etReceitPersonHead.setVisibility(View.GONE);
			etReceitCompanyHead.setVisibility(View.VISIBLE);
			etReceitCompanyHead.setHint("请填写单位名称");
			etTaxNumber.setVisibility(View.VISIBLE);
			et_mail.setHint("发票邮箱");
		}
	}
	
	/**
	 * Reads only the header field for the current mode. Text left in the hidden field is ignored,
	 * even when it is filled.
	 */
	public String getReceiptHeader() throws IllegalStateException{
		String s = "";
		if(receiptObject == 1){
			if (TextUtils.isEmpty(etReceitPersonHead.getText().toString())) {
				throw new IllegalStateException("请填写个人姓名");
			} else {
				s = etReceitPersonHead.getText().toString();
			}
		}else{			
			if (TextUtils.isEmpty(etReceitCompanyHead.getText().toString())) {
				throw new IllegalStateException("请填写单位名称");
			} else {
				s = etReceitCompanyHead.getText().toString();
			}
		} 
		return s;
	}
	public String getTaxNumber() throws IllegalStateException{
			// The tax field is visible only in company mode, but this getter does not check the
			// mode.
			if(StringUtil.isNull(etTaxNumber.getText().toString())){
				throw new IllegalStateException("请填写纳税人识别号");
			} else {
				return etTaxNumber.getText().toString();
			}
	}

	public void setTaxNumber(String txt){
		taxNumber = txt;
	}
	public int getReceiptObject(){
		return receiptObject;
	}

	/**
	 * Changing the mode does not update the fields' visibility until setReceiptOwnerInfo runs; the
	 * click listeners call it right after this.
	 */
	public void setReceiptObject(int receiptObject){
		this.receiptObject = receiptObject;
	}
	public void setReceiptHead(String txt){
		receiptHeadStr = txt;
	}
}
