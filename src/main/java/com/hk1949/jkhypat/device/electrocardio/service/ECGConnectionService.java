package com.hk1949.jkhypat.device.electrocardio.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.jkhypat.device.electrocardio.bl.ECGBluetoothConnection;
import com.hk1949.jkhypat.event.EventECGSocketBroken;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the Bluetooth connection to the ECG recorder while the ECG screens come and go: started
 * by ElectrocardioActivity, bound by the screens that follow. A broken connection is posted as
 * EventECGSocketBroken; the screen that measures takes the recorder's callbacks.
 */
public class ECGConnectionService extends Service {

    private final ECGConnectionBinder binder = new ECGConnectionBinder();
    private ECGBluetoothConnection connection;
    private ECGBluetoothConnection.ECGBlueToothCallBack callBack;
    private boolean connected;

    public class ECGConnectionBinder extends Binder {
        public ECGConnectionService getService() {
            return ECGConnectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallBack(ECGBluetoothConnection.ECGBlueToothCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(BluetoothDevice device) {
        if (connection != null) {
            connection.close();
        }
        connected = false;
        connection = new ECGBluetoothConnection(this);
        connection.setECGBlueToothCallBack(new ECGBluetoothConnection.ECGBlueToothCallBack() {
            @Override
            public void onConnectionSuccess() {
                connected = true;
                if (callBack != null) callBack.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailed() {
                connected = false;
                if (callBack != null) callBack.onConnectionFailed();
            }

            @Override
            public void onSocketBroken() {
                connected = false;
                EventBus.getDefault().post(new EventECGSocketBroken());
                if (callBack != null) callBack.onSocketBroken();
            }

            @Override
            public void onReceiveData(byte[] bytes) {
                if (callBack != null) callBack.onReceiveData(bytes);
            }

            @Override
            public void onAnylysisData(ECGJNIData ecgJNIData) {
                if (callBack != null) callBack.onAnylysisData(ecgJNIData);
            }

            @Override
            public void onStartOrStop() {
                if (callBack != null) callBack.onStartOrStop();
            }
        });
        connection.connect(device);
    }

    /**
     * Starts keeping the recorder's frames (and analysing each 40000 bytes) in the given lead mode.
     */
    public void startMeasure(int measureMode) {
        connection.setMeasureMode(measureMode);
        connection.startRecord();
    }

    /**
     * Stops keeping frames; the bytes kept so far stay in getCachedData().
     */
    public void stopMeasure() {
        if (connection != null) {
            connection.stopRecord();
        }
    }

    /**
     * Ends a measurement: stops keeping frames, hands back every byte kept and closes the
     * connection, so the next measurement starts on a fresh connection and buffer.
     */
    public byte[] finishMeasuring() {
        stopMeasure();
        byte[] data = connection == null ? new byte[0] : connection.getCachedData();
        if (connection != null) {
            connection.finishMeasuring();
        }
        connected = false;
        return data;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            connection.finishMeasuring();
        }
        connected = false;
    }
}
