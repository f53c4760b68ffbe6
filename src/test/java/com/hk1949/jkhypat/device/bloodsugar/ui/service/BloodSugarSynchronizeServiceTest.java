/*
 * Runs BloodSugarSynchronizeService synchronously against the test server and checks the phone
 * database after each pass. Each pass is counted through the ACTION_SYNC_BS_SUCCESS local
 * broadcast. runSync notes the count, handles one intent and waits for the count to rise, so a
 * receiver must be registered before runSync is called. Between passes, server rows are changed in
 * place to exercise the modifyDatetime rule, deletion flags and the push of unsynced local rows.
 * The last test opens a version 1 database through the current helper.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodsugar.BSHome;
import com.hk1949.jkhypat.device.bloodsugar.business.process.BSLocalNetSynchronizer;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBField;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBHelper;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.BloodSugarActivity;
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
 * The dashboard starts the sync service, which pulls the readings changed on the server
 * since the last synced one (a newer change overwrites, an older one does not, a deletion
 * arrives) and pushes the readings saved on the phone only.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarSynchronizeServiceTest {

    /**
     * JUnit makes a new instance for each test, so the counter starts at 0 in each one.
     */
    private final AtomicInteger successes = new AtomicInteger();

    @Test
    public void pullsNewerServerReadingsAndPushesLocalOnes() throws Exception {
        int me = LoggedIn.as("13900000605", "secret605").getPersonIdNo();
        BSDBManager db = BSDBManager.getInstance(RuntimeEnvironment.getApplication());
        // A modifyDatetime of 5000 lies far in the past and becomes the baseline the later edits
        // are compared with.
        JsonObject remote = remoteRow(me, 9.1, 5000);
        BSHome.saved(me, 5.4f, 0, 10);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes.incrementAndGet();
            }
        }, new IntentFilter(BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS));

        BloodSugarActivity dashboard = BSHome.open();
        // The first pass runs the exact intent the dashboard started.
        runSync(startedSync(dashboard));

        int remoteId = remote.get("bsIdNo").getAsInt();
        // One pulled reading plus the one saved locally makes two, and after the push none is left
        // unsynced.
        assertEquals(2, db.queryAll(me).size());
        assertTrue(db.queryAllNotSyncData(me).isEmpty());
        assertEquals(9.1f, db.queryById(remoteId).getBloodGlucose(), 0.001f);
        // The server now also holds the pushed local reading.
        assertEquals(2, Store.where("bloodSugar", "personIdNo", me).size());

        remote.addProperty("bloodGlucose", 8.0);
        // 4000 is older than the 5000 already pulled, so the new value must be ignored.
        remote.addProperty("modifyDatetime", 4000);
        runSync(new Intent(BloodSugarSynchronizeService.ACTION_BLOOD_SUGAR_SYNC));
        assertEquals(9.1f, db.queryById(remoteId).getBloodGlucose(), 0.001f);
        // The current time is newer than 5000, so 8.0 replaces 9.1.
        remote.addProperty("modifyDatetime", System.currentTimeMillis());
        runSync(new Intent(BloodSugarSynchronizeService.ACTION_BLOOD_SUGAR_SYNC));
        assertEquals(8.0f, db.queryById(remoteId).getBloodGlucose(), 0.001f);
        remote.addProperty("deleteFlag", 1);
        // Adding 1000 keeps this change strictly newer than the last one, even if both fall in the
        // same millisecond.
        remote.addProperty("modifyDatetime", System.currentTimeMillis() + 1000);
        runSync(new Intent(BloodSugarSynchronizeService.ACTION_BLOOD_SUGAR_SYNC));
        // The deletion arrives as a flag on the local row, so queryById still finds the row.
        assertEquals(1, db.queryById(remoteId).getDeleteFlag());
    }

    @Test
    public void keepsAnotherMembersReadingsNotYetPushed() throws Exception {
        int me = LoggedIn.as("13900000608", "secret608").getPersonIdNo();
        BSHome.saved(me, 5.6f, 0, 10);
        // me + 1000 is another member's id, and a sync for the logged-in member must leave that
        // reading unsynced.
        BSHome.saved(me + 1000, 6.3f, 0, 20);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes.incrementAndGet();
            }
        }, new IntentFilter(BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS));

        runSync(new Intent(BloodSugarSynchronizeService.ACTION_BLOOD_SUGAR_SYNC));

        BSDBManager db = BSDBManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.queryAllNotSyncData(me).isEmpty());
        assertEquals(1, db.queryAllNotSyncData(me + 1000).size());
    }

    @Test
    public void keepsReadingsNotYetPushedWhenTheDatabaseIsUpgraded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A version 1 helper creates the older schema, and the raw insert sets only the columns it
        // names.
        SQLiteDatabase v1 = new BSDBHelper(app, BSDBField.DB_NAME, null, 1).getWritableDatabase();
        v1.execSQL("INSERT INTO BS_TABLE (BS_ID, PERSON_ID, BS_UUID, BS_BLOOD_GLUCOSE, BS_SYNC, BS_DELETE_FLAG)"
                + " VALUES (-1, 7, 'on-phone', 6.2, 0, 0)");
        v1.close();
        // Reopening the same file through BSDBManager is where the upgrade happens, and the sync 0
        // row for person 7 must survive it.
        assertEquals(1, new BSDBManager(app).queryAllNotSyncData(7).size());
    }

    /** The sync the dashboard started (the screens before it may have started other services). */
    private static Intent startedSync(android.app.Activity dashboard) {
        Intent started = shadowOf(dashboard).getNextStartedService();
        // MainActivity and the dashboard can start other services first, so started intents are
        // skipped until the sync service's intent comes up.
        while (!BloodSugarSynchronizeService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(dashboard).getNextStartedService();
        }
        return started;
    }

    private void runSync(Intent intent) {
        // The count is read before the intent is handled, so only a broadcast from this pass ends
        // the wait.
        final int before = successes.get();
        Robolectric.buildIntentService(BloodSugarSynchronizeService.class, intent).create().handleIntent();
        // Network replies arrive off the test thread, so this blocks until the success count
        // rises.
        VolleyWait.until(() -> successes.get() > before);
    }

    private static JsonObject remoteRow(int personIdNo, double value, long modify) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("uuid", "remote-" + value);
        row.addProperty("bloodGlucose", value);
        row.addProperty("measureCondition", 2);
        row.addProperty("measureDatetime", System.currentTimeMillis() - 3600000);
        row.addProperty("modifyDatetime", modify);
        row.addProperty("deleteFlag", 0);
        // Store.insert returns the row with its new bsIdNo, and the first test later edits this
        // object to change what the server hands out.
        return Store.insert("bloodSugar", "bsIdNo", row);
    }
}
