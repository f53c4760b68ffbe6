package com.hk1949.jkhypat.device.electrocardio.bl;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.hk1949.jkhypat.device.electrocardio.service.ECGConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for the Bluetooth ECG recorder ("Dual-SPP"), played on Robolectric's Bluetooth
 * shadows: it is found by the app's scan, takes the app's RFCOMM connection and sends the frames
 * of a recording (0xF0 0x81 0x82, lead code, 0, 256 bytes = 64 samples of two little-endian
 * channels, 1 spare byte). The samples are a synthetic lead at 250 per second with an R peak of
 * 1.2 mV at the R-R intervals a test gives, so what the app shows is computed by its own code.
 */
public final class FakeEcgRecorder {

    public static final double RAW_PER_MV = 12288 / 33.0;
    private static final int RATE = 250;

    private final ECGConnectionService service;

    private FakeEcgRecorder(ECGConnectionService service) {
        this.service = service;
    }

    /**
     * Bluetooth on, and the app's ECGConnectionService ready for the screens that bind it
     * (Robolectric binds only the services a test names).
     */
    public static FakeEcgRecorder install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ECGConnectionService service = Robolectric.buildService(ECGConnectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ECGConnectionService.class),
                service.onBind(new Intent(app, ECGConnectionService.class)));
        return new FakeEcgRecorder(service);
    }

    /** Answers the app's running scan as the recorder, then waits for the app to connect. */
    public void advertise() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("Dual-SPP");
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        long end = System.currentTimeMillis() + 5000;
        while (!service.isConnected() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Sends the samples as the recorder's frames. */
    public void send(byte[] samples) throws Exception {
        Field field = ECGConnectionService.class.getDeclaredField("connection");
        field.setAccessible(true);
        BluetoothSocket socket = ((ECGBluetoothConnection) field.get(service))._socket;
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 0; i + 256 <= samples.length; i += 256) {
            frames.write(new byte[]{(byte) 0xF0, (byte) 0x81, (byte) 0x82, 0, 0});
            frames.write(samples, i, 256);
            frames.write(0);
        }
        // the pipe holds 1024 bytes and its writer sleeps a second when it is full: send a
        // pipeful at a time, once the app's read thread has taken the last
        byte[] all = frames.toByteArray();
        for (int i = 0; i < all.length; i += 1024) {
            shadowOf(socket).getInputStreamFeeder().write(all, i, Math.min(1024, all.length - i));
            while (socket.getInputStream().available() > 0) {
                Thread.sleep(1);
            }
        }
    }

    /**
     * count samples of two channels, 4 bytes each (channel two is the lead, channel one half of
     * it), with R peaks from 0.5 s on at the given R-R intervals (ms, repeated).
     */
    public static byte[] samples(int count, int... rrMs) {
        double[] lead = new double[count];
        double beat = 0.5;
        for (int k = 0; beat < count / (double) RATE + 1; k++) {
            for (int i = 0; i < count; i++) {
                double t = i / (double) RATE - beat;
                lead[i] += 0.15 * gauss(t + 0.16, 0.02) - 0.1 * gauss(t + 0.025, 0.008) + 1.2 * gauss(t, 0.01)
                        - 0.25 * gauss(t - 0.03, 0.008) + 0.3 * gauss(t - 0.3, 0.04);
            }
            beat += rrMs[k % rrMs.length] / 1000.0;
        }
        byte[] bytes = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            short value = (short) Math.round(lead[i] * RAW_PER_MV);
            short half = (short) (value / 2);
            bytes[4 * i] = (byte) half;
            bytes[4 * i + 1] = (byte) (half >> 8);
            bytes[4 * i + 2] = (byte) value;
            bytes[4 * i + 3] = (byte) (value >> 8);
        }
        return bytes;
    }

    private static double gauss(double t, double sigma) {
        return Math.exp(-t * t / (2 * sigma * sigma));
    }
}
