/*
 * Drives one Bluetooth LE blood pressure monitor. scan() finds an advertising device whose name
 * holds the marker word and hands back a new instance. connect() opens GATT, and the callback then
 * discovers the service, picks the read and write characteristics and turns on notifications by
 * writing the first descriptor; only after that write succeeds is the device ready and the
 * listener told onConnect. Commands from startMeasure, stopMeasure and getAllData are queued and
 * written one per acknowledged write, so callers may issue them before the connection is ready.
 * Notifications become hex and are routed by dataType, and every listener call is posted to the
 * main thread.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 蓝牙血压计设备：通过 Android 的 BLE 接口与血压计通讯，收到的数据交给 BloodPressureDataParser 解析。
 * 实例由 scan() 根据 BLE 扫描结果创建。
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BloodPressureBLEDevice implements BloodPressureDevice {
    private final static String TAG = "BloodPressureBLEDevice";
    /**
     * 设备名中含有该字样的才是血压计
     */
    private static final String DEVICE_NAME_WORD = "BP";
    /**
     * Service and characteristics are matched only by the start of their UUID string, compared
     * upper-cased in hasPrefix, so the rest of the UUID may be anything.
     */
    private static final String PREFIX_SERVICE_BLOOD_PRESSURE = "0000FFF0";
    private static final String PREFIX_CHARACTERISTIC_READ = "0000FFF4";
    private static final String PREFIX_CHARACTERISTIC_WRITE = "0000FFF5";
    /**
     * In milliseconds: after 10 * 1000 ms without a monitor, the scan stops and the listener gets
     * null.
     */
    private static final long SCAN_PERIOD = 10 * 1000;
    /**
     * Each stored record read by the query-all command is 8 bytes.
     */
    private static final int RECORD_LENGTH = 8;

    /**
     * dataType picks how onCharacteristicChanged treats a frame. It stays 0 until startMeasure or
     * getAllData sets it, and while it is 0 every non-ignored frame is dropped.
     */
    private static final int TYPE_MEASURE = 1;
    private static final int TYPE_ALL_DATA = 2;

    /**
     * Static and bound to the main looper, so every instance posts its listener calls and scan
     * timeouts to the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothDevice bloodPressureDevice;
    /**
     * Set by connect() and again by each connection-state callback; sendNext and disconnect() work
     * through it.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic readCharacteristic, writeCharacteristic;
    private OnDeviceStatusListener onDeviceStatusListener;
    private OnParseDataListener onParseDataListener;
    private OnMeasureErrorListener onMeasureErrorListener;
    private OnGetAllBloodPressureListener onGetAllBloodPressureListener;
    private int dataType;
    /**
     * Collects raw all-data bytes between getAllData and the session-finish frame; it is reset at
     * both ends.
     */
    private ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream();
    /**
     * Commands wait here until notifications are enabled, then go out one at a time: the next is
     * written when the previous write is acknowledged.
     */
    private LinkedList<byte[]> pendingCommands = new LinkedList<>();
    /**
     * True only between a successful notification-descriptor write and notifyDisconnect; sendNext
     * writes nothing while it is false.
     */
    private boolean ready;
    /**
     * True while a characteristic write awaits onCharacteristicWrite, which keeps only one write
     * in flight.
     */
    private boolean writing;
    /**
     * Keeps onDisconnect to a single call per connection even when several callbacks report the
     * same loss; connect() clears it.
     */
    private boolean disconnectNotified;

    /**
     * Only scan() calls this, so every instance wraps a device already matched by name.
     */
    private BloodPressureBLEDevice(BluetoothDevice bloodPressureDevice) {
        this.bloodPressureDevice = bloodPressureDevice;
    }

    /**
     * 扫描血压计。找到第一个血压计后停止扫描并回调该设备；超时未找到时回调 null。
     *
     * @throws BluetoothNotEnableException 蓝牙没有开启
     */
    public static void scan(final OnScanBloodPressureDeviceListener listener) throws BluetoothNotEnableException {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new BluetoothNotEnableException();
        }
        // A one-slot array lets the scan callback, built before the timeout Runnable exists, reach
        // the Runnable later to cancel it.
        final Runnable[] timeout = new Runnable[1];
        final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            // Guards against results that arrive after stopLeScan, so the listener hears of at
            // most one device.
            private boolean found;

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (found || !isBloodPressureDevice(device)) {
                    return;
                }
                found = true;
                // Stopping the scan and cancelling the timeout together keep the listener from
                // also getting the null result.
                adapter.stopLeScan(this);
                handler.removeCallbacks(timeout[0]);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanDevice(new BloodPressureBLEDevice(device));
                    }
                });
            }
        };
        timeout[0] = new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(callback);
                listener.onScanDevice(null);
            }
        };
        adapter.startLeScan(callback);
        // The timeout is armed after scanning starts; it runs on the main thread, stops the scan
        // and reports null.
        handler.postDelayed(timeout[0], SCAN_PERIOD);
    }

    static boolean isBloodPressureDevice(BluetoothDevice device) {
        // Matches by advertised name only. A device with no name never counts, any name containing
        // "BP" (e.g. "BP-01") does, and the check is case-sensitive, so "bp" does not.
        return device != null && device.getName() != null && device.getName().contains(DEVICE_NAME_WORD);
    }

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "status " + status + " newState " + newState);
            // Keeps the gatt the stack reports, so later writes and disconnect() use it.
            bluetoothGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功后再搜索服务，服务就绪后才告知已连接
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing releases the GATT client, and notifyDisconnect then tells the listener
                // once.
                gatt.close();
                notifyDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Stays null when discovery fails, which falls through to the disconnect below.
            BluetoothGattService service = null;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService s : gatt.getServices()) {
                    if (hasPrefix(s.getUuid().toString(), PREFIX_SERVICE_BLOOD_PRESSURE)) {
                        service = s;
                        break;
                    }
                }
            }
            if (service != null) {
                // If several characteristics match a prefix, the last one seen wins.
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    if (hasPrefix(c.getUuid().toString(), PREFIX_CHARACTERISTIC_READ)) {
                        readCharacteristic = c;
                    } else if (hasPrefix(c.getUuid().toString(), PREFIX_CHARACTERISTIC_WRITE)) {
                        writeCharacteristic = c;
                    }
                }
            }
            // 不是血压计的服务，按断开处理
            if (readCharacteristic == null || writeCharacteristic == null || readCharacteristic.getDescriptors().isEmpty()) {
                // Disconnect is both requested and reported here; the later disconnected-state
                // callback finds disconnectNotified already set and does not report again.
                gatt.disconnect();
                notifyDisconnect();
                return;
            }
            // 开启通知，写入成功后才可进行数据的读写操作
            gatt.setCharacteristicNotification(readCharacteristic, true);
            // The first descriptor is used as the notification switch; the emptiness check above
            // ensures one exists.
            BluetoothGattDescriptor clientConfig = readCharacteristic.getDescriptors().get(0);
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The result arrives in onDescriptorWrite, which is where the device becomes ready.
            gatt.writeDescriptor(clientConfig);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write leaves notifications off, so no replies could arrive; it
            // is handled as a lost connection.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                notifyDisconnect();
                return;
            }
            // Set before sendNext, so commands queued while connecting go out now.
            ready = true;
            if (onDeviceStatusListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceStatusListener.onConnect();
                    }
                });
            }
            sendNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Locks the same monitor as the synchronized send and sendNext. Whatever the status,
            // the slot is freed and the next queued command is written.
            synchronized (BloodPressureBLEDevice.this) {
                writing = false;
                sendNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // A null or empty value gives null and the frame is dropped.
            String hex = bytesToHexString(value);
            if (hex == null) {
                return;
            }
            Log.i(TAG, "接收到的数据：" + hex);
            // Frames with an ignore prefix are dropped before dataType is looked at, in either
            // mode.
            if (startsWithAny(hex, BloodPressureDataParser.HEX_PREFIX_IGNORE)) {
                return;
            }
            if (dataType == TYPE_ALL_DATA) {
                // The finish frame itself is not buffered; only the frames before it become
                // records.
                if (startsWithAny(hex, BloodPressureDataParser.HEX_PREFIX_SESSION_FINISH)) {
                    deliverAllData();
                } else {
                    // Frames are appended whole, and record boundaries are found only in
                    // deliverAllData, so a record may span frames.
                    recordBuffer.write(value, 0, value.length);
                }
            } else if (dataType == TYPE_MEASURE) {
                // Measure frames are handled one at a time, with no buffering.
                handleMeasureData(hex, value);
            }
        }
    };

    private void handleMeasureData(final String hex, final byte[] value) {
        // Parsing runs inside the posted Runnable, so listeners run on the main thread; this
        // requires the listeners set by startMeasure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checks run in this order and the first match wins, so each frame is reported
                // once.
                if (BloodPressureDataParser.isStart(hex)) {
                    onParseDataListener.onMeasureStart();
                } else if (BloodPressureDataParser.isNormalMeasureResult(hex)) {
                    onParseDataListener.onMeasureResult(BloodPressureDataParser.getBloodPressure(hex));
                } else if (BloodPressureDataParser.isFinish(hex)) {
                    onParseDataListener.onMeasureFinish(BloodPressureDataParser.getHighValue(hex),
                            BloodPressureDataParser.getLowValue(hex), BloodPressureDataParser.getHeartRate(hex));
                } else if (BloodPressureDataParser.isStop(hex)) {
                    onParseDataListener.onMeasureStop();
                } else if (BloodPressureDataParser.isLowPower(hex)) {
                    onParseDataListener.onLowPower();
                } else if (BloodPressureDataParser.isError(hex)) {
                    // The error code is the second byte; a one-byte frame uses -1 instead.
                    byte code = value.length > 1 ? value[1] : -1;
                    if (BloodPressureDataParser.isLowPressureOrLowHeartRate(code)) {
                        onMeasureErrorListener.onLowPressureOrLowHeartRate();
                    } else if (BloodPressureDataParser.isLongTimeInflate(code)) {
                        onMeasureErrorListener.onLongTimeInflate();
                    } else if (BloodPressureDataParser.isHighPressure(code)) {
                        onMeasureErrorListener.onHighPressure();
                    } else if (BloodPressureDataParser.isCannotCheckDpOrSpRate(code)) {
                        onMeasureErrorListener.onCannotCheckDpOrSpRate();
                    } else {
                        // Codes that none of the four checks accept end here.
                        onMeasureErrorListener.onUnknownError();
                    }
                }
            }
        });
    }

    private void deliverAllData() {
        byte[] bytes = recordBuffer.toByteArray();
        // Reset right after copying, so the next session starts empty.
        recordBuffer.reset();
        final List<BloodPressure> bloodPressures = new ArrayList<>();
        // Walks whole 8-byte records and drops trailing bytes that do not fill one. For example,
        // 20 buffered bytes give records at offsets 0 and 8, and the last 4 bytes are ignored.
        for (int start = 0; start + RECORD_LENGTH <= bytes.length; start += RECORD_LENGTH) {
            short[] unsignValue = new short[RECORD_LENGTH];
            for (int i = 0; i < RECORD_LENGTH; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, so a raw byte of -1 becomes
                // 255.
                unsignValue[i] = (short) (bytes[start + i] & 0xFF);
            }
            bloodPressures.add(BloodPressureDataParser.getBloodPressureForAllDataFormat(unsignValue));
        }
        // With no listener the records are parsed and discarded; an empty buffer still delivers an
        // empty list.
        if (onGetAllBloodPressureListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onGetAllBloodPressureListener.onGetAllBloodPressure(bloodPressures);
                }
            });
        }
    }

    /**
     * Synchronized with send and sendNext, so clearing the queue cannot interleave with a write
     * being started.
     */
    private synchronized void notifyDisconnect() {
        if (disconnectNotified) {
            return;
        }
        disconnectNotified = true;
        // Clearing ready, writing and the queue drops commands not yet written; they are not
        // resent after a new connect.
        ready = false;
        writing = false;
        pendingCommands.clear();
        if (onDeviceStatusListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStatusListener.onDisconnect();
                }
            });
        }
    }

    @Override
    public void connect(Context context, OnDeviceStatusListener onDeviceStatusListener) {
        Log.d(TAG, "请求连接设备");
        this.onDeviceStatusListener = onDeviceStatusListener;
        // Reset so the loss of this connection is reported even after an earlier one.
        disconnectNotified = false;
        // autoConnect false makes a direct attempt; every result arrives on bluetoothGattCallback.
        bluetoothGatt = bloodPressureDevice.connectGatt(context, false, bluetoothGattCallback);
    }

    @Override
    public void startMeasure(OnParseDataListener onParseDataListener, OnMeasureErrorListener onErrorListener) {
        this.onParseDataListener = onParseDataListener;
        this.onMeasureErrorListener = onErrorListener;
        // Set before the commands go out, so the replies are routed as measure frames.
        dataType = TYPE_MEASURE;
        // Two commands are queued in order; the start command is written only after the write of
        // the prepare command is acknowledged.
        send(BloodPressureDataParser.getPrepareCommand().getBytes());
        send(BloodPressureDataParser.getStartCommand());
    }

    @Override
    public void stopMeasure() {
        // Queued like any command, so it waits behind earlier unacknowledged writes.
        send(BloodPressureDataParser.getStopCommand());
    }

    @Override
    public void getAllData(OnGetAllBloodPressureListener onGetAllBloodPressureListener) {
        this.onGetAllBloodPressureListener = onGetAllBloodPressureListener;
        // Switching mode and emptying the buffer before the query goes out keep earlier bytes out
        // of the new result.
        dataType = TYPE_ALL_DATA;
        recordBuffer.reset();
        send(BloodPressureDataParser.getQueryAllDataCommand().getBytes());
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "请求断开连接");
        // Does nothing before connect(); otherwise it only asks the stack to disconnect, and the
        // listener hears of it through the state callback.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    private synchronized void send(byte[] command) {
        pendingCommands.add(command);
        sendNext();
    }

    private synchronized void sendNext() {
        // Writes only when the device is ready, no write is pending and something is queued; every
        // other case waits for the next send or acknowledgement.
        if (!ready || writing || pendingCommands.isEmpty()) {
            return;
        }
        writing = true;
        // poll() removes the command before the write, so each command is handed to the stack
        // once.
        writeCharacteristic.setValue(pendingCommands.poll());
        // A refused write clears writing, so a later send or acknowledgement can start the next
        // command; the refused command has already left the queue.
        if (!bluetoothGatt.writeCharacteristic(writeCharacteristic)) {
            writing = false;
        }
    }

    private static boolean hasPrefix(String uuid, String prefix) {
        // UUID strings print in lower case, so the text is upper-cased to meet the upper-case
        // prefixes; "0000fff0-…" thus matches "0000FFF0".
        return uuid.toUpperCase().startsWith(prefix);
    }

    private static boolean startsWithAny(String hex, String[] prefixes) {
        // Returns true at the first matching prefix; an empty array gives false.
        for (String prefix : prefixes) {
            if (hex.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each byte becomes two lowercase hex digits: {0x05, 0xF5} gives "05f5".
     */
    private static String bytesToHexString(byte[] src) {
        // Returns null for a null or empty array, which onCharacteristicChanged treats as nothing
        // received.
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : src) {
            String hv = Integer.toHexString(b & 0xFF);
            // Integer.toHexString drops the leading zero for values below 16, so one is added to
            // keep two digits per byte.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
