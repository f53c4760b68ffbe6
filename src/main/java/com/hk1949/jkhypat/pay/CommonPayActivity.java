/*
 * Hosts the payment fragment as a screen and reads the order id, order type and a back-hint flag
 * from its launching Intent. getBindFragment creates the fragment and keeps it in
 * mCommonPayFragment. onActivityResult later uses that reference to route the pay_result extra to
 * paySuccess or payFailed. For order types 1 to 3, a title-bar action jumps to the matching order
 * list. When the hint extra is true, a back press opens a confirmation dialog instead of leaving.
 * A relaunch with a different orderIdNo only shows a warning, and the current Intent and order
 * stay in place.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.jkhypat.product.NewProductOrderManager;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ViewBackgroupUtil;
import com.hk1949.jkhypat.widget.NormalTitleContentDialog;

public class CommonPayActivity extends BaseFragmentActivity implements View.OnClickListener {

    CommonPayFragment mCommonPayFragment;

    @Override
    public Fragment getBindFragment() {
        // The fragment is kept so onActivityResult can forward payment results to it, so it must
        // exist before any result arrives.
        mCommonPayFragment = new CommonPayFragment();
        return mCommonPayFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Compares against the extra of the Intent that first started the screen, since setIntent
        // is never called; apart from the toast, the new Intent has no effect.
        if (!intent.getStringExtra("orderIdNo").equals(getOrderIdNo())) {
            ToastFactory.showWarnToast(getActivity(), "请先完成当前订单支付");

        }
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
        setLeftImageButtonListener(this);
        setRightText();
    }

    private void setRightText() {
        // Only types 1, 2 and 3 get the order-centre action; type 0 (the default when the extra is
        // absent) or any other value leaves the title bar without it.
        if (getType() <= 3 && getType() >= 1) {
            setRightText("订单中心", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (getType()) {
                        case 1://商品订单
                            Intent intentProduct = new Intent(getActivity(), NewProductOrderManager.class);
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing order-list instance in
                            // the task forward and closes the activities above it, which can
                            // include this screen.
                            intentProduct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentProduct);
                            break;
                        case 2://体检订单
                            Intent intentPhysical = new Intent(getActivity(), PhysicalExamOrderManagerActivity.class);
                            intentPhysical.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentPhysical);
                            break;
                        case 3://私人医生
                            Intent intentPrivate = new Intent(getActivity(), PrivateDoctorOrderManagerActivity.class);
                            intentPrivate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentPrivate);
                            // Only the type 3 branch finishes this screen explicitly; for types 1
                            // and 2 it stays unless CLEAR_TOP removes it.
                            finish();
                            break;
                        default:
                            break;
                    }

                }
            });
        }

    }


    /**
     * Defaults to 0 here, while the fragment reads the same extra with a default of 1, so an
     * Intent without the extra is treated differently by the two.
     */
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

    public boolean needBackHint() {
        return getIntent().getBooleanExtra("hint", false);
    }

    @Override
    public void onBackPressed() {
        // Without the hint extra (false by default), back behaves normally; with it, leaving
        // requires the second dialog button.
        if (!needBackHint()) {
            super.onBackPressed();
        } else {
            final NormalTitleContentDialog dialog = DialogFactory.showTitleContentDialog(getActivity());
            dialog.setTitle("确定要放弃付款?");
            dialog.setContent("该订单将在生成起7天内被取消,请尽快完成支付");
            dialog.getButton1().setText("继续支付");
            ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton1(), Color.WHITE, getResources().getColor(R.color.gray_4), DensityUtil.fromDpToPx(5.0F));
            dialog.getButton1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The continue-paying button only closes the dialog, so the user stays on the
                    // payment screen.
                    dialog.dismiss();
                }
            });
            dialog.getButton2().setText("放弃付款");
            ViewBackgroupUtil.setReverseCornerBackGroup(dialog.getButton2(), getResources().getColor(R.color.blue_1), Color.WHITE, DensityUtil.fromDpToPx(5.0F));
            dialog.getButton2().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Giving up closes the screen with finish, without setting any result.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pay_result extra is compared case-insensitively. success and fail are forwarded to
        // the fragment, cancel only shows a toast, and other values or a null data Intent are
        // ignored; requestCode is not checked.
        if (data != null) {
            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                ToastFactory.showToast(getActivity(), "支付成功！");
                mCommonPayFragment.paySuccess();
            } else if (payResult.equalsIgnoreCase("fail")) {
                ToastFactory.showToast(getActivity(), "支付失败！");
                mCommonPayFragment.payFailed();
            } else if (payResult.equalsIgnoreCase("cancel")) {
                ToastFactory.showToast(getActivity(), "已取消支付");
            }
        }
    }
}
