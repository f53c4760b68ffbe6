/*
 * Drives one BLE blood sugar meter through connecting, service discovery, enabling notifications
 * and a two-stage read: a prepare command makes the meter stream its config, then a query command
 * makes it stream stored readings. GATT callbacks update the shared fields dataType, config,
 * buffer and canReadOrWrite, and listener calls are posted to a main-looper handler. connect must
 * run first. queryData retries prepare every second until the descriptor write sets
 * canReadOrWrite. An optional timeout disconnects and closes the connection if the readings are
 * not delivered in time.
 */
package com.hk1949.jkhypat.device.bloodsugar.device;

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

import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugarData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 蓝牙血糖仪设备。该类的实例应该根据BLE扫描结果创建
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BloodSugarBLEDevice implements BloodSugarDevice {
    private final static String TAG = "BloodSugarBLEDevice";
    /**
     * dataType picks which builder receives incoming chunks: TYPE_CONFIG appends to config and
     * TYPE_DATA appends to buffer.
     */
    private final static int TYPE_CONFIG = 1;
    private final static int TYPE_DATA = 2;

    private BluetoothDevice bloodSugarDevice;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic readCharacteristic, writeCharacteristic;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());// 执行回调的handler
    private OnDeviceStatusListener onDeviceStatusListener;// 状态改变的回调
    private int dataType;
    /**
     * Created only when the config stream ends, right before query() switches to TYPE_DATA, so
     * data chunks always have a builder.
     */
    private StringBuilder buffer;
    private StringBuilder config;
    private OnParseDataListener onParseDataListener;
    /**
     * Set on the GATT callback thread and read by prepare, which runs again on the main looper
     * while it waits; cleared on close so a later query waits for setup again.
     */
    private AtomicBoolean canReadOrWrite = new AtomicBoolean(false);

    private BloodSugarBLEDevice(BluetoothDevice bloodSugarDevice) {
        this.bloodSugarDevice = bloodSugarDevice;
    }

    // 通过该方法来创建血糖仪实例
    public static BloodSugarBLEDevice createFrom(BluetoothDevice bloodSugarDevice) {
        return new BloodSugarBLEDevice(bloodSugarDevice);
    }

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "连接/断开 status : " + status + " : " + Integer.toHexString(status));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "连接/断开 操作成功");
            } else {
                Log.d(TAG, "连接/断开 操作失败");
            }

            Log.d(TAG, "新状态 newState : " + newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "连接已断开");
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.d(TAG, "正在连接");
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "已连接");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                Log.d(TAG, "正在断开连接");
            }

            // Keeps the callback's gatt so later writes and close calls use the live connection.
            bluetoothGatt = gatt;

            // Other failing statuses close the connection on disconnect and tell the listener.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // 连接成功后再搜索服务
                        bluetoothGatt.discoverServices();

                        if (onDeviceStatusListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onDeviceStatusListener.onConnect();
                                }
                            });
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        closeAndNotifyDisconnect();
                        break;
                }
            } else if (status == 133) {
                bluetoothGatt.close();
                // 重试连接
                connect(context, onDeviceStatusListener);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeAndNotifyDisconnect();
            }
        }

        // 只会在连接上设备后才执行
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            List<BluetoothGattService> bluetoothGattServices = gatt.getServices();

            bluetoothGattService = BloodSugarBLEDeviceFinder.getBloodSugarService(bluetoothGattServices);
            // 未找到血糖服务时特征值均为null，按断开处理
            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService != null
                    ? bluetoothGattService.getCharacteristics() : null;
            readCharacteristic = BloodSugarBLEDeviceFinder.getReadCharacteristic(characteristics);
            writeCharacteristic = BloodSugarBLEDeviceFinder.getWriteCharacteristic(characteristics);

            // A missing service leaves both characteristics null, so this one check covers that
            // case too.
            if (bloodSugarDevice == null || readCharacteristic == null || writeCharacteristic == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceStatusListener.onDisconnect();
                    }
                });
                return;
            }

            // 往服务特征的描述符中写入开启通知的值，在写入成功后才可进行数据的读写操作
            gatt.readDescriptor(readCharacteristic.getDescriptors().get(0));

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic) {
            // Bytes become lowercase hex, which is what the lowercase marker prefixes in
            // BloodSugarDataParser are compared against.
            String dataHexStr = bytesToHexString(characteristic.getValue());
            if (dataHexStr != null) {
                Log.i(TAG, "接收到的数据：" + dataHexStr);
                // A finish marker ends the current stage: after config it starts the data stage,
                // and after data it parses everything gathered.
                if (BloodSugarDataParser.isFinish(dataHexStr)) {
                    if (dataType == TYPE_CONFIG) {
                        Log.i(TAG, "config 接收结束");
                        // Room for 1440 characters, which is 120 records of 12 hex characters
                        // each.
                        buffer = new StringBuilder(1440);
                        // 准备好接收数据了，向数据服务特征写入查询数据指令
                        query();
                    } else if (dataType == TYPE_DATA) {
                        Log.i(TAG, "data 接收结束");
                        // 接收data数据完毕
                        List<String> datas = BloodSugarDataParser.getRawDatas(config.toString(),
                                buffer.toString());
                        final List<BloodSugarData> bloodSugarDatas = new ArrayList<>(datas.size());
                        for (int i = 0; i < datas.size(); i++) {
                            BloodSugarData bloodSugarData = BloodSugarDataParser.parse(config.toString(), datas
                                    .get(i));
                            bloodSugarDatas.add(bloodSugarData);
                        }
                        Log.i(TAG, "完成数据解析");
                        // The timeout is removed only inside this posted task, so with no parse
                        // listener a pending timeout still fires later.
                        if (onParseDataListener != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 移除查询超时的检查
                                    handler.removeCallbacks(queryDataTimeoutRunnable);

                                    onParseDataListener.onQueryData(bloodSugarDatas);
                                }
                            });
                        }
                    }
                } else if (!BloodSugarDataParser.isIgnore(dataHexStr)) {
                    if (dataType == TYPE_DATA) {
                        buffer.append(dataHexStr);
                    } else if (dataType == TYPE_CONFIG) {
                        config.append(dataHexStr);
                    }
                }
            }
        }

        // 确认是否可以开始往服务特征写入数据的回调
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor
                descriptor, int status) {
            // Turns on local notification delivery, then writes ENABLE_NOTIFICATION_VALUE so the
            // meter starts sending notifications; onDescriptorWrite follows.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 设置Characteristic通知
                gatt.setCharacteristicNotification(readCharacteristic, true);
                BluetoothGattDescriptor clientConfig = readCharacteristic.getDescriptors().get(0);
                // 启用远程设备通知
                clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(clientConfig);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor
                descriptor, int status) {
            // 告诉设备可以读写
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "设备准备好，可以读写");
                canReadOrWrite.set(true);
            }
        }

    };

    @Override
    public void connect(Context context, OnDeviceStatusListener onDeviceStatusListener) {
        Log.d(TAG, "请求连接设备");
        this.context = context;
        this.onDeviceStatusListener = onDeviceStatusListener;
        // autoConnect is false, so this is a direct connection attempt; every later event goes to
        // bluetoothGattCallback.
        bluetoothGatt = bloodSugarDevice.connectGatt(context, false,
                bluetoothGattCallback);
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "请求断开连接");
        // Only requests a disconnect; the close and the listener notice come from
        // onConnectionStateChange.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    @Override
    public void queryData(OnParseDataListener onParseDataListener) {
        this.onParseDataListener = onParseDataListener;
        Log.d(TAG, "开始查询");
        prepare();
    }

    @Override
    public void queryData(OnParseDataListener onParseDataListener, long timeout) {
        this.onParseDataListener = onParseDataListener;
        Log.d(TAG, "开始查询");
        prepare();

        // A timeout of 0 means no timeout, the same as the one-argument queryData.
        if (timeout != 0) {
            // 超时后直接断开
            handler.postDelayed(queryDataTimeoutRunnable, timeout);
        }
    }

    /**
     * Runs on the main handler, so the listener is called directly. It also cancels any pending
     * prepare retry so the prepare command is not sent after the close.
     */
    private Runnable queryDataTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "查询超时");
            disconnect();
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
            handler.removeCallbacks(prepareRunnable);

            if (onDeviceStatusListener != null) {
                onDeviceStatusListener.onDisconnect();
            }
        }
    };

    /**
     * bluetoothGatt must be non-null here; the callback sets it before either caller reaches this.
     */
    private void closeAndNotifyDisconnect() {
        canReadOrWrite.set(false);
        bluetoothGatt.close();
        if (onDeviceStatusListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceStatusListener.onDisconnect();
                }
            });
        }
    }

    private Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            prepare();
        }
    };

    /**
     * When ready, it resets config and sets TYPE_CONFIG before writing, so the config reply lands
     * in a fresh builder. Otherwise it reschedules itself every 1000 ms until ready or until the
     * timeout removes it.
     */
    private void prepare() {
        if (canReadOrWrite.get()) {
            Log.d(TAG, "设备可以读写");
            config = new StringBuilder();
            dataType = TYPE_CONFIG;

            if (writeCharacteristic != null) {
                // The command string's bytes are written to the meter.
                writeCharacteristic.setValue(BloodSugarDataParser.getPrepareCommand());
                bluetoothGatt.writeCharacteristic(writeCharacteristic);
            }
        } else {
            Log.d(TAG, "设备还不能读写，重试中...");
            handler.postDelayed(prepareRunnable, 1000);
        }
    }

    private void query() {
        // Switched before the write so that the reply chunks go into buffer.
        dataType = TYPE_DATA;

        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(BloodSugarDataParser.getQueryCommand());
            bluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Masks each byte to 0–255 and writes two lowercase hex digits, padding with a leading zero:
     * 0x0A gives "0a", and -11 (0xF5) gives "f5". A null or empty array returns null, which
     * onCharacteristicChanged skips.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = (src[i] & 0xFF);
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
