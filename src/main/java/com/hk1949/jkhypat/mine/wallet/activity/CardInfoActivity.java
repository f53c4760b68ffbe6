/*
 * Second step of adding a bank card: shows the user's masked phone number, asks for a name and an
 * ID number, and opens AddCardThreeActivity once both are filled in. The activity listens for
 * focus changes on both fields so that each field's hint is hidden while it is being edited and
 * restored afterwards.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.StringUtil;

public class CardInfoActivity extends BaseActivity implements
		View.OnFocusChangeListener {

	private Button btnNext;
	private EditText etName, etID;
	private TextView tvPhone;
	private UserManager mUserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info);
		mUserManager = UserManager.getInstance(getActivity());
		initView();

	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("添加银行卡");

		btnNext = (Button) findViewById(R.id.btn_next);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		etName = (EditText) findViewById(R.id.et_name);
		etID = (EditText) findViewById(R.id.et_id);

		// 保存原始提示文字，失去焦点时恢复
		etName.setTag(etName.getHint().toString());
		etID.setTag(etID.getHint().toString());

		// onFocusChange casts the view to EditText and reads the hint back from its tag, so each
		// field registered here needs the tag set above.
		etName.setOnFocusChangeListener(this);
		etID.setOnFocusChangeListener(this);

		btnNext.setBackgroundDrawable(DrawableFactory.makeReserveBackground(
				Color.WHITE, getResources().getColor(R.color.blue_1)));
		btnNext.setTextColor(DrawableFactory.makeColorStateList(getResources()
				.getColor(R.color.blue_1), Color.WHITE));
		tvPhone.setText(StringUtil.getHidenPhoneNumber(mUserManager
				.getMobilePhone()));

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sID = etID.getText().toString();
				String sName = etName.getText().toString();
				// The name is checked before the ID, so with both empty only the name toast shows;
				// unlike AddCardActivity the text is not trimmed, so input of only spaces passes.
				if (TextUtils.isEmpty(sName)) {
					ToastFactory.showToast(getActivity(), "请填写姓名");
				} else if (TextUtils.isEmpty(sID)) {
					ToastFactory.showToast(getActivity(), "请填写证件号");
				} else {
					Intent intent = new Intent(getActivity(),
							AddCardThreeActivity.class);
					// Passes the label's text, which is the masked number, not the raw number from
					// UserManager.
					intent.putExtra("PHONE", tvPhone.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;
		String hint = (String) editText.getTag();
		// Gaining focus clears the hint; losing focus restores the text saved in the tag.
		if (hasFocus) {
			editText.setHint("");
		} else {
			editText.setHint(hint);
		}
	}
}
