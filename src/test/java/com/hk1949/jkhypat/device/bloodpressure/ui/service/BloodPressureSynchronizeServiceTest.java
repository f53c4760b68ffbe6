/*
 * Runs BloodPressureSynchronizeService directly, waits for its success broadcast, and then checks
 * the phone's reading table and the server store. The first test pulls a server row and pushes a
 * phone-only reading. It then shows that a server change is pulled only when its modify time is
 * newer than the phone's copy. The second test checks that a sync leaves another person's unsent
 * readings alone. Each test registers a local-broadcast receiver that bumps the successes counter,
 * and runSync waits on that counter.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.business.process.BPLocalNetSynchronizer;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard starts the sync service, which pulls the readings changed on the server
 * since the last synced one and pushes the readings saved on the phone only.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureSynchronizeServiceTest {

    /**
     * Counts success broadcasts; runSync compares it with the value it had before each run.
     */
    private final AtomicInteger successes = new AtomicInteger();

    @Test
    public void pullsNewerServerReadingsAndPushesLocalOnes() throws Exception {
        Person person = LoggedIn.as("13900000501", "secret501");
        int personIdNo = person.getPersonIdNo();
        // Server row with modify time 5000, stored before the dashboard opens so that the first
        // sync can pull it.
        JsonObject remote = remoteRow(personIdNo, 150, 95, 5000);
        // A phone-only reading with sync 0, which the sync must push.
        BloodPressureDBManager.getInstance().insert(local(personIdNo, 118, 76), personIdNo);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes.incrementAndGet();
            }
        }, new IntentFilter(BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS));

        BloodPressureActivity dashboard = BPHome.open();
        Intent sync;
        // Started services are taken in order until the sync service's intent turns up.
        do { // the home tab has started the location service before
            sync = shadowOf(dashboard).getNextStartedService();
        } while (!BloodPressureSynchronizeService.class.getName().equals(sync.getComponent().getClassName()));
        runSync(sync);

        List<BloodPressure> all = BloodPressureDBManager.getInstance().queryAll(personIdNo);
        // Two local rows, the pulled one and the phone's own, and none left to push.
        assertEquals(2, all.size());
        assertTrue(BloodPressureDBManager.getInstance().queryAllNotSyncData(personIdNo).isEmpty());
        BloodPressure pulled = BloodPressureDBManager.getInstance().queryById(remote.get("bpIdNo").getAsInt());
        assertEquals(150, pulled.getSbp());
        // The server now holds the pushed reading beside its own row, two rows for this person.
        List<JsonObject> onServer = Store.where("bloodPressure", "personIdNo", personIdNo);
        assertEquals(2, onServer.size());

        // A server change older than the phone's copy is not pulled again; a newer one overwrites.
        remote.addProperty("sbp", 140);
        // 4000 is older than the 5000 the phone copied, so 140 is not pulled and 150 stays.
        remote.addProperty("modifyDatetime", 4000);
        runSync(new Intent(BloodPressureSynchronizeService.ACTION_BLOOD_PRESSURE_SYNC));
        assertEquals(150, BloodPressureDBManager.getInstance().queryById(remote.get("bpIdNo").getAsInt()).getSbp());
        // A modify time of now is newer than the phone's copy, so this sync overwrites it with
        // 140.
        remote.addProperty("modifyDatetime", System.currentTimeMillis());
        runSync(new Intent(BloodPressureSynchronizeService.ACTION_BLOOD_PRESSURE_SYNC));
        assertEquals(140, BloodPressureDBManager.getInstance().queryById(remote.get("bpIdNo").getAsInt()).getSbp());
    }

    @Test
    public void keepsAnotherMembersReadingsNotYetPushed() throws Exception {
        int me = LoggedIn.as("13900000519", "secret519").getPersonIdNo();
        BloodPressureDBManager.getInstance().insert(local(me, 118, 76), me);
        // A second reading is stored under id me + 1000, a person other than the one logged in.
        BloodPressureDBManager.getInstance().insert(local(me + 1000, 132, 84), me + 1000);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes.incrementAndGet();
            }
        }, new IntentFilter(BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS));

        // The sync intent is run straight away, without opening any screen.
        runSync(new Intent(BloodPressureSynchronizeService.ACTION_BLOOD_PRESSURE_SYNC));

        assertTrue(BloodPressureDBManager.getInstance().queryAllNotSyncData(me).isEmpty());
        // After the sync, the logged-in person has nothing left to push, while the other person's
        // reading is still unsent.
        assertEquals(1, BloodPressureDBManager.getInstance().queryAllNotSyncData(me + 1000).size());
    }

    private void runSync(Intent intent) {
        // The count is taken before the service runs, so a success from an earlier run cannot end
        // this wait.
        final int before = successes.get();
        // The success broadcast may arrive after handleIntent returns, which is why the wait
        // follows.
        Robolectric.buildIntentService(BloodPressureSynchronizeService.class, intent).create().handleIntent();
        VolleyWait.until(() -> successes.get() > before);
    }

    private static JsonObject remoteRow(int personIdNo, int sbp, int dbp, long modify) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("uuid", "remote-" + sbp);
        row.addProperty("sbp", sbp);
        row.addProperty("dbp", dbp);
        row.addProperty("pulseRate", 70);
        // The reading was measured an hour ago, and the modify time comes from the caller so the
        // tests can order changes.
        row.addProperty("measureDatetime", System.currentTimeMillis() - 3600000);
        row.addProperty("modifyDatetime", modify);
        row.addProperty("deleteFlag", 0);
        // Store.insert returns the row with its new bpIdNo, which the test later uses to find the
        // pulled copy on the phone.
        return Store.insert("bloodPressure", "bpIdNo", row);
    }

    private static BloodPressure local(int personIdNo, int sbp, int dbp) {
        BloodPressure bp = new BloodPressure();
        bp.setUuid("local-" + sbp);
        bp.setPersonIdNo(personIdNo);
        bp.setSbp(sbp);
        bp.setDbp(dbp);
        bp.setPulseRate(66);
        bp.setMeasureDatetime(System.currentTimeMillis());
        bp.setModifyDatetime(System.currentTimeMillis());
        // Sync 0 leaves the reading waiting to be pushed.
        bp.setSync(0);
        return bp;
    }
}
