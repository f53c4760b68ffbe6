/*
 * Lets the user read blood-sugar measurements from a Bluetooth LE meter and hand them to another
 * screen. A click on "all data" or "some data" stores the query type, shows a progress dialog and
 * calls connect(). connect() makes sure Bluetooth is on, then runs an LE scan with a 10-second
 * cut-off. On the first device the finder accepts, it stops the scan, connects, queries the
 * readings and opens BSGetDatasActivity or AddBSDataActivity. The scanSuccess flag and
 * bloodSugarDevice are shared between the scan callback, the device listeners and the timeout
 * runnable. A second route, through BlueToothScan set up in initCommunication, opens the same two
 * screens from a BTInfo.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bl.BlueToothScan;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugarData;
import com.hk1949.jkhypat.device.bloodsugar.device.BloodSugarBLEDevice;
import com.hk1949.jkhypat.device.bloodsugar.device.BloodSugarBLEDeviceFinder;
import com.hk1949.jkhypat.device.bloodsugar.device.BloodSugarDevice;
import com.hk1949.jkhypat.device.bloodsugar.device.OnDeviceStatusListener;
import com.hk1949.jkhypat.device.bloodsugar.device.OnParseDataListener;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hlmt.android.bt.BTInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接血糖仪
 */

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PrepareConnectBSDeviceActivity extends BaseActivity implements View.OnClickListener {
    TextView tvNextBtn;
    TextView tvOrderBtn;
    TextView tvLinkDevice;
    TextView tvAllDatas;
    TextView tvSomeData;
    /**
     * Chooses the screen in getBTInfo: 1 opens BSGetDatasActivity, any other value opens
     * AddBSDataActivity.
     */
    int mode;
    BlueToothScan mBlueToothScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bs);
        setTitle("连接血糖仪");
        setLeftImageButtonListener(finishActivity);
        tvNextBtn = (TextView) findViewById(R.id.tv_nextBtn);
        tvOrderBtn = (TextView) findViewById(R.id.tv_orderBtn);
        tvLinkDevice = (TextView) findViewById(R.id.tvLinkDevice);
        tvAllDatas = (TextView) findViewById(R.id.tvAllDatas);
        tvSomeData = (TextView) findViewById(R.id.tvSomeData);
        tvAllDatas.setOnClickListener(this);
        tvLinkDevice.setOnClickListener(this);
        tvSomeData.setOnClickListener(this);
        // Built here in onCreate so that mBlueToothScan already exists when onPause calls stopScan
        // on it.
        initCommunication();
        // From API 23 location is a runtime permission, and Android needs it for BLE scan results,
        // so missing ones are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionRequests = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionRequests.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionRequests.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!permissionRequests.isEmpty()) {
                // Request code 5 is the case handled in onRequestPermissionsResult.
                requestPermissions(permissionRequests.toArray(new String[permissionRequests.size()]), 5);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                boolean getAllPermission = true;
                // grantResults lines up index by index with permissions. An empty array, as from
                // an interrupted request, leaves getAllPermission true, so the activity stays
                // open.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        getAllPermission = false;
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                    }
                }
                // A single denied permission is enough to show the toast and close the screen.
                if (!getAllPermission){
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        // Only the BlueToothScan scan is stopped here. The LE scan from connect() is stopped by
        // stopScanRunnable, the match in onLeScan, or onDestroy.
        mBlueToothScan.stopScan();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout so it cannot run stopLeScan or show a toast after the activity
        // is gone.
        handler.removeCallbacks(stopScanRunnable);
        // mBluetoothAdapter stays null until connect() has run at least once.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
        super.onDestroy();
        ((BaseActivity)getActivity()).mProressDialog=null;
    }

    private void initCommunication() {
        mBlueToothScan = new BlueToothScan(getActivity(), "HL568");
        mBlueToothScan.setBTInfoListener(new BlueToothScan.IGetBTInfo() {

            @Override
            public void stop() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "扫描已停止");
            }

            @Override
            public void outOfTime() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "扫描设备超时，请打开设备重试");
            }

            @Override
            public void getBTInfo(BTInfo btInfo, BluetoothDevice bluetoothDevice) {
                // Each found device passes its BTInfo as the "BTInfo" extra. finish() afterwards
                // means Back does not return to this screen.
                Intent intent = new Intent();
                if (mode == 1) {
                    intent.setClass(getActivity(), BSGetDatasActivity.class);
                    intent.putExtra("BTInfo",btInfo);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), AddBSDataActivity.class);
                    intent.putExtra("BTInfo",btInfo);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Created with the activity, so posted runnables run on the main thread. Dialog changes from
     * the scan callback go through it.
     */
    private Handler handler = new Handler();
    ArrayList<BloodSugarData> bloodSugarDatas = new ArrayList<>();

    /**
     * 连接设备
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private Runnable stopScanRunnable;
    private BloodSugarDevice bloodSugarDevice;
    /**
     * Set true on the first accepted device and back to false in onDisconnect. While true, later
     * scan callbacks skip the connect and onQueryData acts on results.
     */
    private AtomicBoolean scanSuccess = new AtomicBoolean(false);

    public void connect() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // The adapter from BluetoothManager replaces the one just taken from getDefaultAdapter.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // When Bluetooth is off, the user is asked to enable it and no scan starts on this call.
        // The button has to be tapped again.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    if (!scanSuccess.get() && BloodSugarBLEDeviceFinder.isBloodSugarDevice(device)) {
                        scanSuccess.set(true);
                        // Cancels the 10-second timeout first, so its "not found" toast cannot
                        // show once a device has been matched.
                        handler.removeCallbacks(stopScanRunnable);
                        mBluetoothAdapter.stopLeScan(this);
                        bloodSugarDevice = BloodSugarBLEDevice.createFrom(device);
                        // The two posts run in order: the "寻找设备" dialog is hidden, then the "传输中"
                        // dialog is shown.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                            }
                        });
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog("传输中");
                            }
                        });

                        bloodSugarDevice.connect(PrepareConnectBSDeviceActivity.this, new OnDeviceStatusListener() {
                            @Override
                            public void onConnect() {
                                bloodSugarDevice.queryData(new OnParseDataListener() {
                                    @Override
                                    public void onQueryData(List<BloodSugarData> datas) {
                                        // Ignores results that arrive after onDisconnect has
                                        // already reset the flag.
                                        if (scanSuccess.get()) {
                                            bloodSugarDevice.disconnect();
                                            bloodSugarDatas.clear();
                                            bloodSugarDatas.addAll(datas);
                                            // Reverses the order the device returned, so index 0
                                            // becomes its last element. For example, [a, b, c]
                                            // becomes [c, b, a], and the single-reading path uses
                                            // c.
                                            Collections.reverse(bloodSugarDatas);
                                            if (bloodSugarDatas.isEmpty()) {
                                                Toast.makeText(PrepareConnectBSDeviceActivity.this, "血糖仪上没有数据,请先使用试纸测量", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (queryType == QUERY_TYPE_ALL) {
                                                    Intent intent = new Intent(getActivity(), BSGetDatasActivity.class);
                                                    intent.putExtra("key_all_blood_sugar_data", bloodSugarDatas);
                                                    startActivity(intent);
                                                } else if (queryType == QUERY_TYPE_ONE) {
                                                    Intent intent = new Intent(getActivity(), AddBSDataActivity.class);
                                                    // mg/dL -> mmol/L
                                                    intent.putExtra("bsValue",bloodSugarDatas.get(0).getValue()/18.0f);
                                                    intent.putExtra("condition",bloodSugarDatas.get(0).getMode());
                                                    intent.putExtra("date",bloodSugarDatas.get(0).getMeasureDate());
                                                    startActivity(intent);
                                                }
                                                // Reached only when data exists. In the empty branch
                                                // the dialog is left for onDisconnect to hide after
                                                // the disconnect call above.
                                                hideProgressDialog();
                                            }

                                        }
                                    }
                                }, 10 * 1000);
                            }

                            @Override
                            public void onDisconnect() {
                                // Clearing both lets a later connect() match a device again. It
                                // also makes a still-pending stopScanRunnable treat the search as
                                // having found nothing.
                                bloodSugarDevice = null;
                                scanSuccess.set(false);
                                hideProgressDialog();
                            }
                        });
                    }
                }
            };
            stopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    // The dialog and the "no device found" toast appear only if no device was
                    // wrapped during the 10 seconds. stopLeScan runs in both cases.
                    if (bloodSugarDevice == null) {
                        hideProgressDialog();
                        Toast.makeText(PrepareConnectBSDeviceActivity.this, "没有搜索到血糖测量设备", Toast.LENGTH_SHORT).show();
                    }
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
            };
            // Scan and timeout start together. The delay is 10 * 1000 ms = 10 s, and both onLeScan
            // and onDestroy remove it.
            mBluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(stopScanRunnable, 10 * 1000);
        }
    }

    /**
     * Set in onClick before connect() and read in onQueryData to pick the target screen.
     */
    private static final int QUERY_TYPE_ALL = 1;
    private static final int QUERY_TYPE_ONE = 2;

    /**
     * Any value other than the two constants opens neither screen once data arrives.
     */
    private int queryType;

    @Override
    public void onClick(View v) {
        // Only the tvLinkDevice case uses this intent. The two query cases build their own intents
        // later, in onQueryData.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tvAllDatas:
                queryType = QUERY_TYPE_ALL;
                // Shown without cancel, so the dialog stays until the scan callback, the timeout
                // or onDisconnect hides it.
                showProgressDialog("寻找设备", false);
                connect();
                break;
            case R.id.tvSomeData:
                queryType = QUERY_TYPE_ONE;
                showProgressDialog("寻找设备", false);
                connect();

                break;
            case R.id.tvLinkDevice:
                intent.setClass(getActivity(), MainActivity.class);
                // Opens MainActivity with launch-page extra 4.
                intent.putExtra("key_launch_page", 4);
                startActivity(intent);
                break;
        }
    }

    private void addBloodSugar() {
        // Starts the BlueToothScan route. Its results, timeout and stop events come back through
        // the listener set in initCommunication, which hides this dialog.
        showProgressDialog("正在搜索设备");
        mBlueToothScan.startScan();
    }
}
