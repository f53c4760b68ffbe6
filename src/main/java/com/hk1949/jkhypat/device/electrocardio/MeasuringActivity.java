/*
 * Runs one recording on the recorder that ElectrocardioActivity connected. It binds
 * ECGConnectionService, leaves at once if the service reports no connection, and otherwise sets
 * its own callback, starts measuring in the given mode and ticks every second. Raw bytes go to the
 * live drawer, and each analysed piece is added to the sections list in order. finishMeasure can
 * be reached by the button, the time limit, the recorder or a broken socket. It runs at most once:
 * it collects the raw bytes, builds and stores the record, may start a sync and opens the detail
 * screen. onDestroy unbinds but does not stop the service.
 */
package com.hk1949.jkhypat.device.electrocardio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.electrocardio.bl.ECGBluetoothConnection;
import com.hk1949.jkhypat.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.jkhypat.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.jkhypat.device.electrocardio.service.ECGConnectionService;
import com.hk1949.jkhypat.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGDrawer;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Records from the connected recorder: shows the live trace and the heart rate of each analysed
 * piece, and ends after "minute" minutes (-1: when the user or the recorder stops it). The pieces
 * and raw bytes become one record (EcgDataProcessor), stored on the phone, sent by
 * EcgSynchronizeService and shown in ECGDataDetailActivity.
 */
public class MeasuringActivity extends BaseActivity {

    private ECGDrawer ecgDrawer;
    private TextView tvHeartRate, tvTime;
    private ECGConnectionService ecgService;
    /**
     * Pieces in the order they were analysed; each piece's serial number is its index in this
     * list.
     */
    private final List<EcgSectionData> sections = new ArrayList<>();
    private int minute, mode;
    private long startTime;
    /**
     * Guards finishMeasure so the record is built and saved only once.
     */
    private boolean finished;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ecgService = ((ECGConnectionService.ECGConnectionBinder) service).getService();
            if (!ecgService.isConnected()) {
                ToastFactory.showToast(getActivity(), "心电仪未连接");
                // Leaves without recording; finished stays false and ecgService is set, so
                // onDestroy still calls stopMeasure.
                finish();
                return;
            }
            ecgService.setCallBack(callBack);
            // startTime is set only here, after measuring starts, so the timer and the stored
            // duration count from the real start.
            ecgService.startMeasure(mode);
            startTime = System.currentTimeMillis();
            mHandler.postDelayed(tick, 1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ecgService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio_measuring);
        setTitle("心电测量中");
        setLeftImageButtonListener(finishActivity);
        // The default -1 means no time limit.
        minute = getIntent().getIntExtra("minute", -1);
        mode = getIntent().getIntExtra("mode", 1);

        ecgDrawer = (ECGDrawer) findViewById(R.id.ecgDrawer);
        tvHeartRate = (TextView) findViewById(R.id.tvHeartRate);
        tvTime = (TextView) findViewById(R.id.tvTime);
        findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMeasure();
            }
        });
        tvHeartRate.setText("心率：-- 次/分");
        bindService(new Intent(this, ECGConnectionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For example, with minute 2 the tick that sees 120 or more seconds calls
            // finishMeasure instead of posting itself again.
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            tvTime.setText("已测量：" + seconds + "秒");
            if (minute > 0 && seconds >= minute * 60) {
                finishMeasure();
            } else {
                mHandler.postDelayed(tick, 1000);
            }
        }
    };

    private ECGBluetoothConnection.ECGBlueToothCallBack callBack = new ECGBluetoothConnection.ECGBlueToothCallBack() {
        @Override
        public void onConnectionSuccess() {
        }

        @Override
        public void onConnectionFailed() {
        }

        @Override
        public void onSocketBroken() {
            ToastFactory.showToast(getActivity(), "连接异常断开!");
            finishMeasure();
        }

        @Override
        public void onReceiveData(byte[] bytes) {
            // Live drawing uses the raw bytes directly; the analysis arrives separately through
            // onAnylysisData.
            ecgDrawer.addData(bytes);
        }

        @Override
        public void onAnylysisData(ECGJNIData ecgJNIData) {
            EcgSectionData section = EcgDataProcessor.createEcgSectionDataFromECGJNIData(ecgJNIData);
            // Numbered before it is added, so the serial numbers run 0, 1, 2 and so on.
            section.setSerialNo(sections.size());
            sections.add(section);
            tvHeartRate.setText("心率：" + section.getHeartRate() + " 次/分");
        }

        @Override
        public void onStartOrStop() {
            finishMeasure();
        }
    };

    /**
     * Stops recording and saves what was recorded as one record, then shows it.
     */
    private void finishMeasure() {
        // A second trigger after the record is saved does nothing. So does a trigger before
        // binding, because ecgService is still null.
        if (finished || ecgService == null) {
            return;
        }
        finished = true;
        mHandler.removeCallbacks(tick);
        // Ends the measurement and returns the raw bytes that become part of the record.
        byte[] rawData = ecgService.finishMeasuring();
        // Whole seconds since startTime; any part of a second is dropped.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        EcgMeasureRecord record = EcgDataProcessor.createEcgMeasureRecord(sections, rawData,
                mUserManager.getCurrentUser(), duration, mode, null);
        // Saved on the phone first, so the record stays even when no sync is started.
        EcgDBStorage.updateMeasureRecord(this, record);
        if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
            startService(new Intent(this, EcgSynchronizeService.class).setAction(EcgSynchronizeService.ACTION_ECG_SYNC));
        }
        // The new record is handed to ECGDataDetailActivity, which reads it back from the local
        // database by its ecgId.
        startActivity(makeNewIntent(ECGDataDetailActivity.class).putExtra(HistoryActivity.KEY_ECGDATA, record));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(tick);
        if (ecgService != null) {
            // Clearing the callback stops the service from calling into this destroyed screen.
            ecgService.setCallBack(null);
            // stopMeasure is needed only when finishMeasure did not run, since finishMeasuring has
            // already ended the measurement.
            if (!finished) {
                ecgService.stopMeasure();
            }
        }
        // Only unbinds: ElectrocardioActivity started the service and is the one that stops it.
        unbindService(serviceConnection);
    }
}
