/*
 * Opening step of adding a bank card: asks for a card number and, when one is typed, moves on to
 * CardInfoActivity.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;

public class AddCardActivity extends BaseActivity {

	private Button btnNext;
	private EditText etCardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);

		initView();
	}

	private void initView() {
		// 左按钮的监听
		setLeftImageButtonListener(finishActivity);
		setTitle("添加银行卡");

		btnNext = (Button) findViewById(R.id.btn_next);
		etCardNo = (EditText) findViewById(R.id.et_card_no);

		// The next button's text colours and background are both built from blue_1 and white
		// through DrawableFactory, the same styling the other card screens use.
		btnNext.setTextColor(DrawableFactory.makeColorStateList(getResources()
				.getColor(R.color.blue_1), Color.WHITE));
		btnNext.setBackgroundDrawable(DrawableFactory.makeReserveBackground(
				Color.WHITE, getResources().getColor(R.color.blue_1)));

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is trimmed, so input of only spaces counts as empty and shows the
				// fill-in toast; the number is not put into the intent, so CardInfoActivity starts
				// without it.
				String sNo = etCardNo.getText().toString().trim();
				Logger.e("AddCardActivity", " sNo length== " + sNo.length());
				if (StringUtil.isEmpty(sNo)) {
					ToastFactory.showToast(getActivity(), "请填写您的卡号");
				} else {
					Intent intent = new Intent(getActivity(), CardInfoActivity.class);
					startActivity(intent);
				}

			}
		});
	}
}
