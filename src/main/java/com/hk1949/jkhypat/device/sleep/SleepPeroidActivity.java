/*
 * Finds a BLE wristband whose name contains a fixed text, connects over GATT, pulls its stored
 * sleep records and shows time spent in deep sleep, light sleep and activity, plus a quality
 * rating. Control runs onCreate → permission and Bluetooth-enable checks → scanLeDevice →
 * mLeScanCallback → connectGatt → mBluetoothGattCallback. The callback chain needs a fixed order:
 * services discovered, notifications enabled, descriptor written, fixed text written, command byte
 * written, then records arrive as notifications. Each record is parsed by addData into mDatas, and
 * an end-marker notification triggers caculatemDatas on the handler to fill the four TextViews.
 */
package com.hk1949.jkhypat.device.sleep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.SleepDataBean;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Scans for the wristband over Bluetooth LE, reads its sleep records and shows today's sleep summary.
 */
@TargetApi(18)
public class SleepPeroidActivity extends BaseActivity {

    BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    /**
     * Scan timeout in milliseconds: 1000 * 10 = 10 seconds before the scan is abandoned.
     */
    private static final long SCAN_PERIOD = 1000 * 10;

    /**
     * Matched as a substring of the advertised name, so any device whose name contains this text
     * is accepted.
     */
    private static final String DEVICE_NAME = "Smart Wristlet";

    /**
     * Set only by the first matching scan result and reset to null in onDestroy; its non-null
     * state stops a second connect.
     */
    BluetoothGatt mBluetoothGatt;

    int REQUEST_ENABLE_BT = 1;

    /**
     * Accumulates parsed records with type 1 across all notifications of one session; nothing in
     * this class clears it.
     */
    ArrayList<SleepDataBean> mDatas = new ArrayList<SleepDataBean>();

