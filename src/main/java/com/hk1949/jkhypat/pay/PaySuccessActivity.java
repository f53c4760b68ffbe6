/*
 * Hosts PaySuccessFragment as the payment-result screen. When the user leaves through the
 * title-bar button or the system back key, it opens a follow-up screen chosen by the intent's
 * "type" extra: 2 opens exam detail, 4 opens the wallet, and other values open nothing.
 */
package com.hk1949.jkhypat.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.jkhypat.base.BaseFragmentActivity;
import com.hk1949.jkhypat.mine.wallet.activity.MyWalletActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;

/**
 * 支付结果
 */
public class PaySuccessActivity extends BaseFragmentActivity {
    PaySuccessFragment mPaySuccessFragment;
    int type;

    @Override
    public Fragment getBindFragment() {
        mPaySuccessFragment = new PaySuccessFragment();
        return mPaySuccessFragment;
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Defaults to -1 when absent, so no follow-up screen is started. The fragment reads the
        // same extra with default 1.
        type = getIntent().getIntExtra("type", -1);
        super.onCreate(arg0);
        setTitle("支付结果");
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startExamDetailActivity();
                finish();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and removes the
     * activities above it in the task. A type that matches neither check starts nothing.
     */
    private void startExamDetailActivity() {
        if (type == 2) {
            Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (type == 4) {
            Intent intent = new Intent(getActivity(), MyWalletActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, then the follow-up screen for this type is started.
        super.onBackPressed();
        startExamDetailActivity();
    }

}
