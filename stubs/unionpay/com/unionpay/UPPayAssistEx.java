// Stand-in for the UnionPay payment SDK (com.unionpay), which no registry serves. Payment is
// billing and is not rebuilt: every payment answers unpaid. The pay screen that the caller
// names (com.unionpay.uppay.PayActivity) hands the calling activity the result "pay_result" = "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code the result comes back under. */
    static final int REQUEST_CODE = 10;

    /** Starts the payment of order tn; the caller's onActivityResult hears that it was not paid. */
    public static void startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        Intent intent = new Intent(context, payActivity);
        intent.putExtra("tn", tn);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
