/*
 * Entry screen for an ECG measurement. onCreate both starts and binds ECGConnectionService. The
 * measure button goes straight to MeasureHintActivity when the service reports a connection;
 * otherwise it scans for the recorder by Bluetooth name and connects the found device with
 * connectCallBack, whose success also opens MeasureHintActivity. The chosen lead mode is passed as
 * the index of the checked button and the time as the button's tag. onDestroy stops the scan,
 * unbinds and stops the service, which ends the connection for the screens that followed.
 */
package com.hk1949.jkhypat.device.electrocardio;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bl.BlueToothScan;
import com.hk1949.jkhypat.device.electrocardio.bl.ECGBluetoothConnection;
import com.hk1949.jkhypat.device.electrocardio.service.ECGConnectionService;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hlmt.android.bt.BTInfo;

/**
 * The ECG entry (Home > 心电): choose the lead mode and the measuring time, find and connect the
 * recorder ("Dual-SPP") through ECGConnectionService, then go on to the measuring instructions
 * (MeasureHintActivity); or open the history (HistoryActivity). The service lives as long as this
 * screen, so the screens after it share the connection.
 */
public class ElectrocardioActivity extends BaseActivity {

    /**
     * The Bluetooth name that BlueToothScan is created with.
     */
    private static final String DEVICE_NAME = "Dual-SPP";

    private RadioGroup rgMode, rgMinute;
    private TextView tvState;
    private Button btnMeasure, btnHistory;
    private BlueToothScan blueToothScan;
    /**
     * Set when binding completes and cleared on disconnect. It is null before that, so each use
     * checks it.
     */
    private ECGConnectionService ecgService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Refreshes the label as soon as the service is known, since onResume may have run
            // before binding finished.
            ecgService = ((ECGConnectionService.ECGConnectionBinder) service).getService();
            showState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ecgService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio);
        setTitle("心电测量");
        setLeftImageButtonListener(finishActivity);

        rgMode = (RadioGroup) findViewById(R.id.rgMode);
        rgMinute = (RadioGroup) findViewById(R.id.rgMinute);
        tvState = (TextView) findViewById(R.id.tvState);
        btnMeasure = (Button) findViewById(R.id.btnMeasure);
        btnHistory = (Button) findViewById(R.id.btnHistory);

        btnMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ecgService != null && ecgService.isConnected()) {
                    // Already connected, so no scan is needed.
                    openMeasureHint();
                } else {
                    // Does nothing until the service is bound; see scanAndConnect.
                    scanAndConnect();
                }
            }
        });
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(makeNewIntent(HistoryActivity.class));
            }
        });

        Intent intent = new Intent(this, ECGConnectionService.class);
        // Started as well as bound, so the service outlives later screens binding and unbinding
        // it, until onDestroy stops it.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each return to this screen, since the connection may have changed on a
        // later screen.
        showState();
    }

    private void showState() {
        tvState.setText(ecgService != null && ecgService.isConnected() ? "心电仪已连接" : "心电仪未连接");
    }

    private void scanAndConnect() {
        if (ecgService == null) {
            // Before binding completes, a click on the measure button has no effect.
            return;
        }
        // Created once and reused for every later scan.
        if (blueToothScan == null) {
            blueToothScan = new BlueToothScan(this, DEVICE_NAME);
        }
        blueToothScan.find.set(false);
        blueToothScan.setBTInfoListener(new BlueToothScan.IGetBTInfo() {
            @Override
            public void getBTInfo(BTInfo btInfo, BluetoothDevice bluetoothDevice) {
                // The progress dialog from the scan stays open until connectCallBack hides it.
                tvState.setText("正在连接心电仪...");
                // The callback is set before connect so that the connection result reaches this
                // screen.
                ecgService.setCallBack(connectCallBack);
                ecgService.connect(bluetoothDevice);
            }

            @Override
            public void stop() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "扫描已停止");
            }

            @Override
            public void outOfTime() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "未找到心电仪，请打开设备重试");
            }
        });
        showProgressDialog("正在搜索心电仪...");
        blueToothScan.startScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is BlueToothScan's request to turn Bluetooth on: scan once it is on.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The scan runs only after the user turns Bluetooth on. A refusal closes the
                // search dialog instead.
                blueToothScan.startScan();
            } else {
                hideProgressDialog();
            }
        }
    }

    /**
     * Handles only connection results; the data callbacks stay empty because MeasuringActivity
     * sets its own callback for recording.
     */
    private ECGBluetoothConnection.ECGBlueToothCallBack connectCallBack = new ECGBluetoothConnection.ECGBlueToothCallBack() {
        @Override
        public void onConnectionSuccess() {
            hideProgressDialog();
            showState();
            // A successful connection goes straight on without a second button press.
            openMeasureHint();
        }

        @Override
        public void onConnectionFailed() {
            hideProgressDialog();
            showState();
            ToastFactory.showToast(getActivity(), "连接心电仪失败，请重试");
        }

        @Override
        public void onSocketBroken() {
            // Only the label changes; the user can press measure again to scan and reconnect.
            showState();
        }

        @Override
        public void onReceiveData(byte[] bytes) {
        }

        @Override
        public void onAnylysisData(ECGJNIData ecgJNIData) {
        }

        @Override
        public void onStartOrStop() {
        }
    };

    private void openMeasureHint() {
        // The mode is the position of the checked button inside rgMode, so the order of the
        // layout's children sets the mode numbers.
        int mode = rgMode.indexOfChild(findViewById(rgMode.getCheckedRadioButtonId()));
        // The minute comes from the checked button's string tag. MeasuringActivity stops by timer
        // only when this is greater than 0.
        int minute = Integer.parseInt((String) findViewById(rgMinute.getCheckedRadioButtonId()).getTag());
        startActivity(makeNewIntent(MeasureHintActivity.class).putExtra("minute", minute).putExtra("mode", mode));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blueToothScan != null) {
            blueToothScan.stopScan();
        }
        unbindService(serviceConnection);
        // Stopping the service here ends the recorder connection for all ECG screens.
        stopService(new Intent(this, ECGConnectionService.class));
    }
}
