/*
 * Drives the ECG screens through FakeEcgRecorder, which turns Bluetooth on, binds the connection
 * service, answers the app's scan and writes recorder frames into the connected socket. The main
 * test goes from Home's ECG entry through the hint screen to measuring, feeds beats 800 ms apart,
 * stops and checks the detail screen. It then finds the sync service the app started and waits
 * until the record is sent. Other tests cover a scan begun with Bluetooth off, the guest path to
 * login, and the measured size of the two calibration-pulse views. openFromHome is shared with
 * HistoryActivityTest.
 */
package com.hk1949.jkhypat.device.electrocardio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.device.electrocardio.bl.FakeEcgRecorder;
import com.hk1949.jkhypat.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGConst;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGStandardView;
import com.hk1949.jkhypat.device.electrocardio.widget.ECGStandardView2;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;
import com.hk1949.server.Json;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From Home's ECG entry, connect the recorder, pass the measuring instructions, record
 * (the recorder sends 40 s of a lead beating every 800 ms), analyse, stop, and see the record;
 * the record is kept on the phone and sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectrocardioActivityTest {

    @Test
    public void measuresTheRecorderAnalysesAndSendsTheRecord() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final int me = LoggedIn.as("13900000701", "secret701").getPersonIdNo();
        // Location permissions are granted before the screens open, so the permission checks
        // before the Bluetooth scan pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        FakeEcgRecorder recorder = FakeEcgRecorder.install();

        ElectrocardioActivity ecg = openFromHome();
        ((RadioButton) ecg.findViewById(R.id.rbMode2)).setChecked(true);
        ((RadioButton) ecg.findViewById(R.id.rbMinuteFree)).setChecked(true);
        // The tap starts the scan. advertise answers it and waits until the service reports a
        // connection.
        ecg.findViewById(R.id.btnMeasure).performClick();
        recorder.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        Intent hint = shadowOf(ecg).getNextStartedActivity();
        assertEquals(MeasureHintActivity.class.getName(), hint.getComponent().getClassName());
        // The defaults differ from the expected values, so a missing extra fails. Mode 2 comes
        // from rbMode2 and minute -1 from the free-length choice.
        assertEquals(2, hint.getIntExtra("mode", -1));
        assertEquals(-1, hint.getIntExtra("minute", 0));
        MeasureHintActivity hintScreen = Robolectric.buildActivity(MeasureHintActivity.class, hint).setup().get();
        hintScreen.findViewById(R.id.btnJump).performClick();
        final MeasuringActivity measuring = Robolectric.buildActivity(MeasuringActivity.class,
                shadowOf(hintScreen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // 10064 samples at 250 per second last about 40 s. At 800 ms between R peaks, the rate is
        // 60000 / 800 = 75 beats per minute.
        recorder.send(FakeEcgRecorder.samples(10064, 800));
        // Polls until the measuring screen shows the rate the app computed from the frames its
        // read thread took in.
        VolleyWait.until(() -> ((TextView) measuring.findViewById(R.id.tvHeartRate)).getText().toString().contains("75"));
        measuring.findViewById(R.id.btnStop).performClick();

        ECGDataDetailActivity detail = Robolectric.buildActivity(ECGDataDetailActivity.class,
                shadowOf(measuring).getNextStartedActivity()).setup().get();
        assertEquals("心率：75 次/分", ((TextView) detail.findViewById(R.id.tvHeartRate)).getText().toString());
        assertEquals("测量模式：肢体导联", ((TextView) detail.findViewById(R.id.tvMode)).getText().toString());
        assertEquals("未见异常", ((TextView) detail.findViewById(R.id.tvSituation)).getText().toString());

        EcgMeasureRecord kept = EcgDBStorage.queryNotSyncRecords(app, me).get(0);
        // send writes only whole 256-byte frames. 10064 × 4 = 40256 bytes make 157 frames, and 157
        // × 256 = 40192 bytes are kept.
        assertEquals(40192, kept.getRawData().length);
        Intent sync;
        // Pops services the application started until the ECG sync one appears, since earlier
        // screens may have started others.
        do {
            sync = shadowOf(app).getNextStartedService();
        } while (!EcgSynchronizeService.class.getName().equals(sync.getComponent().getClassName()));
        // Runs the sync command. The upload finishes asynchronously, so the next line waits until
        // none of the member's records is left unsent.
        Robolectric.buildService(EcgSynchronizeService.class, sync).create().startCommand(0, 1);
        VolleyWait.until(() -> EcgDBStorage.queryNotSyncRecords(app, me).isEmpty());
        // Reads heartRate from the server row with that ecgId. The default is 0, so a missing
        // field fails.
        assertEquals(75, Json.integer(Store.where("ecg", "ecgId", kept.getEcgId()).get(0), "heartRate", 0));
    }

    @Test
    public void withBluetoothOffTheScanRunsItsFullTimeOnceTheUserTurnsItOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggedIn.as("13900000702", "secret702");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        FakeEcgRecorder recorder = FakeEcgRecorder.install();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the measure tap must first ask the user to turn it on.
        shadowOf(adapter).setEnabled(false);

        ElectrocardioActivity ecg = openFromHome();
        ecg.findViewById(R.id.btnMeasure).performClick();
        Intent ask = shadowOf(ecg).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Six seconds pass while the request is open. They must not use up the scan's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(adapter).setEnabled(true);
        shadowOf(ecg).receiveResult(ask, Activity.RESULT_OK, null);
        // Five more seconds pass after Bluetooth is on. Only then does the recorder answer, and
        // the hint screen must still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        recorder.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MeasureHintActivity.class.getName(),
                shadowOf(ecg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestIsAskedToLogInFirst() {
        // There is no LoggedIn.as here, so the API server is started directly.
        ApiServer.ensureStarted();
        // Guide mode makes the user a guest, so the ECG entry must lead to the verify-code login.
        AppConfig.setGuideMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_eg).performClick();
        assertEquals(VerifyCodeLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCalibrationPulseKeepsToASlotSmallerThanItself() {
        Application app = RuntimeEnvironment.getApplication();
        for (View pulse : new View[]{new ECGStandardView(app), new ECGStandardView2(app)}) {
            // Offers each view at most one grid cell of width and three of height.
            pulse.measure(View.MeasureSpec.makeMeasureSpec(ECGConst.GRID_HEIGHT, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(ECGConst.GRID_HEIGHT * 3, View.MeasureSpec.AT_MOST));
            // The AndState values equal the bare sizes only when MEASURED_STATE_TOO_SMALL is
            // clear. So the view must fit the slot exactly, without flagging it as too small.
            assertEquals(ECGConst.GRID_HEIGHT, pulse.getMeasuredWidthAndState());
            assertEquals(ECGConst.GRID_HEIGHT * 3, pulse.getMeasuredHeightAndState());
        }
    }

    /**
     * Builds MainActivity, taps the ECG entry and builds the ElectrocardioActivity it started.
     * Callers log in and install FakeEcgRecorder first, so the entry leads to the ECG screen and
     * the screen's service binding is answered.
     */
    static ElectrocardioActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_eg).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ElectrocardioActivity.class.getName(), started.getComponent().getClassName());
        ElectrocardioActivity ecg = Robolectric.buildActivity(ElectrocardioActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ecg;
    }
}
