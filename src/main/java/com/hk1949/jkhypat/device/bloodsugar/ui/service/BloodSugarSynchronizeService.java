/*
 * Runs a blood sugar sync on the IntentService worker thread when started with the sync action,
 * passing the current user's token and member id to BSLocalNetSynchronizer.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.jkhypat.device.bloodsugar.business.process.BSLocalNetSynchronizer;
import com.hk1949.jkhypat.user.UserManager;

public class BloodSugarSynchronizeService extends IntentService {
    public static final String ACTION_BLOOD_SUGAR_SYNC = "com.hk1949.anycare.device.bloodsugar.ui.service.ACTION_BLOOD_SUGAR_SYNC";

    public BloodSugarSynchronizeService() {
        super("BloodSugar Synchronize");
    }

    public BloodSugarSynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no action or any other action does nothing, since equals on the constant
        // returns false for null.
        if (ACTION_BLOOD_SUGAR_SYNC.equals(intent.getAction())) {
            Log.i("O_O", "同步血糖数据");
            BSLocalNetSynchronizer bsLocalNetSynchronizer = new BSLocalNetSynchronizer();
            // The token and member id are read when the intent is handled, so the sync runs for
            // whichever user is current at that moment.
            bsLocalNetSynchronizer.localNetSynchronize(this, UserManager.getInstance().getToken(BloodSugarSynchronizeService.this), UserManager.getInstance().getCurrentUser().getMemberIdNo());
        }

    }
}
