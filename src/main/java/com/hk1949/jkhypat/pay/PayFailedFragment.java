/*
 * Builds the payment-failed screen and routes the user onward by the integer "type" extra of the
 * host activity's intent, which is 1 when the extra is absent. initViews inflates the layout and
 * picks which views show. onClick reads the same type again to choose which order list to open.
 * Every click path ends by finishing the host activity, including the continue button, which opens
 * the main screen first.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamOrderManagerActivity;
import com.hk1949.jkhypat.product.NewProductOrderManager;

public class PayFailedFragment extends BaseFragment implements View.OnClickListener {

    TextView tvDescription;
    Button btnContinue;
    Button btnOrder;

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_pay_failed);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnOrder = (Button) findViewById(R.id.btnOrder);
        // The order button gets this listener for every type, but only type 1 registers the
        // continue button, so under other types the continue button has no listener here.
        btnOrder.setOnClickListener(this);
        switch (getType()) {
            case 1:
                btnContinue.setOnClickListener(this);
                btnOrder.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                break;
            // Type 4 hides both buttons and then runs on into the default branch, which also hides
            // the description. Types 2, 3 and any other value keep the order button visible but
            // hide the description and the continue button.
            case 4:
                btnOrder.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
            default:
                tvDescription.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Read fresh from the activity intent on each call, so initViews and onClick see the same
     * value; a missing extra yields 1.
     */
    public int getType() {
        return getActivity().getIntent().getIntExtra("type", 1);
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnContinue:
                intent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task. The
                // break then falls through to the finish call at the end.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index", 3);
                startActivity(intent);
                break;
            case R.id.btnOrder:
                // Types 1 to 3 each open a different order list with CLEAR_TOP and then finish;
                // for example, type 2 opens the physical-exam order list. Any other type,
                // including 4 where this button is hidden, just finishes.
                switch (getType()) {
                    case 1:
                        intent = new Intent(getActivity(), NewProductOrderManager.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    case 2:
                        Log.i("O_O", "pay failed ");
                        intent = new Intent(getActivity(), PhysicalExamOrderManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    case 3:
                        intent = new Intent(getActivity(), PrivateDoctorOrderManagerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    default:
                        getActivity().finish();
                        return;
                }
        }
        // Reached after the continue button, or after a click from any view not matched above.
        getActivity().finish();
    }
}
