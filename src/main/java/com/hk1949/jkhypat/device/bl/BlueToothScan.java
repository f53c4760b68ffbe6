/*
 * Scans for Bluetooth LE devices and reports the first one whose name matches both the "Dual-SPP"
 * family and the requested device name. startScan either asks the user to enable Bluetooth or
 * starts a scan, and it arms a SCAN_PERIOD timeout on mHandler at the same time. Each scan result
 * runs through mLeScanCallback, where the shared find flag makes the first match win. That match
 * is posted to mHandler, which stops the scan and hands a BTInfo to the IGetBTInfo listener. The
 * listener must be set before scanning for any result, stop or timeout to be reported.
 */
package com.hk1949.jkhypat.device.bl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.Logger;
import com.hlmt.android.bt.BTInfo;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class BlueToothScan {
    private boolean mScanning = false;
    /**
     * 10秒后停止查找搜索.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object; the timeout and the match delivery both run there.
     */
    private Handler mHandler = new Handler();

    private BluetoothAdapter mBluetoothAdapter;
    private String mDeviceName;

    BaseActivity mContext;

    /**
     * Fires SCAN_PERIOD ms after a scan starts unless scanLeDevice(false) removes it first. It
     * clears mScanning, so a later stopScan no longer reports stop().
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (getBTInfoListener != null) {
                getBTInfoListener.outOfTime();
            }
        }
    };


    /**
     * Treats three cases as unsupported: no BLE system feature, an API level below 18, or a null
     * adapter. In each case it shows a toast and finishes the activity.
     */
    public BlueToothScan(BaseActivity context, String deviceName) {
        mContext = context;
        mDeviceName = deviceName;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastFactory.showToast(context, "非常抱歉，您的手机不支持蓝牙BLE");
            context.finish();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                ToastFactory.showToast(context, "非常抱歉，您的手机不支持蓝牙BLE");
                context.finish();
            }
        } else {
            ToastFactory.showToast(context, "非常抱歉，您的手机不支持蓝牙BLE");
            context.finish();
        }
    }

    /**
     * While Bluetooth is off this only asks to enable it, with request code 1, and starts no scan:
     * the caller calls startScan again once it is on (from onResume or onActivityResult).
     */
    public void startScan() {
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mContext.startActivityForResult(enableBtIntent, 1);
            }
            return;
        }
        scanLeDevice(true);
    }

    /**
     * 查询搜索device方法
     *
     * @param enable .
     */
    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(timeOut, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (getBTInfoListener != null) {
                // stop() is reported only for a stop that ends a running scan with no match. After
                // a timeout mScanning is false, and after a match find is true, so neither case
                // calls it.
                if (!find.get() && mScanning) {
                    getBTInfoListener.stop();
                }
            }
            mHandler.removeCallbacks(timeOut);//停止超时
            mScanning = false;
        }
    }

    public void stopScan() {
        scanLeDevice(false);
    }

    /**
     * Set once by the first matching device and never reset in this class, so a later startScan on
     * the same instance ignores every device.
     */
    public AtomicBoolean find = new AtomicBoolean(false);
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            if (device == null || TextUtils.isEmpty(device.getName())) {
                return;
            }
            Logger.e("找到设备 " + device.getName());
            // The else branch logs both for devices that fail the name filter and for every device
            // seen after find is set.
            if (!find.get() && isElectrocardioDevice(device.getName())) {
                // Set only after the mDeviceName check, so Dual-SPP devices with another name do
                // not end the search.
                // Containment in either direction; for example, mDeviceName "Dual-SPP-01" accepts
                // a device named "Dual-SPP".
                if ((mDeviceName.contains(device.getName()) || (device.getName()).contains(mDeviceName))
                        && find.compareAndSet(false, true)) {
                    // compareAndSet lets only one callback post a result even if several matching
                    // results arrive at once. Posting moves the stop and the delivery onto the
                    // mHandler thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // find is already true here, so this stop does not call stop() on the
                            // listener.
                            stopScan();
                            mHandler.removeCallbacks(timeOut);
                            BTInfo aBTInfo = new BTInfo();
                            aBTInfo.setDeviceAddress(device.getAddress());
                            aBTInfo.setDeviceName(device.getName());
                            aBTInfo.setType(2);
                            Log.e("BlueTooth", "deviceName =" + aBTInfo.getDeviceName() + ",deviceAddress=" + aBTInfo.getDeviceAddress());
                            if (getBTInfoListener != null) {
                                getBTInfoListener.getBTInfo(aBTInfo, device);
                            }
                        }
                    });
                }
            } else {
                Logger.e("已找到设备 扫描无效");
            }
        }
    };

    /**
     * 判断设备名称是否属于可搜索的设备
     *
     * @param name 设备名称
     * @return true:是一个可连接的蓝牙设备<br/>
     * false:不是一个技术上可连接的蓝牙设备
     */
    private static boolean isElectrocardioDevice(String name) {
        // Matches in either direction. For example, "Dual-SPP-01" contains "Dual-SPP" and "SPP" is
        // contained in "Dual-SPP", so both return true.
        return !TextUtils.isEmpty(name) &&
                ("Dual-SPP".contains(name) ||
                        name.contains("Dual-SPP"));
    }

    /**
     * 回调函数
     */
    IGetBTInfo getBTInfoListener;

    /**
     * The field is read each time a callback fires, so passing null silences all three callbacks.
     */
    public void setBTInfoListener(IGetBTInfo getBTInfo) {
        this.getBTInfoListener = getBTInfo;
    }

    /**
     * getBTInfo and outOfTime run on the mHandler thread. stop() runs on whichever thread calls
     * stopScan.
     */
    public interface IGetBTInfo {
        void getBTInfo(BTInfo btInfo, BluetoothDevice bluetoothDevice);

        void stop();

        void outOfTime();
    }
}
