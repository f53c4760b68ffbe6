// Stand-in for the UnionPay payment SDK's pay screen (com.unionpay.uppay), which no registry serves.
// Billing is not rebuilt: the screen closes at once with the answer unpaid ("pay_result" = "fail").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        finish();
    }
}
