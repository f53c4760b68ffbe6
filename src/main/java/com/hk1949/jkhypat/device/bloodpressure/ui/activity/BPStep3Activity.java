/*
 * Runs one blood-pressure measurement. On creation it takes the device held by
 * BloodPressureDeviceManager and starts measuring, showing the live cuff pressure on a round
 * progress bar and a text view. A finished reading is sent as extras to AddBPDataActivity, while
 * measurement errors open a tip dialog that leads back to BloodPressureActivity. Back presses and
 * onDestroy both go through stopAndRelease, which a released flag limits to one stop, disconnect
 * and unhold. Two inner handler classes react to a Bluetooth library's connection and command
 * callbacks, and they share the same views, user-zone fields and result fields.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.device.BloodPressureDevice;
import com.hk1949.jkhypat.device.bloodpressure.device.BloodPressureDeviceManager;
import com.hk1949.jkhypat.device.bloodpressure.device.OnMeasureErrorListener;
import com.hk1949.jkhypat.device.bloodpressure.device.OnParseDataListener;
import com.hk1949.jkhypat.event.FinishBPMeasure;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.RoundProgressBar;
import com.hlmt.android.DeviceType;
import com.hlmt.android.bt.BTInfo;
import com.hlmt.android.bt.handler.BlueToothCommandCallbackHandler;
import com.hlmt.android.bt.handler.BlueToothConnectionCallbackHandler;
import com.hlmt.tools.FirmwareVersion;
import com.hlmt.tools.bg.BGHeader;
import com.hlmt.tools.bg.BGRecord;
import com.hlmt.tools.bg.BGValues;
import com.hlmt.tools.bp.BPHeader;
import com.hlmt.tools.bp.BPRecord;
import com.hlmt.tools.bp.BPValues;
import com.hlmt.tools.bp.ReservationInfo;
import com.hlmt.tools.wt.hl620.WTRecord;

import java.util.concurrent.atomic.AtomicBoolean;

public class BPStep3Activity extends BaseActivity implements View.OnClickListener {
	protected final static String TAG = "HL-Lib-Sample-Bluetooth-Full";

	RoundProgressBar mRoundProgressBar;
	private CommonTipDialog exitDialog;
	private TextView mTvBpValue;

	/**
	 * Fetched in measure(). If the manager returns null it stays null: no measurement starts, and
	 * stopAndRelease skips stop and disconnect but still unholds the manager.
	 */
	private BloodPressureDevice bloodPressureDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpstep3);

		// initView must run before measure, because the measurement callbacks write to
		// mRoundProgressBar and mTvBpValue, and onBackPressed uses exitDialog.
		initView();

		measure();
	}

	private void measure() {
		bloodPressureDevice = BloodPressureDeviceManager.get();
		if (bloodPressureDevice != null) {
			connectToMeasure();
		}
	}

	private void connectToMeasure() {
		// The first listener drives the display and the exits. The second sends each device error
		// kind to handleError with its own reason text, such as over-300mmHg inflation or an
		// over-long inflation.
		bloodPressureDevice.startMeasure(new OnParseDataListener() {
					@Override
					public void onMeasureStart() {
						Toast.makeText(BPStep3Activity.this, "提示：测量已开始，请保持安静端坐，等待3-5秒", Toast.LENGTH_LONG).show();
						hideProgressDialog();
						// Resets the display at start, so a value from an earlier attempt is not
						// left on screen.
						mRoundProgressBar.setProgress(0);
						mTvBpValue.setText(String.valueOf(0));
					}

					@Override
					public void onMeasureStop() {
						Toast.makeText(BPStep3Activity.this, "停止测量，断开连接", Toast.LENGTH_SHORT).show();
						// Only disconnects here; released stays false, so the finish triggers
						// onDestroy, whose stopAndRelease still stops, disconnects and unholds the
						// device.
						bloodPressureDevice.disconnect();
						finish();
					}

					@Override
					public void onMeasureResult(int bloodPressure) {
						// The live pressure feeds both views unchanged. For example, a sample of
						// 120 sets the bar progress to 120 and the text to "120".
						mRoundProgressBar.setProgress(bloodPressure);
						mTvBpValue.setText(String.valueOf(bloodPressure));
					}

					@Override
					public void onLowPower() {
						Toast.makeText(BPStep3Activity.this, "设备电量不足，断开连接", Toast.LENGTH_LONG).show();
						bloodPressureDevice.disconnect();
						finish();
					}

					@Override
					public void onMeasureFinish(int highValue, int lowValue, int heartRate) {
						Toast.makeText(BPStep3Activity.this, "测量完成，断开连接", Toast.LENGTH_SHORT).show();
						bloodPressureDevice.disconnect();
						Intent intent = new Intent(getActivity(), AddBPDataActivity.class);
						// Systolic and diastolic are cast to float, but the pulse stays int.
						// CommandRemoteStartingFinalData uses the same keys and types, so 128/82
						// with pulse 70 arrives as 128.0f, 82.0f and 70 either way.
						intent.putExtra("gaoya", (float)highValue);
						intent.putExtra("diya", (float)lowValue);
						intent.putExtra("xinlv", heartRate);
						startActivity(intent);
						// Finishing after startActivity drops this step from the back stack;
						// onDestroy then releases the device.
						finish();
					}
				}, new OnMeasureErrorListener() {
					@Override
					public void onUnknownError() {
						handleError("未知错误");
					}

					@Override
					public void onLowPressureOrLowHeartRate() {
						handleError("压力<40mmHg或者有效心率<4次/分钟");
					}

					@Override
					public void onLongTimeInflate() {
						handleError("连续充气时间过长");
					}

					@Override
					public void onHighPressure() {
						handleError("充气压力超过300mmHg");
					}

					@Override
					public void onCannotCheckDpOrSpRate() {
						handleError("未能检测出[收缩/舒张]速率");
					}
				}
		);
	}

	/**
	 * Replaces the field exitDialog with this error dialog. After an error, a back press shows the
	 * failure message instead of the abandon confirmation.
	 */
	private void handleError(String errorTip) {
		exitDialog = new CommonTipDialog(BPStep3Activity.this, R.style.dialog_warn);
		exitDialog.setTitle("测量失败，请重试！\n" + errorTip);
		exitDialog.cancelBtnVisible();
		// The dialog is shown and wired only while the activity is not finishing, which avoids
		// showing a window for a closing activity.
		if (!getActivity().isFinishing()) {
			exitDialog.show();

			exitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
				@Override
				public void onSure() {
					// Confirming the error only disconnects; stopMeasure and unhold come later
					// through onDestroy, when startBPMainScreen finishes this activity.
					bloodPressureDevice.disconnect();
					exitDialog.dismiss();
					startBPMainScreen();
				}

				@Override
				public void onCancel() {
					
				}
			});
		}
	}

	private void initView() {
		setTitle("血压测量");

		setLeftImageButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		mRoundProgressBar.setProgress(0);
		mTvBpValue = (TextView)findViewById(R.id.tv_bp_value);
		mTvBpValue.setText(String.valueOf(0));

		// The default exit dialog cannot be cancelled. Confirming stops and releases the device
		// before returning to the main blood-pressure screen.
		exitDialog = new CommonTipDialog(BPStep3Activity.this, R.style.dialog_warn);
		exitDialog.setCancelable(false);
		exitDialog.setTitle("确认放弃测量？");
		exitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
			@Override
			public void onSure() {
				stopAndRelease();
				startBPMainScreen();
			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		exitDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Finishes after starting BloodPressureActivity, so returning from there does not land on this
	 * step again.
	 */
	private void startBPMainScreen(){
		Intent intent = startIntent(BloodPressureActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Current and previous user zone. DeviceUserChanged sets both, a successful set-user command
	 * copies current into last, and a set-user timeout rolls current back. For example, last 1 and
	 * current 2 become 1 again after a timeout.
	 */
	int iUserZone = 0;
	int iLastUserZone = 0;
	boolean bDiscoveryFinish = false;
	int iTotalUserZone = 1;

	/**
	 * Reset to DeviceType.NONE when device detection times out; enable reads it to choose a
	 * function group.
	 */
	int iCurrentConnectedDeviceType = DeviceType.NONE;

	/**
	 * Compares the type with the plain numbers 1 and 2 from the comment below, not with DeviceType
	 * constants; any other value enables nothing.
	 */
	private void enable(String sDeviceName) {
		// 1: blood pressure meter, 2: blood glucose meter
		if (iCurrentConnectedDeviceType == 1) {
			enableBpmFunction();
		}
		if(iCurrentConnectedDeviceType == 2){
			enableBgmFunction();
		}
	}

	private static void enableBpmBleFunction() {

	}

	private static void enableBpmFunction() {

	}

	private static void enableBgmFunction() {

	}

	private void closeConnection() {

	}

	/**
	 * Cleared in onDestroy, so a connection loss reported during teardown finishes the activity
	 * without a toast.
	 */
	boolean hint=true;
	/**
	 * Set true by the first real-time pressure sample from the command handler.
	 */
	AtomicBoolean bpmStart = new AtomicBoolean(false);
	AtomicBoolean stopBpm = new AtomicBoolean(false);
	/**
	 * Static, so the last final reading is shared by every instance of this activity until it is
	 * overwritten.
	 */
	private static float gaoya;
	private static float diya;
	private static int xinlv;
	/**
	 * Connection events. A data error or a lost connection ends the screen, and a user change
	 * updates both user-zone fields.
	 */
	public class MyBlueToothConnectionCallbackHandler extends BlueToothConnectionCallbackHandler {
		@Override
	  	public void DeviceUserChanged(BTInfo aBTInfo, int iUser) {
			iUserZone = iUser;
			iLastUserZone = iUserZone;
		}

		@Override
		public void DeviceHL620Data(BTInfo aBTInfo,
				WTRecord aWTRecord) {
			Logger.e("DeviceHL620Data");
		}

		@Override
		public void DeviceHL620DataError(BTInfo aBTInfo,String sErrorString) {
			Logger.e("DeviceHL620DataError sErrorString "+sErrorString );
			ToastFactory.showToast(getActivity(),"连接出错!");
			finish();
		}

		@Override
		public void DeviceRemotePhysicalStarting(BTInfo aBTInfo) {
			Logger.e("DeviceRemotePhysicalStarting " );
		}

		@Override
		public void DeviceConnected(BTInfo aBTInfo) {
		}

		@Override
		public void DeviceConnectionLost(BTInfo aBTInfo) {
			Logger.e("连接断开");
			if(hint){
				ToastFactory.showToast(getActivity(),"设备连接断开");
			}
			finish();
		}
	}
	
	/**
	 * Command replies. aAlertDialog is reused by the timeout and reservation dialogs, so a later
	 * dialog replaces the earlier reference.
	 */
	public class MyBlueToothCommandCallbackHandler extends BlueToothCommandCallbackHandler {

		AlertDialog aAlertDialog = null;

		@Override
		public void DataFormatException(String sErrorMessage) {
			Logger.e("DataFormatException");
		}

		/**
		 * Prepends each record, so the text lists the records in reverse order. An ACPC of 1 adds
		 * " AC", 2 adds " PC", and anything else adds no tag; an empty list yields "No Data".
		 * Records A then B give "B…\nA…\n".
		 */
		private String getBGRecordsString(BGValues aBGValues){
			String sReturn = "";
			//get all BG records
			if(aBGValues.getRecordList().size() > 0){
				for(BGRecord record : aBGValues.getRecordList()){
					if(record.getACPC()==1)
						sReturn = "[DATE]:"+record.getDate()+" "+record.getTime()+" [mg/dL]"+record.getMGDL()+" [mmol]"+record.getMMOL()+" AC\n"+sReturn;
					else if(record.getACPC()==2)
						sReturn = "[DATE]:"+record.getDate()+" "+record.getTime()+" [mg/dL]"+record.getMGDL()+" [mmol]"+record.getMMOL()+" PC\n"+sReturn;
					else
						sReturn = "[DATE]:"+record.getDate()+" "+record.getTime()+" [mg/dL]"+record.getMGDL()+" [mmol]"+record.getMMOL()+"\n"+sReturn;
				}
			}else{
				sReturn = "No Data";
			}
			return sReturn;
		}

		@Override
		public void CommandGetDeviceAllRecords(BTInfo aBTInfo,BPHeader aBPHeader, BPValues aBPValues) {
		}

		@Override
		public void CommandGetDeviceAllRecordsTimeout(BTInfo aBTInfo) {
		}

		@Override
		public void CommandGetDeviceLatestRecordNoData(BTInfo aBTInfo) {
			
		}
		
		@Override
		public void CommandGetDeviceLatestRecord(BTInfo aBTInfo, BGRecord aBGRecord) {
			if(aBGRecord!=null){
				BGValues aBGValue=new BGValues();
				aBGValue.addRecord(aBGRecord);
			}
		}

		@Override
		public void CommandGetDeviceLatestRecord(BTInfo aBTInfo, BPValues aBPValues) {
			
		}

		@Override
		public void CommandGetDeviceLatestRecordTimeout(BTInfo aBTInfo) {
			
		}

		@Override
		public void CommandSetDeviceCurrentUser(BTInfo aBTInfo, int iCurrentUser) {
	  		iLastUserZone = iUserZone;
		}

		@Override
		public void CommandSetDeviceCurrentUserTimeout(BTInfo aBTInfo, int iCurrentUser) {
			iUserZone = iLastUserZone;
		}

		@Override
		public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BPHeader aBPHeader, BPRecord aBPRecord) {
			if(aBPRecord!=null){
				BPValues aBPValue=new BPValues();
				aBPValue.addRecord(aBPRecord);
			}
		}

		@Override
		public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BGHeader aBGHeader, BGRecord aBGRecord) {
			if(aBGRecord!=null){
				BGValues aBGValue=new BGValues();
				aBGValue.addRecord(aBGRecord);
			}
		}

		@Override
		public void CommandGetDeviceUserLatestRecordTimeout(BTInfo aBTInfo) {
		}

		/**
		 * Finishing is tied to dismissal, so the activity closes however the low-battery dialog
		 * goes away. The dialog is shown only if the activity is not already finishing.
		 */
		@Override
		public void CommandRemoteStartingLowBattery(BTInfo aBTInfo) {
			Logger.e("CommandRemoteStartingLowBattery");
			final NormalDialog dialog = new NormalDialog(getActivity());
			dialog.hideButtons();
			dialog.showSingleCancelBtn();
			dialog.setTextViewContent("设备电量不足，请更换电池！");
			dialog.setSingleButtonText("我知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			if(!getActivity().isFinishing()){
				dialog.show();
			}
		}

		@Override
		public void CommandRemoteStartingAppStop(BTInfo aBTInfo) {
			Logger.e("CommandRemoteStartingAppStop");
		}

		@Override
		public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {
			// A stop from the device's physical side hides any progress dialog and leaves the
			// screen.
			Logger.e("CommandRemoteStartingPhysicalStop");
			hideProgressDialog();
			finish();
		}

		@Override
		public void CommandRemoteStartingFail(BTInfo aBTInfo, int iErrorCode) {
			Logger.e("CommandRemoteStartingFail");
			ToastFactory.showToast(getActivity(),"测量失败请重试!");
			finish();
		}

		/**
		 * Stores the record in the static fields and opens AddBPDataActivity with float systolic,
		 * float diastolic and int pulse. Unlike onMeasureFinish, it does not finish this activity.
		 */
		@Override
		public void CommandRemoteStartingFinalData(BTInfo aBTInfo,BPRecord aBPRecord) {
			Logger.e("CommandRemoteStartingFinalData");
			gaoya = aBPRecord.getSystolic();
			diya = aBPRecord.getDiastolic();
			xinlv = aBPRecord.getPulse();
			Logger.e("BP", "高压 " + gaoya + " 低压 " + diya + " 心率 " + xinlv);
			Intent intent = new Intent(getActivity(),AddBPDataActivity.class);
			intent.putExtra("gaoya", gaoya);
			intent.putExtra("diya", diya);
			intent.putExtra("xinlv", xinlv);
			startActivity(intent);
		}

		@Override
        @SuppressLint("NewApi")
		public void CommandRemoteStartingTimeout(BTInfo aBTInfo) {
			Logger.e("CommandRemoteStartingTimeout");
			mRoundProgressBar.setProgress(0);
			mTvBpValue.setText(String.valueOf(0));
			aAlertDialog = new AlertDialog.Builder(getActivity()).create();
			aAlertDialog.setMessage("测量超时，请重试!");
			aAlertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			aAlertDialog.setCancelable(false);
			if(getActivity()!=null&&!getActivity().isDestroyed()&&!getActivity().isFinishing()){
				aAlertDialog.show();
			}
		}

		@Override
		public void CommandRemoteStartingRealtimeMeasurementData(BTInfo aBTInfo,int iCurrentMeasurementData) {
			mRoundProgressBar.setProgress(iCurrentMeasurementData);
			mTvBpValue.setText(String.valueOf(iCurrentMeasurementData));

			bpmStart.set(true);

			Logger.e("CommandRemoteStartingRealtimeMeasurementData " + iCurrentMeasurementData);
		}

		@Override
		public void CommandGetReservationInfo(BTInfo aBTInfo, ReservationInfo aReservationInfo) {
			aAlertDialog = new AlertDialog.Builder(getActivity()).create();
			aAlertDialog.setTitle("Device reservation got!");
			aAlertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					aAlertDialog.dismiss();
				}
			});
			aAlertDialog.setCancelable(false);

			String sDialogText = "";

			// Each of the three reservation slots is checked separately; the code reports a slot
			// as not set when it reads "FFFF", otherwise it shows the time text.
			if (aReservationInfo.getReservationTime(1).equals("FFFF"))
				sDialogText += "\nreserve 1: not set";
			else
				sDialogText += "\nreserve 1: "
						+ aReservationInfo.getReservationTime(1);
			if (aReservationInfo.getReservationTime(2).equals("FFFF"))
				sDialogText += "\nreserve 2: not set";
			else
				sDialogText += "\nreserve 2: "
						+ aReservationInfo.getReservationTime(2);
			if (aReservationInfo.getReservationTime(3).equals("FFFF"))
				sDialogText += "\nreserve 3: not set";
			else
				sDialogText += "\nreserve 3: "
						+ aReservationInfo.getReservationTime(3);

			aAlertDialog.setMessage(sDialogText);
			if(!getActivity().isFinishing()){
				aAlertDialog.show();
			}
		}

		@Override
		public void CommandGetReservationInfoTimeout(BTInfo aBTInfo) {
			Logger.e("CommandGetReservationInfoTimeout");
			
		}

		@Override
		public void CommandTimeReservation(BTInfo aBTInfo, int iStatus) {
			
		}

		@Override
		public void CommandTimeReservationTimeout(BTInfo aBTInfo, int iStatus) {
			Logger.e("CommandTimeReservationTimeout");
			
		}

		@Override
		public void CommandDeleteReservation(BTInfo aBTInfo, int iStatus) {
			
		}

		@Override
		public void CommandDeleteReservationTimeout(BTInfo aBTInfo, int iStatus) {
			
		}

		@Override
		public void CommandDeleteRecords(BTInfo aBTInfo, int iStatus) {
			
		}

		@Override
		public void CommandDeleteRecordsTimeout(BTInfo aBTInfo, int iStatus) {
			
		}

		@Override
		public void CommandUpdateDeviceTimestamp(BTInfo aBTInfo) {
			Logger.e("CommandUpdateDeviceTimestamp");
			hideProgressDialog();
			finish();
		}

		@Override
		public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {
			Logger.e("CommandUpdateDeviceTimestampTimeout");
			hideProgressDialog();
			finish();
		}

		@Override
		public void CommandDetectDevice(BTInfo aBTInfo,DeviceType aDeviceType) {
		}

		@Override
		public void CommandDetectDeviceTimeout(BTInfo aBTInfo) {
			// A detection timeout clears the connected type, so a later enable call chooses
			// neither function group.
			iCurrentConnectedDeviceType = DeviceType.NONE;
		}

		@Override
		public void CommandGetDeviceRecords(BTInfo aBTInfo, BPHeader aHeader, BPValues aValues) {
			if(aValues!=null && aValues.getRecordList().size() == 0){
			}
		}

		@Override
		public void CommandGetDeviceRecords(BTInfo aBTInfo, BGHeader aHeader, BGValues aValues) {
			if(aValues!=null && aValues.getRecordList().size() == 0){
			}
		}

		@Override
		public void CommandGetDeviceRecordsTimeout(BTInfo aBTInfo) {
		}

		@Override
		public void CommandGetVersion(FirmwareVersion aFirmwareVersion) {
		}

		@Override
		public void CommandGetVersionTimeout() {
		}
		
		@Override
		public void handleOtherMessage(Message msg) {
			int what = msg.what;
		}
		
	}
	/**
	 * Ends the screen when a FinishBPMeasure event is delivered to it.
	 */
	public void onFinishBPMeasure(FinishBPMeasure obj){
		finish();
	}

	@Override
	public void onDestroy() {
		// hint is cleared before releasing, so connection-lost callbacks raised by the disconnect
		// stay silent.
		hint = false;
		stopAndRelease();
		super.onDestroy();
		// Dropped after super.onDestroy; any later onBackPressed call would dereference null.
		exitDialog = null;
	}

	/**
	 * Set on the first stopAndRelease call and never reset, so each instance releases the device
	 * at most once.
	 */
	private boolean released = false;

	/**
	 * Called from the exit confirmation and from onDestroy. Confirming and then finishing calls it
	 * twice, and the flag makes the second call return at once; unhold runs even when no device
	 * was obtained.
	 */
	private void stopAndRelease() {
		if (released) {
			return;
		}
		released = true;
		if (bloodPressureDevice != null) {
			bloodPressureDevice.stopMeasure();
			bloodPressureDevice.disconnect();
		}
		BloodPressureDeviceManager.unhold();
	}
}