    TextView tv_active, tv_low, tv_deep, tv_quality;//活动、浅度睡眠、深度睡眠

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_peroid);
        initView();

        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(this, "本设备不支持蓝牙BLE", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // From Android M onward, BLE scan results require location permission at runtime, so
        // scanning starts only after both location permissions are held.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!permissions.isEmpty()) {
                // Request code 5 is matched in onRequestPermissionsResult, which then repeats the
                // adapter setup and scan start shown below.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
            } else {
                // 初始化蓝牙适配器
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
                showProgressDialog("正在搜索设备", true);

                // Ensures Bluetooth is available on the device and it is enabled. If not, displays a dialog requesting user permission to enable Bluetooth.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    scanLeDevice(true);
                }
            }
        } else {
            // 初始化蓝牙适配器
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            showProgressDialog("正在搜索设备", true);

            // Ensures Bluetooth is available on the device and it is enabled. If not,
            // displays a dialog requesting user permission to enable Bluetooth.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                scanLeDevice(true);
            }
        }

    }

    @TargetApi(18)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Stays true unless some result is PERMISSION_DENIED, so empty result arrays also
                // lead on to the scan.
                boolean getAllPermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        getAllPermission = false;
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                    }
                }
                //已获取蓝牙搜索与连接权限
                if (getAllPermission) {
                    //初始化蓝牙适配器
                    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                    showProgressDialog("正在搜索设备", true);

                    // Ensures Bluetooth is available on the device and it is enabled. If not, displays a dialog requesting user permission to enable Bluetooth.
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        scanLeDevice(true);
                    }
                    //未获取蓝牙搜索与连接权限
                } else {
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled here; on refusal the screen closes because
        // nothing can be scanned.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                scanLeDevice(true);
            } else {
                ToastFactory.showToast(getActivity(), "无法开启蓝牙");
                finish();
            }
        }
    }

    private void initView() {
        // 标题栏
        setLeftImageButtonListener(finishActivity);
        setTitle("睡眠");
        tv_active = (TextView) findViewById(R.id.tv_active);
        tv_low = (TextView) findViewById(R.id.tv_low);
        tv_deep = (TextView) findViewById(R.id.tv_deep);
        tv_quality = (TextView) findViewById(R.id.tv_quality);
    }


    @TargetApi(18)
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                @TargetApi(18)
                public void run() {
                    // Still scanning after SCAN_PERIOD means no matching device was found, because
                    // a match clears mScanning first; the timeout then reports failure and stops
                    // the scan.
                    if (mScanning) {
                        ToastFactory.showToast(getActivity(), "未找到智能手环");
                        hideProgressDialog();
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @TargetApi(18)
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            Logger.e("搜索到BLE设备 " + device.getName() + " " + device.getAddress() + " " + device.getUuids());
            //设备名字包含 smart wristlet 才连接
            if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(DEVICE_NAME)) {
                // The scan is stopped once, guarded by mScanning. The connect below runs only for
                // the first matching result, and not once the screen is destroyed.
                if (mScanning) {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    Logger.e("找到手环");
                }
                // The connect is moved to the UI thread so the null check and the assignment of
                // mBluetoothGatt are not interleaved between scan results.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Repeat results arriving after the first connect find mBluetoothGatt
                        // already set and return; a result arriving after destruction also
                        // returns.
                        if (mBluetoothGatt != null || isDestroyed()) {
                            return;
                        }
                        showProgressDialog("正在连接设备...", true);
                        Logger.e("正在连接设备...");
                        // autoConnect is false, so a direct connection is tried once; progress
                        // continues in mBluetoothGattCallback.
                        mBluetoothGatt = device.connectGatt(getActivity(), false, mBluetoothGattCallback);
                    }
                });
            }
        }
    };

    /**
     * Drives the wristband exchange; its write and notify fields are shared among its callbacks
     * and are set in onServicesDiscovered before any write is made.
     */
    BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery is started only after the link is up; its result arrives in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                //连接成功 进行服务搜索
                Logger.e("Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                Logger.e("设备已连接");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                //断开连接
                Logger.e("设备已断开");
                hideProgressDialog();
                // GATT callbacks do not run on the UI thread, so the toast is posted to the
                // handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "设备已断开");
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            hideProgressDialog();
            Logger.e("onCharacteristicRead 返回数据 " + bytes2HexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Logger.e("onCharacteristicWrite 写入数据 " + SdkUtils.byteArrayToHexString(characteristic.getValue()));
            // Compares the hex form of the value just written with a fixed hex string; on a match
            // the next protocol step sends the single command byte 0x91, and any other completed
            // write is ignored.
            if (SdkUtils.byteArrayToHexString(characteristic.getValue()).equals("34736d61727462616e64")) {
                byte[] b = {(byte) 0x91};
                write.setValue(b);
                Logger.e("写入 " + SdkUtils.byteArrayToHexString(write
                        .getValue()) + " " + mBluetoothGatt.writeCharacteristic(write));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Runs once the notification descriptor write completes, so the notify channel is live
            // before this fixed text is written; its completion arrives in onCharacteristicWrite.
            write.setValue("4smartband");
            Logger.e("写入 " + SdkUtils.byteArrayToHexString(write
                    .getValue()) + " " + mBluetoothGatt.writeCharacteristic(write));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            //string 返回的数据
            Logger.e("onCharacteristicChanged 返回数据 string " + bytes2HexString(characteristic.getValue()));
            // A notification whose whole payload is the one byte 0x97 marks the end of the
            // transfer; the connection is closed and the totals are computed on the handler
            // thread, since caculatemDatas sets TextViews.
            if ("97".equals(bytes2HexString(characteristic.getValue()))) {
                Logger.e("已得到全部数据");
                mBluetoothGatt.close();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        caculatemDatas();
                        hideProgressDialog();
                    }
                });
            } else {
                // The first byte (two hex characters) is dropped; the rest holds one or two 8-byte
                // records. For example a 17-byte payload gives 32 hex characters, split into two
                // 16-character records, while lengths other than 32 or 16 are ignored.
                String data = bytes2HexString(characteristic.getValue()).substring(2);
                if (data.length() == 32) {
                    String data1 = data.substring(0, 16);
                    String data2 = data.substring(16);
                    addData(data1);
                    addData(data2);
                } else if (data.length() == 16) {
                    addData(data);
                }
            }
        }

        // Characteristic used for commands, filled in during service discovery.
        BluetoothGattCharacteristic write = null;
        // Characteristic whose notifications carry the records and the end marker.
        BluetoothGattCharacteristic notify = null;

        @SuppressLint("InlinedApi")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.e("onServicesDiscovered success");
                //得到所有的GATT服务
                ArrayList<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
                services.addAll(gatt.getServices());
                //遍历所有GATT服务
                for (BluetoothGattService service : services) {
                    String serviceUUid = service.getUuid().toString();
                    //遍历这个服务下面的所有特征
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        // Characteristics are picked by exact lower-case UUID text, which is the
                        // form UUID.toString returns.
                        if ("7b390002-c5b3-d783-f2a8-001421370523".equals(characteristic.getUuid().toString())) {
                            write = characteristic;
                            Logger.e("找到写入串口");
                        }
                        if ("7b390003-c5b3-d783-f2a8-001421370523".equals(characteristic.getUuid().toString())) {
                            notify = characteristic;
                            Logger.e("找到监听串口");
                            for (BluetoothGattDescriptor des : characteristic.getDescriptors()) {

                                Logger.e("des " + (des.getUuid() == null ? "null" : des.getUuid().toString()) + " permission " + des.getPermissions() + " ");
                            }
                            // Enabling notifications needs both the local
                            // setCharacteristicNotification and a write of the standard
                            // client-characteristic-configuration descriptor 0x2902 on the device.
                            mBluetoothGatt.setCharacteristicNotification(notify, true);
                            BluetoothGattDescriptor des = notify.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            des.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(des);
                        }
                    }
                }
            } else {
                System.out.println("onServicesDiscovered received: " + status);
            }
        }
    };

    @TargetApi(18)
    private void connect() {
        // Reconnects an existing GATT client; it needs mBluetoothGatt to be set already.
        mBluetoothGatt.connect();
    }

    @TargetApi(18)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the scan and closing GATT here ends callbacks after the screen is gone; nulling
        // mBluetoothGatt keeps later code from using a closed client.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * byte数组转为16进制字符串
     */
    public static String bytes2HexString(byte[] bytes) {
        String ret = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * 整形转byte（小端）
     */
    public static byte[] intToByte(int number) {
        // Little-endian order, lowest byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte[] b = new byte[4];
        b[0] = (byte) (number & 0x000000FF);
        b[1] = (byte) ((number & 0x0000FF00) >> 8);
        b[2] = (byte) ((number & 0x00FF0000) >> 16);
        b[3] = (byte) ((number & 0xFF000000) >> 24);
        return b;
    }

    public static String hexString2binaryString(String hexString) {
        // Returns null for null or odd-length input; otherwise each hex digit becomes exactly four
        // bits, so "8005" gives "1000000000000101".
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            // Prefixing four zeros and keeping the last four characters pads short binary strings,
            // so digit 5 ("101") becomes "0101".
            tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * Shared formatter for log output; it is only used from the handler or UI thread in this
     * class.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Logs the time of every stored record, separated by "|".
     */
    protected void printAll() {
        StringBuffer str = new StringBuffer();
        for (SleepDataBean bean : mDatas) {
            str.append(sdf.format(bean.getTime()) + "|");
        }
        Logger.e("printAll " + str.toString());
    }

    /**
     * Counts today's records by sleep type and turns each count into minutes, assuming every
     * record stands for 3 minutes. The bounds are today 00:00 and 23:59 with the current seconds
     * kept, and both comparisons are strict, so a record exactly on a bound is logged as out of
     * range.
     */
    protected void caculatemDatas() {
        Logger.e("caculatemDatas total " + mDatas.size());
        Calendar nowCal = Calendar.getInstance();
        int deep_sleep_time = 0, low_sleep_time = 0, activie_time;
        activie_time = 0;
        //获取规定时间段内采集到的睡眠点
        Calendar minCal = (Calendar) nowCal.clone();
        minCal.set(Calendar.HOUR_OF_DAY, 0);
        minCal.set(Calendar.MINUTE, 0);
        Calendar maxCal = (Calendar) nowCal.clone();
        maxCal.set(Calendar.HOUR_OF_DAY, 23);
        maxCal.set(Calendar.MINUTE, 59);

        StringBuffer str = new StringBuffer();
        for (SleepDataBean bean : mDatas) {
            // addData only stores type-1 records, so this check passes for every stored entry.
            if (bean.getType() == 1) {
                str.append(sdf.format(bean.getTime()) + "|");
                Calendar calendar = (Calendar) nowCal.clone();
                calendar.setTime(bean.getTime());
                if (calendar.before(maxCal) && calendar.after(minCal)) {
                    Logger.e("时间 " + sdf.format(bean.getTime()) + " sleepType " + bean.getSleepType());
                    // Sleep type 1 counts as light sleep, 2 as activity and 0 as deep sleep; any
                    // other value is not counted.
                    if (bean.getSleepType() == 1) {
                        low_sleep_time++;
                    } else if (bean.getSleepType() == 2) {
                        activie_time++;
                    } else if (bean.getSleepType() == 0) {
                        deep_sleep_time++;
                    }
                } else {
                    Logger.e("不在范围 " + sdf.format(minCal.getTime()) + "-" + sdf.format(maxCal.getTime()) + " 时间 " + sdf.format(bean.getTime()) + " sleepType " + bean.getSleepType());
                }
            }
        }
        Logger.e(str.toString());
        Logger.e("深度睡眠 " + deep_sleep_time + " 浅度睡眠 " + low_sleep_time + " 活动 " + activie_time);
        // For example 45 deep-sleep records give 135 minutes, shown as 2 hours 15 minutes.
        int deep = deep_sleep_time * 3;
        int low = low_sleep_time * 3;
        int active = activie_time * 3;
        tv_active.setText(active / 60 + "小时" + active % 60 + "分钟");
        tv_deep.setText(deep / 60 + "小时" + deep % 60 + "分钟");
        tv_low.setText(low / 60 + "小时" + low % 60 + "分钟");
        // Deep sleep of at least 120 minutes rates good, 61–119 minutes average, and 60 or less
        // poor; with 3-minute records, 20 records (60) rate poor and 21 records (63) rate average.
        if (deep >= 120) {
            //好
            tv_quality.setText("好");
        } else if (deep < 120 && deep > 60) {
            //一般
            tv_quality.setText("一般");
        } else {
            //差
            tv_quality.setText("差");
        }
    }

    /**
     * Parses one record of 16 hex characters: 4 for the year, then 2 each for month, day, hour and
     * minute, then 4 characters holding a 16-bit field. Shorter input makes substring throw.
     */
    protected void addData(String data1) {
        int year, month, day, hour, min;
        year = Integer.parseInt(data1.substring(0, 4), 16);// 年份
        month = Integer.parseInt(data1.substring(4, 6), 16);// 月份
        day = Integer.parseInt(data1.substring(6, 8), 16);// 日
        hour = Integer.parseInt(data1.substring(8, 10), 16);// 时
        min = Integer.parseInt(data1.substring(10, 12), 16);// 分
        String data2 = data1.substring(12, 16);
        String data = hexString2binaryString(data2);
        // The top bit of the 16-bit field is the record type and the low 15 bits are the value;
        // "8005" gives type 1 and value 5.
        int type = Integer.parseInt(data.substring(0, 1), 2);
        int value = Integer.parseInt(data.substring(1, 16), 2);
        SleepDataBean bean = new SleepDataBean();
        bean.setYear(year);
        bean.setMonth(month);
        bean.setDay(day);
        bean.setHour(hour);
        bean.setMin(min);
        bean.setType(type);
        bean.setValue(value);
        // Only type-1 records are kept for the summary; records of any other type are only logged.
        if (bean.getType() == 1) {
            mDatas.add(bean);
            Logger.e(
                    "smart",
                    bean.getYear() + "年" + bean.getMonth() + "月" + bean.getDay() + "日" + bean.getHour() + "时"
                            + bean.getMin() + "分  " + "类型" + bean.getType() + " 数值"
                            + bean.getValue() + "sleepType " + bean.getSleepType());
        } else {
            Logger.e(
                    "smart",
                    bean.getYear() + "年" + bean.getMonth() + "月" + bean.getDay() + "日" + bean.getHour() + "时"
                            + bean.getMin() + "分  " + "类型" + bean.getType() + " 数值"
                            + bean.getValue() + "sleepType " + bean.getSleepType());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
