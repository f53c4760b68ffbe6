/*
 * Shows measurement instructions with a countdown, then opens MeasuringActivity when the countdown
 * reaches zero or the jump button is pressed, forwarding the minute and mode extras it was started
 * with. On create it requests missing location permissions on API 23 and above, binds
 * ECGConnectionService and registers with EventBus. A denied permission, a broken-socket event or
 * a lost service connection each close the screen. The countdown is a Runnable reposted on
 * mHandler each second while the screen is started. onDestroy unregisters, unbinds and, after a
 * lost connection, stops the service.
 */
package com.hk1949.jkhypat.device.electrocardio;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.electrocardio.service.ECGConnectionService;
import com.hk1949.jkhypat.event.EventECGSocketBroken;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeasureHintActivity extends BaseActivity {

    private Button btnJump;
    private TextView tvClock;
    /**
     * Not reset in onStart, so after a stop and restart the countdown resumes from where it
     * paused.
     */
    private int timeLeft = 15;
    /**
     * Set in onServiceConnected and cleared on disconnect; onDestroy unbinds only while it is
     * non-null.
     */
    ECGConnectionService.ECGConnectionBinder mECGConnectionBinder;
    ServiceConnection mECGServiceConnection;
    /**
     * Set only when the service connection is lost, making onDestroy also stop the service.
     */
    boolean needStopService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrocardio_measure_hint);
        setLeftImageButtonListener(finishActivity);
        setTitle("测量须知");

        initViews();
        timeLeft = 15;

        // Runtime permission checks apply only from API 23; only the permissions still missing are
        // requested, under the code that onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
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
        bindECGService();
        EventBus.getDefault().register(this);
    }

    private void unBindECGService() {
        unbindService(mECGServiceConnection);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check skips unbinding before a connection is made and after
        // onServiceDisconnected has already unbound.
        if (mECGConnectionBinder != null) {
            unBindECGService();
        }
        if (needStopService) {
            stopService();
        }
    }


    /**
     * 心电连接中断
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onECGSocketBroken(EventECGSocketBroken ev) {
        // Delivered on the main thread because of the subscription mode, so it can show a toast
        // and finish directly.
        ToastFactory.showToast(getActivity(), "连接异常断开!");
        finish();
    }


    private void bindECGService() {
        Intent intent = new Intent(getActivity(), ECGConnectionService.class);
        mECGServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mECGConnectionBinder = (ECGConnectionService.ECGConnectionBinder) service;
                Logger.e("已绑定心电Service Binder");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ToastFactory.showToast(getActivity(), "心电服务绑定异常，请重试");
                // Stops any running measurement before the reference is dropped.
                if (mECGConnectionBinder != null) {
                    mECGConnectionBinder.getService().stopMeasure();
                }
                mECGConnectionBinder = null;
                unBindECGService();
                needStopService = true;
                finish();
            }
        };

        bindService(intent, mECGServiceConnection, 8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Any denied permission closes the screen; granted ones are only printed, and a result
            // matching neither status leaves the flag true.
            case 5: {
                // Initialize a Boolean variable and set it as true
                boolean getAllPermission = true;
                // Iterate through all elements in your permission array and check if the permission is granted
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) // If it is granted, print it out
                    {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) // If is denied, turn the Boolean variable to false and print the denied permission
                    {
                        // The user has denied the permission
                        getAllPermission = false;
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                    }
                }
                // Check if you got all permission or not.
                if (!getAllPermission) {
                    // Not all permissions were granted, so close this screen
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    private void updateLeftTime() {
        // Posts a single tick one second ahead; each tick reposts itself until zero, which forms
        // the countdown loop.
        mHandler.postDelayed(updateLeftTime, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing pending ticks pauses the countdown while the screen is not visible; onStart
        // posts a new one.
        mHandler.removeCallbacks(updateLeftTime);

    }

    @Override
    protected void onStart() {
        super.onStart();
        updateLeftTime();
    }

    Runnable updateLeftTime = new Runnable() {
        @Override
        public void run() {
            // Starting at 15, ticks show 14 down to 0, and the fifteenth tick launches the
            // measurement instead of reposting, about fifteen seconds after onStart.
            timeLeft--;
            tvClock.setText("倒计时：" + timeLeft + "秒");
            if (timeLeft == 0) {
                // If the starting intent lacks the extras, minute defaults to -1 and mode to 1.
                startActivity(makeNewIntent(MeasuringActivity.class)
                        .putExtra("minute", getIntent().getIntExtra("minute", -1))
                        .putExtra("mode", getIntent().getIntExtra("mode", 1)));
                finish();
            } else {
                updateLeftTime();
            }
        }
    };

    private void initViews() {
        btnJump = (Button) findViewById(R.id.btnJump);
        tvClock = (TextView) findViewById(R.id.tvClock);
        btnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the remaining countdown with the same extras; finishing leads to onStop,
                // which removes the pending tick so it cannot launch a second time.
                startActivity(makeNewIntent(MeasuringActivity.class)
                        .putExtra("minute", getIntent().getIntExtra("minute", -1))
                        .putExtra("mode", getIntent().getIntExtra("mode", 1)));
                finish();
            }
        });
    }

    private void stopService() {
        // Called only from onDestroy, after the connection was lost.
        Intent intent = new Intent(getActivity(), ECGConnectionService.class);
        stopService(intent);
    }
}
