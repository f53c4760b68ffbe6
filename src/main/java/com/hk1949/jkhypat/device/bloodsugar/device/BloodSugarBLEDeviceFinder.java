/*
 * Matches scan results and discovered GATT objects to the meter: devices by name, and the service
 * and its read and write characteristics by UUID prefix. BloodSugarBLEDevice calls the three
 * lookups in turn after service discovery. Each lookup returns the first match in list order, or
 * null when the list is null or nothing matches.
 */
package com.hk1949.jkhypat.device.bloodsugar.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.List;

// 输入蓝牙扫描到的设备信息，判断当前设备是否是要找的设备
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BloodSugarBLEDeviceFinder {
    private static final String DEVICE_NAME_WORD = "HL568";
    private static final String PREFIX_SERVICE_BLOOD_SUGAR = "0000FFF0";
    private static final String PREFIX_CHARACTERISTIC_READ = "0000FFF4";
    private static final String PREFIX_CHARACTERISTIC_WRITE = "0000FFF5";

    /**
     * Containment is checked both ways: "HL568-01" contains the word, and "HL5" is contained in
     * it. An empty name also matches, because every string contains "".
     */
    public static boolean isBloodSugarDevice(BluetoothDevice bloodSugarDevice) {
        // 用设备名来判断
        return bloodSugarDevice != null
                && bloodSugarDevice.getName() != null
                && (bloodSugarDevice.getName().contains(DEVICE_NAME_WORD) || DEVICE_NAME_WORD.contains
                (bloodSugarDevice.getName()));
    }


    public static BluetoothGattService getBloodSugarService
            (List<BluetoothGattService> bluetoothGattServices) {
        if (bluetoothGattServices == null) {
            return null;
        }

        for (int i = 0; i < bluetoothGattServices.size(); i++) {
            // UUID strings are lowercase, so they are uppercased before the prefix test;
            // "0000fff0-0000-1000-8000-00805f9b34fb" becomes "0000FFF0-…" and matches the first
            // eight digits.
            if (bluetoothGattServices.get(i).getUuid().toString().toUpperCase().startsWith(PREFIX_SERVICE_BLOOD_SUGAR)) {
                return bluetoothGattServices.get(i);
            }
        }
        return null;
    }

    public static BluetoothGattCharacteristic getReadCharacteristic
            (List<BluetoothGattCharacteristic> bluetoothGattCharacteristics) {
        if (bluetoothGattCharacteristics == null) {
            return null;
        }

        // The same uppercase prefix test, against the read and write characteristic prefixes.
        for (int i = 0; i < bluetoothGattCharacteristics.size(); i++) {
            if (bluetoothGattCharacteristics.get(i).getUuid().toString().toUpperCase().startsWith
                    (PREFIX_CHARACTERISTIC_READ)) {
                return bluetoothGattCharacteristics.get(i);
            }
        }
        return null;
    }

    public static BluetoothGattCharacteristic getWriteCharacteristic
            (List<BluetoothGattCharacteristic> bluetoothGattCharacteristics) {
        if (bluetoothGattCharacteristics == null) {
            return null;
        }

        for (int i = 0; i < bluetoothGattCharacteristics.size(); i++) {
            if (bluetoothGattCharacteristics.get(i).getUuid().toString().toUpperCase().startsWith
                    (PREFIX_CHARACTERISTIC_WRITE)) {
                return bluetoothGattCharacteristics.get(i);
            }
        }
        return null;
    }
}
