/*
 * Runs a device data sync on the IntentService worker thread when an intent with ACTION_BMI_SYNC
 * arrives. It hands the current user's token and member id to a new BMILocalNetSynchronizer.
 */
package com.hk1949.jkhypat.device.bmi.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.jkhypat.device.bmi.business.process.BMILocalNetSynchronizer;
import com.hk1949.jkhypat.user.UserManager;

public class BMISynchronizeService extends IntentService {
    public static final String ACTION_BMI_SYNC = "com.hk1949.anycare.bmi.ui.service.ACTION_BMI_SYNC";

    /**
     * The system creates the service through this no-argument constructor; the string only names
     * the worker thread.
     */
    public BMISynchronizeService(){
        super("BMI Synchronize");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public BMISynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_BMI_SYNC.equals(intent.getAction())){
            Log.i("O_O", "同步体脂数据");
            // A new synchronizer is built for each intent, but a second start during a running
            // sync still returns early, because the in-progress flag in LocalNetSynchronizer is
            // static.
            BMILocalNetSynchronizer bmiLocalNetSynchronizer = new BMILocalNetSynchronizer();
            bmiLocalNetSynchronizer.localNetSynchronize(this,
                    UserManager.getInstance().getToken(this),
                    UserManager.getInstance().getCurrentUser().getMemberIdNo());
        }
    }
}
