/*
 * Drives SleepPeroidActivity through Robolectric's Bluetooth shadows. A ready adapter is prepared,
 * and the activity's LE scan callbacks are handed a device with the wristband's name. The GATT
 * connection is reported as established, with a service the test builds, and sleep points then
 * arrive as hex-encoded notification frames. After each step the main looper is idled, so the
 * activity's posted work runs before the next step or assertion. The other two tests check that a
 * repeated scan result opens a single connection, and that a phone without BLE closes the screen.
 */
package com.hk1949.jkhypat.device.sleep;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nothing in the app opens this screen; started directly: the screen finds the sleep
 * wristband, reads its 3-minute sleep points and sums today's deep sleep, light sleep and activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepPeroidActivityTest {

    private static final String PREFIX = "-c5b3-d783-f2a8-001421370523";

    @Test
    public void sumsTodaysSleepPointsFromTheWristband() throws Exception {
        LoggedIn.as("13900000622", "secret622");
        BluetoothAdapter adapter = bleReady();
        SleepPeroidActivity screen = Robolectric.buildActivity(SleepPeroidActivity.class).setup().get();

        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:66");
        // The device gets the wristband's name before any scan callback sees it.
        shadowOf(band).setName("Smart Wristlet 2");
        // Iterates a copy, so a callback that stops the scan and leaves the adapter's set does not
        // disturb the loop.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(band, -50, new byte[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Idling let the activity connect; the test then completes its single GATT object by hand.
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("7b390001" + PREFIX), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("7b390003" + PREFIX),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard Bluetooth descriptor a client writes to enable notifications on a
        // characteristic.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("7b390002" + PREFIX),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        // The service is added before the connection change, so discovery finds the writable
        // characteristic and the notifying one.
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the connection as established through the activity's GATT callback; idling then
        // runs what that callback posted.
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        // Two points per frame: no movement twice (deep), then 5 (light) and 35 (activity); a
        // sleep point from yesterday is not counted.
        send(gatt, notify, point(0, 1, 0, 0), point(0, 1, 3, 0));
        send(gatt, notify, point(0, 1, 6, 5), point(0, 1, 9, 35));
        send(gatt, notify, point(-1, 23, 0, 0));
        // A lone two-digit string is sent as that single byte, with no header, after the points.
        send(gatt, notify, "97");

        // Each point counts 3 minutes: the two deep points give 6, the light and active points
        // give 3 each, and yesterday's point adds nothing.
        assertEquals("0小时6分钟", text(screen, R.id.tv_deep));
        assertEquals("0小时3分钟", text(screen, R.id.tv_low));
        assertEquals("0小时3分钟", text(screen, R.id.tv_active));
        assertEquals("差", text(screen, R.id.tv_quality));
    }

    @Test
    public void aSecondResultOfTheWristbandOpensNoSecondConnection() {
        BluetoothAdapter adapter = bleReady();
        Robolectric.buildActivity(SleepPeroidActivity.class).setup();

        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:67");
        shadowOf(band).setName("Smart Wristlet 2");
        BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        callback.onLeScan(band, -50, new byte[0]);
        callback.onLeScan(band, -48, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // A second scan result for the same band must not open another GATT object.
        assertEquals(1, shadowOf(band).getBluetoothGatts().size());
    }

    @Test
    public void aPhoneWithoutBleClosesTheScreenWithoutAskingForLocation() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        SleepPeroidActivity screen = Robolectric.buildActivity(SleepPeroidActivity.class).setup().get();
        // Without the BLE feature the screen finishes during setup and never asks for a
        // permission.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    /** A phone with BLE switched on and location granted, as the scan needs. */
    private static BluetoothAdapter bleReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** One sleep point (type 1) of the day dayOffset from today, at hour:minute, with its movement count. */
    private static String point(int dayOffset, int hour, int minute, int movement) {
        Calendar day = Calendar.getInstance();
        // dayOffset moves the date by whole days, so -1 falls on yesterday even across a month or
        // year end.
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        // Packs the point as hex, high byte first: a two-byte year, then one byte each for month
        // (Calendar's 0-based month plus 1), day, hour and minute, then two bytes of movement with
        // 0x8000 set. Movement 35 gives 8023, and each point is 8 bytes.
        return String.format("%04x%02x%02x%02x%02x%04x", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH), hour, minute, 0x8000 | movement);
    }

    /** A notification frame: a header byte, then the points. */
    private static void send(BluetoothGatt gatt, BluetoothGattCharacteristic notify, String... points) {
        // A single two-character argument is sent alone; anything else follows a 01 header byte,
        // so two points make a 17-byte frame.
        String hex = points.length == 1 && points[0].length() == 2 ? points[0] : "01" + String.join("", points);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of hex digits becomes one byte; values above 127 wrap to negative through
            // the cast.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        notify.setValue(bytes);
        // Calls the activity's GATT callback as an incoming notification would, then idles so its
        // handling runs before the next frame.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SleepPeroidActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
