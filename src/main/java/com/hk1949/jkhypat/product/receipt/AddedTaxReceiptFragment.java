/*
 * Collects the six fields of a value-added tax invoice: organisation name, tax code, registered
 * address and phone, bank name and bank account. Each getter returns its field's text or throws
 * IllegalStateException carrying a prompt when the field is empty. A caller can therefore read all
 * of them inside one try block and show the first message it catches. Nothing is fetched, so
 * initRQs is empty.
 */
package com.hk1949.jkhypat.product.receipt;

import android.text.TextUtils;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;

/**
 * 增组织增值税发票
 * 
 */
public class AddedTaxReceiptFragment extends BaseFragment {

	EditText et_org_name;
	EditText et_tax_code;
	EditText et_reg_address;
	EditText et_reg_phone;
	EditText et_bank_name;
	EditText et_bank_account;

	@Override
	public void initViews() {
		// The getters below use these fields, so they may only be called after this has run.
		setRootView(inflate(R.layout.fragment_receipt_addtax));
		et_org_name = (EditText) findViewById(R.id.et_org_name);
		et_tax_code = (EditText) findViewById(R.id.et_tax_code);
		et_reg_address = (EditText) findViewById(R.id.et_reg_address);
		et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);
		et_bank_account = (EditText) findViewById(R.id.et_bank_account);
	}

	@Override
	public void initRQs() {

	}
	
	/**
	 * Text counts as empty only when its length is zero, so a field holding only spaces passes.
	 * The other five getters make the same check.
	 */
	public String getOrgName() throws IllegalStateException{
		if(android.text.TextUtils.isEmpty(et_org_name.getText().toString())){
			throw new IllegalStateException("请填写单位名称");
		} else {
			return et_org_name.getText().toString();
		}
	}
	
	public String getTaxCode() throws IllegalStateException{
		if(android.text.TextUtils.isEmpty(et_tax_code.getText().toString())){
			throw new IllegalStateException("请填写纳税人识别码");
		} else {
			return et_tax_code.getText().toString();
		}
	}
	
	public String getRegAddress() throws IllegalStateException{
		if(android.text.TextUtils.isEmpty(et_reg_address.getText().toString())){
			throw new IllegalStateException("请填写注册地址");
		} else {
			return et_reg_address.getText().toString();
		}
	}
	
	public String getRegPhone() throws IllegalStateException{
		if(android.text.TextUtils.isEmpty(et_reg_phone.getText().toString())){
			throw new IllegalStateException("请填写注册电话");
		} else {
			return et_reg_phone.getText().toString();
		}
	}
	
	public String getBankName() throws IllegalStateException{
		if(android.text.TextUtils.isEmpty(et_bank_name.getText().toString())){
			throw new IllegalStateException("请填写开户银行");
		} else {
			return et_bank_name.getText().toString();
		}
	}
	
	public String getBankAccount() throws IllegalStateException{
		if(android.text.TextUtils.isEmpty(et_bank_account.getText().toString())){
			throw new IllegalStateException("请填写银行账号");
		} else {
			return et_bank_account.getText().toString();
		}
	}

}
