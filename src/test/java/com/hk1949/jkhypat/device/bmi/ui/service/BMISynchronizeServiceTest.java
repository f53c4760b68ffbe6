/*
 * Tests the BMI sync by running BMISynchronizeService's intent handler directly, then waiting
 * until BMILocalNetSynchronizer broadcasts a success, since the network calls finish
 * asynchronously. Server rows are inserted through Store and phone rows through BFHome.saved. The
 * checks read the phone through BmiDBManager and the server through Store.where. The first test
 * changes the server row between runs to show that the modify time decides whether a pulled row
 * replaces the phone's copy. The second shows that syncing one member leaves another member's
 * unsent rows unsent.
 */
package com.hk1949.jkhypat.device.bmi.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bmi.BFHome;
import com.hk1949.jkhypat.device.bmi.business.process.BMILocalNetSynchronizer;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard starts the sync service, which pulls the weighings changed on the server
 * (a newer change overwrites, an older one does not) and pushes the weighings saved on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class BMISynchronizeServiceTest {

    /**
     * Counts success broadcasts. runSync reads it before a run and waits until it rises, so each
     * run waits for a broadcast that came after it started. JUnit makes a new instance for each
     * test, so the count starts at zero in each.
     */
    private final AtomicInteger successes = new AtomicInteger();

    @Test
    public void pullsNewerServerWeighingsAndPushesLocalOnes() throws Exception {
        int me = LoggedIn.as("13900000615", "secret615").getPersonIdNo();
        BmiDBManager db = BmiDBManager.getInstance(RuntimeEnvironment.getApplication());
        // Modify time of 5000 ms after the epoch, which the later runs compare against.
        JsonObject remote = remoteRow(me, 82.0, 5000);
        BFHome.saved(me, 70.5, 23.0, 21.4, 10);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes.incrementAndGet();
            }
        }, new IntentFilter(BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS));

        // Opening the dashboard starts the sync service, and startedSync picks out its intent.
        BodyFatActivity dashboard = BFHome.open();
        runSync(startedSync(dashboard));

        int remoteId = remote.get("bsIdNo").getAsInt();
        // One pulled server row plus the one local weighing.
        assertEquals(2, db.queryAll(me).size());
        assertTrue(db.queryAllNotSyncData(me).isEmpty());
        assertEquals(82.0, db.queryById(remoteId).getWeight(), 0.001);
        assertEquals(2, Store.where("bmi", "personIdNo", me).size());

        // The next run sees weight 81.0 with modify time 4000, older than the 5000 already on the
        // phone, so the phone must keep 82.0. The run after uses the current time, which is newer,
        // so 81.0 must replace it.
        remote.addProperty("weight", 81.0);
        remote.addProperty("modifyDatetime", 4000);
        runSync(new Intent(BMISynchronizeService.ACTION_BMI_SYNC));
        assertEquals(82.0, db.queryById(remoteId).getWeight(), 0.001);
        remote.addProperty("modifyDatetime", System.currentTimeMillis());
        runSync(new Intent(BMISynchronizeService.ACTION_BMI_SYNC));
        assertEquals(81.0, db.queryById(remoteId).getWeight(), 0.001);
    }

    @Test
    public void keepsAnotherMembersWeighingsNotYetPushed() throws Exception {
        int me = LoggedIn.as("13900000618", "secret618").getPersonIdNo();
        BFHome.saved(me, 70.5, 23.0, 21.4, 10);
        // me + 1000 names a different member, whose row is saved 20 minutes back.
        BFHome.saved(me + 1000, 55.0, 20.1, 25.0, 20);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes.incrementAndGet();
            }
        }, new IntentFilter(BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS));

        runSync(new Intent(BMISynchronizeService.ACTION_BMI_SYNC));

        BmiDBManager db = BmiDBManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.queryAllNotSyncData(me).isEmpty());
        // The other member's row stays unsent after the run for me.
        assertEquals(1, db.queryAllNotSyncData(me + 1000).size());
    }

    /** The sync the dashboard started (the screens before it may have started other services). */
    private static Intent startedSync(android.app.Activity dashboard) {
        // Skips services started by earlier screens until the sync service's intent comes up.
        Intent started = shadowOf(dashboard).getNextStartedService();
        while (!BMISynchronizeService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(dashboard).getNextStartedService();
        }
        return started;
    }

    private void runSync(Intent intent) {
        final int before = successes.get();
        // Builds the service and runs its handler on this thread. The success broadcast may come
        // later, hence the wait.
        Robolectric.buildIntentService(BMISynchronizeService.class, intent).create().handleIntent();
        VolleyWait.until(() -> successes.get() > before);
    }

    /**
     * Inserts a server row for the member, measured an hour ago and not deleted. The first test
     * reads bsIdNo from the returned object.
     */
    private static JsonObject remoteRow(int personIdNo, double weight, long modify) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("uuid", "remote-" + weight);
        row.addProperty("weight", weight);
        row.addProperty("bmi", 26.8);
        row.addProperty("measureDatetime", System.currentTimeMillis() - 3600000);
        row.addProperty("modifyDatetime", modify);
        row.addProperty("deleteFlag", 0);
        return Store.insert("bmi", "bsIdNo", row);
    }
}
