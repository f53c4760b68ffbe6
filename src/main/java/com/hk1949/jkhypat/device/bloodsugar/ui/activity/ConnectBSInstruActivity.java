/*
 * Scans over Bluetooth for a device matching a fixed filter string and, once one is reported,
 * passes its BTInfo to BPStep2Activity and closes. onCreate builds the views, wires the back icon,
 * creates the scanner with its callbacks, then on API 23+ asks for whichever location permissions
 * are missing; a denied permission closes the screen. Scanning follows visibility: onResume starts
 * it, and onPause hides the progress dialog and stops it.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bl.BlueToothScan;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BPStep2Activity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hlmt.android.bt.BTInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectBSInstruActivity extends BaseActivity implements View.OnClickListener{
	private Intent intent;
	BlueToothScan mBlueToothScan;
	private ImageView tv_left;
	private TextView tv_right, tv_title;
	private LinearLayout lay_right_text;
	/**
	 * The "HL568" string is handed to BlueToothScan as is. This must run in onCreate, before
	 * onResume first calls startScan on mBlueToothScan.
	 */
	private void initCommunication(){
		mBlueToothScan=new BlueToothScan(getActivity(),"HL568");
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
			
			// A found device ends this screen: the BTInfo extra carries the scan result forward,
			// and finish() drops this activity so Back does not return to the scan.
			@Override
			public void getBTInfo(BTInfo info, BluetoothDevice mdevice) {
				Intent intent = new Intent(getActivity(),
						BPStep2Activity.class);
				intent.putExtra("BTInfo", info);
				startActivity(intent);
				finish();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_connect_bsinstru);
			initView();
			setListeners();
			initCommunication();
		
			// Runtime permissions exist only from API 23. Only ungranted location permissions are
			// collected, so no dialog appears when both are already held.
			if (Build.VERSION.SDK_INT >= 23) {
				List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissions.isEmpty()) {
          requestPermissions(permissions.toArray(new String[permissions.size()]), RQF_PERMISSION);
        }
      }
		}
	/**
	 * Request code that onRequestPermissionsResult matches; any other code is passed on to super.
	 */
	private static final int RQF_PERMISSION = 5;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case RQF_PERMISSION:
			boolean getAllPermission = true;
			// Pairs each permission with its result by index, and any DENIED entry clears the
			// flag. If the dialog is interrupted, the arrays can be empty; the loop then does
			// nothing and the flag stays true.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					System.out.println("Permissions --> Permission Granted: " + permissions[i]);
				} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					getAllPermission = false;
					System.out.println("Permissions --> Permission Denied: " + permissions[i]);
				}
			}
		if(!getAllPermission){
			ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
			finish();
		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
	}
}
		private void initView() {
		tv_left = (ImageView) findViewById(R.id.iv_top_left);
		tv_right = (TextView) findViewById(R.id.tv_right_text);
		tv_title = (TextView) findViewById(R.id.tx_top_title);
		lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
		// Shows the right-hand text slot and labels it, but setListeners wires only the left icon,
		// so tapping this slot does nothing here.
		lay_right_text.setVisibility(View.VISIBLE);
		tv_right.setText("校准");
		tv_title.setText("连接血糖仪");
		
	}
	private void setListeners() {
		tv_left.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_left:
			onBackPressed();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Scanning restarts each time the screen returns to the foreground.
		mBlueToothScan.startScan();
	}
	@Override
	protected void onPause() {
		super.onPause();
		hideProgressDialog();
		// Stopping here keeps the scan from running while the screen is not visible.
		mBlueToothScan.stopScan();
	}
}
