/*
 * Body of the payment-result screen. Its mode comes from the host activity's "type" extra, which
 * getType rereads on each call with default 1. initViews decides which buttons and text are
 * visible for that type. onClick opens the matching order list, or the main screen through the
 * continue button.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.jkhypat.product.NewProductOrderManager;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {
    Button btnContinue, btnOrder;
    TextView tvDescription;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_pay_success);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnOrder = (Button) findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(this);
        // Type 1 shows both buttons. Type 4 has no break, so it also runs the default steps and
        // hides the description. Every other type hides the description and continue button but
        // leaves the order button visible.
        switch (getType()) {
            case 1: //商城
                // Continue gets its click listener only for type 1, so only that type can reach
                // the main-screen branch in onClick.
                btnContinue.setOnClickListener(this);
                btnOrder.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                break;
            case 4: //钱包缴费
                btnOrder.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
            default:    //默认都隐藏
                tvDescription.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                break;
        }
    }

    public int getType() {
        // Default 1 differs from the host activity's -1, so a missing extra shows the shop layout
        // here.
        return getActivity().getIntent().getIntExtra("type", 1);
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOrder:
                // 1 opens product orders, 2 exam orders and 3 private-doctor orders. Type 4 and
                // unknown types do nothing. Only type 3 also finishes the host activity.
                switch (getType()) {
                    case 1:
                        Intent intentProduct = new Intent(getActivity(), NewProductOrderManager.class);
                        intentProduct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentProduct);
                        break;
                    case 2:
                        Intent intentPhysical = new Intent(getActivity(), PhysicalExamOrderManagerActivity.class);
                        intentPhysical.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentPhysical);
                        break;
                    case 3:
                        Intent intentPrivate = new Intent(getActivity(), PrivateDoctorOrderManagerActivity.class);
                        intentPrivate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentPrivate);
                        getActivity().finish();
                        break;
                }
                break;
            case R.id.btnContinue:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Reached only in type 1, where continue has a listener. It clears the activities
                // above MainActivity and passes index 3.
                intent.putExtra("index", 3);
                startActivity(intent);
                break;
        }
    }
}
