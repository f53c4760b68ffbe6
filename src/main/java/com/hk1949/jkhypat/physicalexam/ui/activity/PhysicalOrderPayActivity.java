/*
 * Hosts the payment fragment for one order and reads the order id, order type, the "hint" flag and
 * the order-manager flag from the launch intent. The close button and the system back key both run
 * through onBackPressed, which can ask the user to confirm before leaving. For order types 1 to 3,
 * an "order center" link in the title bar opens the matching order list. Payment outcomes arrive
 * in onActivityResult as a "pay_result" extra and are handed to the fragment that getBindFragment
 * created.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.ui.fragment.PhysicalOrderPayFragment;
import com.hk1949.jkhypat.product.NewProductOrderManager;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ViewBackgroupUtil;
import com.hk1949.jkhypat.widget.NormalTitleContentDialog;

public class PhysicalOrderPayActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Assigned only in getBindFragment; onActivityResult calls paySuccess and payFailed on it.
	 */
	PhysicalOrderPayFragment mPhysicalOrderPayFragment;
	public static final String TYPE_ORDER_MANAGER = "type_order_manager";

	@Override
	public Fragment getBindFragment() {
		mPhysicalOrderPayFragment = new PhysicalOrderPayFragment();
		return mPhysicalOrderPayFragment;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent is not replaced here, so getOrderIdNo still returns the first order's id, and
		// a new intent for another order only raises a warning while the current payment stays on
		// screen.
		if (!intent.getStringExtra("orderIdNo").equals(getOrderIdNo())) {
			ToastFactory.showWarnToast(getActivity(), "请先完成当前订单支付");
		}
	}
	
	/**
	 * When true, giving up payment only closes this screen instead of opening the package list.
	 */
	private boolean isTypeOrderManager() {
		return getActivity().getIntent().getBooleanExtra(TYPE_ORDER_MANAGER, false);
	}
	
	private String getOrderIdNo() {
		return getActivity().getIntent().getStringExtra("orderIdNo");
	}
	
	private String getOrderName() {
		return getActivity().getIntent().getStringExtra("orderName");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("支付方式");
		ImageView left = (ImageView) findViewById(R.id.iv_top_left);
		left.setImageResource(R.drawable.close_page);
		setLeftImageButtonListener(this);
		setRightText();
	}
	
	/**
	 * Types 1, 2 and 3 open the product, physical-exam and private-doctor order managers; type 2,
	 * for example, opens PhysicalExamOrderManagerActivity. A missing "type" extra reads as 0, so
	 * no right text is shown.
	 */
	private void setRightText(){
		if (getType() <= 3 && getType() >= 1) {
			setRightText("订单中心", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (getType()) {
					case 1:
						Intent intentProduct = new Intent(getActivity(),
								NewProductOrderManager.class);
						// CLEAR_TOP reuses an order manager already in the back stack by clearing
						// the screens above it, and finish then removes this page as well.
						intentProduct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentProduct);
						finish();
						break;
					case 2:
						Intent intentPhysical = new Intent(getActivity(),
								PhysicalExamOrderManagerActivity.class);
						intentPhysical.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentPhysical);
						finish();
						break;
					case 3:
						Intent intentPrivate = new Intent(getActivity(),
								PrivateDoctorOrderManagerActivity.class);
						intentPrivate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentPrivate);
						finish();
						break;
					}
				}
			});
		}
	}
	
	public int getType() {
		return getActivity().getIntent().getIntExtra("type", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_left_layout:
			onBackPressed();
			break;
		}
	}

	/**
	 * Without the "hint" extra this is false and back closes the page with no dialog.
	 */
	public boolean needBackHint() {
		return getIntent().getBooleanExtra("hint", false);
	}

	@Override
	public void onBackPressed() {
		if (!needBackHint()) {
			super.onBackPressed();
		} else {
			// Button 1 keeps the user on this page; button 2 gives up the payment and closes the
			// page.
			final NormalTitleContentDialog dialog = DialogFactory
					.showTitleContentDialog(getActivity());
			dialog.setTitle("确定要放弃付款?");
			dialog.setContent("该订单将在生成起7天内被取消,请尽快完成支付");
			dialog.getButton1().setText("继续支付");
			ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton1(),
					Color.WHITE, getResources().getColor(R.color.gray_4),
					DensityUtil.fromDpToPx(5));
			dialog.getButton1().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.getButton2().setText("放弃付款");
			ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton2(),
					getResources().getColor(R.color.blue_1), Color.WHITE,
					DensityUtil.fromDpToPx(5));
			dialog.getButton2().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The package screen is started only when the page was not opened from the
					// order manager; in both cases the dialog is dismissed and this activity
					// finishes.
					if (isTypeOrderManager()) {
					} else {
						Intent packageIntent = new Intent(getActivity(),
								PhysicalPackageActivity.class);
						packageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(packageIntent);
					}
					dialog.dismiss();
					finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// "pay_result" is matched without regard to case: "success" and "fail" show a toast and
		// notify the fragment, "cancel" only shows a toast, and any other value does nothing.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				ToastFactory.showToast(getActivity(), "支付成功！");
				mPhysicalOrderPayFragment.paySuccess();
			} else if (payResult.equalsIgnoreCase("fail")) {
				ToastFactory.showToast(getActivity(), "支付失败！");
				mPhysicalOrderPayFragment.payFailed();
			} else if (payResult.equalsIgnoreCase("cancel")) {
				ToastFactory.showToast(getActivity(), "已取消支付");
			}
		}
	}
}
