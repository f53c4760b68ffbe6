/*
 * Starts a blood pressure measurement by scanning for a Bluetooth LE cuff and acting on the device
 * it finds. On Android 6.0 and above, onCreate asks for location permissions, and the screen
 * closes if any is refused. A tap on next or get-all shows a progress dialog, runs the scan and
 * sets the mode, which the scan callback reads. Mode 1 connects and opens BPStep2Activity once
 * connected; mode 2 opens BPGetAllDataActivity without connecting. The found device is kept in
 * bloodPressureDevice and in BloodPressureDeviceManager, disconnected each time the screen resumes
 * and released in onDestroy.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.device.BloodPressureBLEDevice;
import com.hk1949.jkhypat.device.bloodpressure.device.BloodPressureDevice;
import com.hk1949.jkhypat.device.bloodpressure.device.BloodPressureDeviceManager;
import com.hk1949.jkhypat.device.bloodpressure.device.BluetoothNotEnableException;
import com.hk1949.jkhypat.device.bloodpressure.device.OnDeviceStatusListener;
import com.hk1949.jkhypat.device.bloodpressure.device.OnScanBloodPressureDeviceListener;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压检测页
 *
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BPStep1Activity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "Bluetooth";
    private Intent intent;
    private TextView tv_nextBtn, tv_orderBtn;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Handler on the main looper, so any runnable posted to it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable stopScanRunnable;
    private LinearLayout lay_right_text;
    /**
     * Last device returned by a scan; it stays null until a scan finds one.
     */
    private BloodPressureDevice bloodPressureDevice;
    private TextView tvGetAll;
    /**
     * Set to true on connection and cleared in onResume.
     */
    private boolean isConnected = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpmeasure);
        initView();
        setListeners();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter from BluetoothManager replaces the one from getDefaultAdapter, so this is
        // the instance onDestroy uses.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        //Android 6.0及以上需动态申请定位权限才能扫描蓝牙设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            // Only permissions not yet granted are requested, so if both are held no dialog
            // appears. Request code 5 is matched in onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
            }
        }
    }





    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: the pending runnable is removed, the LE scan is stopped, the manager's
        // held device is released, and then the found device is disconnected if there is one.
        handler.removeCallbacks(stopScanRunnable);
        mBluetoothAdapter.stopLeScan(leScanCallback);
        BloodPressureDeviceManager.unhold();
        if (bloodPressureDevice != null) {
            bloodPressureDevice.disconnect();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For code 5, one denial is enough to close the screen. With coarse granted and fine
            // denied, getAllPermission ends false, a toast is shown and the activity finishes. An
            // empty results array leaves it true, so the screen stays open.
            case 5: {
                boolean getAllPermission = true;

                //Check if all permissions are granted
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        getAllPermission = false;
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                    }
                }

                //Some permission is denied: show toast and leave
                if (!getAllPermission) {
                    ToastFactory.
                            showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            }
            default: {
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setTitle("血压测量");
        setVoiceController();
        setLeftImageButtonListener(finishActivity);
        tv_nextBtn = (TextView) findViewById(R.id.tv_nextBtn);
        tv_orderBtn = (TextView) findViewById(R.id.tv_orderBtn);
        tvGetAll = (TextView) findViewById(R.id.tvGetAll);
    }

    private void setVoiceController() {
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        tv_nextBtn.setOnClickListener(this);
        tv_orderBtn.setOnClickListener(this);
        tvGetAll.setOnClickListener(this);
    }


    /**
     * 点击响应
     *
     * @param view
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_nextBtn:
                showProgressDialog("正在搜索设备");
                scanBloodPressureDevice();
                mode = 1;
                break;
            case R.id.tvGetAll:
                Log.e("O_O", "获取全部数据");
                showProgressDialog("正在搜索设备", false);
                scanBloodPressureDevice();
                mode = 2;
                break;
            case R.id.tv_orderBtn:

                // Opens the main screen at launch page 4 instead of scanning.
                Intent intentt = new Intent(getActivity(), MainActivity.class);
                intentt.putExtra("key_launch_page", 4);
                startActivity(intentt);
                break;

        }
    }


    /**
     * Action for the device the scan reports: 1 means connect and measure, 2 means read all stored
     * data. It is 0 until a scan button is tapped.
     */
    int mode;
    private void scanBloodPressureDevice() {
        try {

            BloodPressureBLEDevice.scan(new OnScanBloodPressureDeviceListener() {
                @Override
                public void onScanDevice(@Nullable BloodPressureDevice bpDevice) {
                    Log.e("BloodPressureBLEDevice", "onScanDevice");
                    // A null device means the scan ended without finding a cuff, so the user is
                    // told and the dialog is closed; no device is stored or held.
                    if (bpDevice == null) {
                        Toast.makeText(BPStep1Activity.this, "没有搜索到血压设备", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    } else {
                        bloodPressureDevice = bpDevice;
                        // The device is registered with BloodPressureDeviceManager here, and
                        // unhold in onDestroy releases it.
                        BloodPressureDeviceManager.hold(bpDevice);
                        if (mode==1){
                        //连接设备
                        bpDevice.connect(BPStep1Activity.this, new OnDeviceStatusListener() {
                            @Override
                            public void onConnect() {
                                isConnected = true;
                                Toast.makeText(BPStep1Activity.this, "建立连接", Toast.LENGTH_SHORT).show();
                                //跳转至下一页面
                                Intent intent = new Intent(getActivity(), BPStep2Activity.class);
                                startActivity(intent);
                                hideProgressDialog();
                            }
                            @Override
                            public void onDisconnect() {
                                // A disconnect only shows a toast and closes the dialog; the
                                // device stays stored and held.
                                Toast.makeText(BPStep1Activity.this, "连接已断开", Toast.LENGTH_SHORT).show();
                                hideProgressDialog();
                            }

                        });}else {
                            // In get-all mode no connection is made here; the device is only held
                            // before BPGetAllDataActivity opens.
                            Intent intent = new Intent(getActivity(), BPGetAllDataActivity.class);
                            startActivity(intent);
                            hideProgressDialog();
                        }
                    }

                }
            });

        } catch (BluetoothNotEnableException e) {
            e.printStackTrace();
            // If Bluetooth is off, the scan throws and the system enable-Bluetooth dialog is shown
            // with request code 1.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is hidden whenever the screen pauses, for example when the next step opens on
        // top.
        hideProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen drops any earlier connection, so each new scan starts with
        // the previous device disconnected.
        isConnected=false;
        if (bloodPressureDevice != null) {
            bloodPressureDevice.disconnect();
        }
    }
}
