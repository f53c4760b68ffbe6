/*
 * Runs blood pressure sync on the IntentService worker thread. For each intent whose action equals
 * ACTION_BLOOD_PRESSURE_SYNC, it builds a fresh BPLocalNetSynchronizer and passes it this service,
 * the current user's token and the member id; intents with other actions are ignored.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.jkhypat.device.bloodpressure.business.process.BPLocalNetSynchronizer;
import com.hk1949.jkhypat.user.UserManager;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class BloodPressureSynchronizeService extends IntentService {

    /**
     * Callers must set exactly this action on the intent, or onHandleIntent does nothing.
     */
    public static final String ACTION_BLOOD_PRESSURE_SYNC = "com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC";

    public BloodPressureSynchronizeService() {
        // The system creates the service through this no-argument constructor; the string names
        // the worker thread.
        super("BloodPressure Synchronize");
    }

    public BloodPressureSynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_BLOOD_PRESSURE_SYNC.equals(intent.getAction())) {
            Log.i("O_O","同步血压数据");
            BPLocalNetSynchronizer bpLocalNetSynchronizer = new BPLocalNetSynchronizer();
            bpLocalNetSynchronizer.localNetSynchronize(this, UserManager.getInstance().getToken(this), UserManager.getInstance().getCurrentUser().getMemberIdNo());
        }

    }
}
