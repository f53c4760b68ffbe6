/*
 * Lists the blood pressure readings stored on a connected meter, newest first, and opens an edit
 * screen for a tapped reading. On create it takes the device held by BloodPressureDeviceManager,
 * connects, and on connection fetches every record into mDatas, sorts it and disconnects;
 * MyAdapter draws rows straight from that list. Two nested handler classes react to a lower-level
 * Bluetooth connection and its commands: they send get-all-records and timestamp commands, track
 * user zone switches and close the screen on errors, timeouts or a connection loss before data
 * arrives. Flags shared by these callbacks and onBackPressed decide whether leaving first sends a
 * remote stop or finishes at once, and an EventBus FinishBPMeasure event also closes the screen.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.device.BloodPressureDevice;
import com.hk1949.jkhypat.device.bloodpressure.device.BloodPressureDeviceManager;
import com.hk1949.jkhypat.device.bloodpressure.device.OnDeviceStatusListener;
import com.hk1949.jkhypat.device.bloodpressure.device.OnGetAllBloodPressureListener;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.event.FinishBPMeasure;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.hlmt.android.DeviceType;
import com.hlmt.android.bt.BTInfo;
import com.hlmt.android.bt.BlueToothDeviceConnection;
import com.hlmt.android.bt.command.CommandDetectDevice;
import com.hlmt.android.bt.command.CommandUpdateDeviceTimestamp;
import com.hlmt.android.bt.command.bpm.CommandGetDeviceAllRecords;
import com.hlmt.android.bt.command.bpm.CommandRemoteStop;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device-manager path and the Bluetooth handler path both write into the same fields below, so
 * the flags they share must stay consistent across the two.
 */
public class BPGetAllDataActivity extends BaseActivity {

    protected static final String TAG = "HL-Lib-Sample-Bluetooth-Full";
    /**
     * Most recent get-all-records command. Each send replaces it, and onBackPressed reads its
     * finished flag to choose between stopping the device and finishing.
     */
    CommandGetDeviceAllRecords aCommandGetDeviceAllRecords;
    JsonRequestProxy rqAll;
    BlueToothDeviceConnection aCurrentBlueToothDeviceConnection = null;
    BTInfo aBTInfo = null;
    /**
     * iUserZone is the user zone reported by the device or being switched to; iLastUserZone keeps
     * the last confirmed one, so a failed switch can roll back to it.
     */
    int iUserZone = 0;
    int iLastUserZone = 0;
    boolean bDiscoveryFinish = false;
    int iTotalUserZone = 1;
    int iCurrentConnectedDeviceType = DeviceType.NONE;
    /**
     * Backing list for MyAdapter, which reads it directly, so every change must be followed by
     * notifyDataSetChanged on the list's adapter.
     */
    ArrayList<BloodPressure> mDatas = new ArrayList<>();
    /**
     * Used on both data paths so the list is always ordered newest first before it is redrawn.
     */
    Comparator comparator = new Comparator<BloodPressure>() {

        @Override
        public int compare(BloodPressure o1, BloodPressure o2) {
            // Newest first: returns 1 when o1 is earlier, so o1 sorts after o2. With o1 at 100 and
            // o2 at 200, 100 < 200 gives 1 and o2 leads. Equal times give 0.
            return o1.getMeasureDatetime() < o2.getMeasureDatetime() ? 1
                    : (o1.getMeasureDatetime() > o2.getMeasureDatetime() ? -1 : 0);
        }
    };

    /**
     * Set once a record batch arrives over Bluetooth; after that a lost connection no longer
     * closes the screen.
     */
    boolean getData = false;
    /**
     * Cleared in onDestroy so a connection loss reported afterwards finishes without a toast.
     */
    boolean hint = true;
    ListView listView;
    BloodPressureDevice bloodPressureDevice;
    /**
     * Atomic because a background thread started by onBackPressed polls bpmStart while handler
     * callbacks set it. bpmStart turns true on the first realtime measurement value.
     */
    AtomicBoolean bpmStart = new AtomicBoolean(false);
    /**
     * Turns true once back has queued a remote stop, so further back presses do not start another
     * waiting thread.
     */
    AtomicBoolean stopBpm = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any work so onFinishBPMeasure can close the screen at any point;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bp_getalldata);
        // Must run before the device callback below, which casts listView's adapter to refresh the
        // rows.
        initView();


        bloodPressureDevice = BloodPressureDeviceManager.get();
        // With no device held by the manager the list stays empty and no progress dialog is shown.
        if (bloodPressureDevice != null) {
            showProgressDialog("加载中...");
            bloodPressureDevice.connect(this, new OnDeviceStatusListener() {
                @Override
                public void onConnect() {
                    bloodPressureDevice.getAllData(new OnGetAllBloodPressureListener() {
                        @Override
                        public void onGetAllBloodPressure(List<BloodPressure> allBloodPressures) {
                            Log.e("O_O", "onGetAllBloodPressure");
                            hideProgressDialog();
                            // Clears before adding, so a repeated delivery replaces the rows
                            // instead of duplicating them.
                            mDatas.clear();
                            mDatas.addAll(allBloodPressures);
                            Collections.sort(mDatas, comparator);
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

                            // Disconnects as soon as the rows are shown; the list keeps its own
                            // copy in mDatas.
                            bloodPressureDevice.disconnect();
                        }
                    });
                }

                @Override
                public void onDisconnect() {

                }
            });
        }
    }

    private void initView() {
        setTitle("历史数据");
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        // The adapter has no data of its own; it reads mDatas on each call.
        listView.setAdapter(new MyAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到编辑界面
                Intent intent = new Intent(getActivity(), AddBPDataActivity.class);
                // Position indexes mDatas directly, which matches the row because getItem reads
                // the same list. Systolic and diastolic are multiplied by 1f so they travel as
                // float extras; pulse and time keep their own types.
                intent.putExtra("gaoya", mDatas.get(position).getSbp()*1f);
                intent.putExtra("diya", mDatas.get(position).getDbp()*1f);
                intent.putExtra("xinlv", mDatas.get(position).getPulseRate());
                intent.putExtra("measureDatetime", mDatas.get(position).getMeasureDatetime());
                startActivity(intent);
            }
        });
    }


    private void initRQs() {


        rqAll = new JsonRequestProxy(
                URL.queryBS(mUserManager.getToken()));
        rqAll.setJsonResponseListener(new CommonJsonResponseListener(
                getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        jo.getJSONObject("data").getJSONArray("objectList");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onResponseLocal(String response) {

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    public void onBackPressed() {
        // While a get-all-records command is unfinished the device is told to stop before leaving;
        // with no command, which is the case on the device-manager path, or a finished one, the
        // screen closes at once.
        if(aCommandGetDeviceAllRecords!=null && aCommandGetDeviceAllRecords.getFinished()==false){
            Logger.e("onBackPressed CommandRemoteStop");
            // Only the first back press starts the waiting thread; later presses during the wait
            // do nothing.
            if(!stopBpm.get()) {
                Logger.e("onBackPressed CommandRemoteStop2");
                stopBpm.set(true);
                showProgressDialog("正在断开连接...");
                //等到开始测量之后，再发stop指令
                new Thread() {
                    @Override
                    public void run() {
                        // Polls every 500 ms on this background thread until realtime data sets
                        // bpmStart; an interrupt is only logged and polling continues, so without
                        // realtime data the loop keeps waiting.
                        while (!bpmStart.get()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The stop goes out one second after the start is seen, posted through
                        // mHandler rather than sent from this thread, and the thread ends right
                        // after posting.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aCommandGetDeviceAllRecords.sendExtraCommands(new CommandRemoteStop());
                                Logger.e("onBackPressed CommandRemoteStop3");
                            }
                        }, 1000);
                        Logger.e("onBackPressed CommandRemoteStop4");
                    }
                }.start();
            }
        }else
        {
            Logger.e("onBackPressed finish");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before unregistering so a late connection-loss callback finishes silently.
        hint = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void stopAndRelease() {
        if (bloodPressureDevice != null) {
            bloodPressureDevice.stopMeasure();
        }
        BloodPressureDeviceManager.unhold();
    }


    private void enable(String sDeviceName) {
        if (iCurrentConnectedDeviceType == 1) {
            enableBpmFunction();
        }
        if (iCurrentConnectedDeviceType == 2) {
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
        if (aCurrentBlueToothDeviceConnection != null && aCurrentBlueToothDeviceConnection.isConnected()) {
            aCurrentBlueToothDeviceConnection.stop();
        }
    }




    class MyAdapter extends BaseAdapter {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public BloodPressure getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Each row is inflated once and its four TextViews cached in the view's tag; recycled
            // rows reuse the holder, so later calls only set text.
            if (convertView == null) {
                // Inflated with no parent, so layout parameters on the row's root in XML are not
                // applied.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bp_getalldata, null);
                mViewHolder = new ViewHolder();

                mViewHolder.tvTime = ((TextView) convertView.findViewById(R.id.tvTime));
                mViewHolder.tvBPM = ((TextView) convertView.findViewById(R.id.tvBPM));
                mViewHolder.tvDBP = ((TextView) convertView.findViewById(R.id.tvDBP));
                mViewHolder.tvSBP = ((TextView) convertView.findViewById(R.id.tvSBP));
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            BloodPressure record = getItem(position);
            // The time is shown with the 24-hour pattern yyyy-MM-dd HH:mm; the three readings are
            // shown as plain numbers.
            mViewHolder.tvTime.setText(DateUtil.getFormatDate(record.getMeasureDatetime(), "yyyy-MM-dd HH:mm"));
            mViewHolder.tvSBP.setText(String.valueOf(record.getSbp()));
            mViewHolder.tvDBP.setText(String.valueOf(record.getDbp()));
            mViewHolder.tvBPM.setText(String.valueOf(record.getPulseRate()));

            return convertView;
        }

        class ViewHolder {
            public TextView tvTime;
            public TextView tvBPM;
            public TextView tvSBP;
            public TextView tvDBP;
        }
    }



    /**
     * Ascending by measure time, the reverse of comparator.
     */
    private class SugarComparator implements java.util.Comparator<BloodSugar> {
        @Override
        public int compare(BloodSugar lhs, BloodSugar rhs) {
            // Oldest first. Equal times return 0.
            return lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? -1
                    : (lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? 1 : 0);
        }
    }


    public class MyBlueToothConnectionCallbackHandler extends BlueToothConnectionCallbackHandler {

        @Override
        public void DeviceUserChanged(BTInfo aBTInfo, int iUser) {
            // Both zones take the reported user, so it also becomes the fallback that a set-user
            // timeout restores.
            iUserZone = iUser;
            iLastUserZone = iUserZone;
        }

        @Override
        public void DeviceHL620Data(BTInfo aBTInfo, WTRecord aWTRecord) {
            Logger.e("DeviceHL620Data");
        }

        @Override
        public void DeviceHL620DataError(BTInfo aBTInfo, String sErrorString) {

            // A data error on this connection is treated as a failed connection: the user is told
            // and the screen closes.
            Logger.e("DeviceHL620DataError sErrorString " + sErrorString);
            //蓝牙连接失败
            ToastFactory.showToast(getActivity(), "连接出错!");
            finish();
        }

        @Override
        public void DeviceRemotePhysicalStarting(BTInfo aBTInfo) {
            Logger.e("DeviceRemotePhysicalStarting ");
            // A press on the device itself starts a fresh get-all-records command with its own
            // handler; the field is replaced so onBackPressed watches this newest command.
            aCommandGetDeviceAllRecords = new CommandGetDeviceAllRecords();
            aCommandGetDeviceAllRecords.setCallBackHandler(new MyBlueToothCommandCallbackHandler());
            aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandGetDeviceAllRecords);
        }

        @Override
        public void DeviceConnected(BTInfo aBTInfo) {
            enable(aBTInfo.getDeviceName() + "\n" + aBTInfo.getDeviceAddress());
            //获取蓝牙设别的种类
            CommandDetectDevice aCommandDetectDevice = new CommandDetectDevice();
            aCommandDetectDevice.setCallBackHandler(new MyBlueToothCommandCallbackHandler());
            aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandDetectDevice);
            // The dialog stays up until the record callback, a timeout or a closing path hides it.
            showProgressDialog("正在获取数据...");
            //连接成功开始获取数据
            if (aCurrentBlueToothDeviceConnection != null) {
                if (aCurrentBlueToothDeviceConnection != null)
                    Log.i("H&L-BaseLib-BlueTooth", "aCurrentBlueToothDeviceConnection.isConnected = " + aCurrentBlueToothDeviceConnection.isConnected());

                //如果当前是连接状态，获取数据
                if (aCurrentBlueToothDeviceConnection != null && aCurrentBlueToothDeviceConnection.isConnected()) {
                    aCommandGetDeviceAllRecords = new CommandGetDeviceAllRecords();
                    aCommandGetDeviceAllRecords.setCallBackHandler(new MyBlueToothCommandCallbackHandler());
                    aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandGetDeviceAllRecords);
                    Logger.e("已连接，请发送指令");
                }
            } else {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "连接异常，请重试");
                finish();
            }
        }

        @Override
        public void DeviceConnectionLost(BTInfo aBTInfo) {
            Logger.e("连接断开");
            // Before data has arrived a loss ends the screen; once getData is set, a loss is
            // ignored and the rows stay on screen.
            if (getData == false) {

                if (hint) {
                    ToastFactory.showToast(getActivity(), "设备连接断开");
                }
                finish();
            }


        }

    }

    public class MyBlueToothCommandCallbackHandler extends BlueToothCommandCallbackHandler {

        /**
         * Shared by the timeout and reservation dialogs of this handler instance; each new dialog
         * replaces the reference.
         */
        AlertDialog aAlertDialog = null;


        @Override
        public void DataFormatException(String sErrorMessage) {
            Logger.e("DataFormatException");
        }

        /**
         * Builds text by prepending each record, so the result lists records in reverse order:
         * records A then B give B's line followed by A's. Records with ACPC 1 get an AC suffix, 2
         * a PC suffix, any other value none; an empty list gives No Data.
         */
        private String getBGRecordsString(BGValues aBGValues) {


            String sReturn = "";
            if (aBGValues.getRecordList().size() > 0) {
                for (BGRecord aBGRecord : aBGValues.getRecordList()) {
                    if (aBGRecord.getACPC() == 1) {
                        sReturn = "[DATE]:" + aBGRecord.getDate() + " " + aBGRecord.getTime() + " [mg/dL]" + aBGRecord.getMGDL() + " [mmol]" + aBGRecord.getMMOL() + " AC\n" + sReturn;
                    } else if (aBGRecord.getACPC() == 2) {
                        sReturn = "[DATE]:" + aBGRecord.getDate() + " " + aBGRecord.getTime() + " [mg/dL]" + aBGRecord.getMGDL() + " [mmol]" + aBGRecord.getMMOL() + " PC\n" + sReturn;
                    } else {
                        sReturn = "[DATE]:" + aBGRecord.getDate() + " " + aBGRecord.getTime() + " [mg/dL]" + aBGRecord.getMGDL() + " [mmol]" + aBGRecord.getMMOL() + "\n" + sReturn;
                    }
                }
            } else {
                sReturn = "No Data";
            }
            return sReturn;
        }

        @Override
        public void CommandGetDeviceAllRecords(BTInfo aInfo, BPHeader aBPHeader, BPValues aBPValues) {
            // Set before anything else so a connection loss during the rest of this handling no
            // longer finishes the screen.
            getData = true;
            // Dialog and list updates go through mHandler.post; the record loop and the follow-up
            // command below run directly in this callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                }
            });
            if (aBPValues.getRecordList().size() > 0) {

                for (BPRecord aBPRecord : aBPValues.getRecordList()) {
                    if (aBPRecord.getIHB() == 1) {
                    }
                    // Systolic and diastolic are cast to int for the log line only.
                    Logger.e("ID=" + aBPRecord.getUserID() + ",DATE:" + aBPRecord.getDate() + " " + aBPRecord.getTime() + " SYS:" + (int) aBPRecord.getSystolic() + " DIA:" + (int) aBPRecord.getDiastolic() + " PUL:" + aBPRecord.getPulse());
                }

                // Sorted newest first here; the redraw is posted so the adapter reads the list
                // through mHandler.
                Collections.sort(mDatas, comparator);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                });

            } else {

                // An empty batch ends the screen with a hint to measure first; the timestamp
                // command below is still sent if the connection is up.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "未找到数据，请尝试先测量血压后再试！");
                        finish();
                        return;
                    }
                });
            }
            // After records are read, and only while still connected, the device clock is synced
            // with a timestamp command.
            if (aCurrentBlueToothDeviceConnection != null && aCurrentBlueToothDeviceConnection.isConnected()) {
                //同步时间到设备
                Logger.e("同步时间");
                CommandUpdateDeviceTimestamp aTmpCommandUpdateDeviceTimestamp = new CommandUpdateDeviceTimestamp();
                // A fresh handler receives the timestamp result: success only logs, while a
                // timeout closes the progress dialog.
                MyBlueToothCommandCallbackHandler aCallbackHandlerImpl = new MyBlueToothCommandCallbackHandler();
                aTmpCommandUpdateDeviceTimestamp.setCallBackHandler(aCallbackHandlerImpl);
                aCurrentBlueToothDeviceConnection.sendBTCommand(aTmpCommandUpdateDeviceTimestamp);
            }
        }

        @Override
        public void CommandGetDeviceAllRecordsTimeout(BTInfo aInfo) {
            Logger.e("获取数据超时");
            // A timeout ends the screen; hiding the dialog first keeps it from outliving the
            // activity.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(), "获取数据超时，请重试!");
                    finish();
                }
            });

        }

        @Override
        public void CommandGetDeviceLatestRecordNoData(BTInfo aBTInfo) {
        }

        @Override
        public void CommandGetDeviceLatestRecord(BTInfo aBTInfo, BGRecord aBGRecord) {
            if (aBGRecord != null) {

                BGValues aBGValue = new BGValues();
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
            // The switch succeeded, so the current zone becomes the new fallback for a later
            // timeout.
            iLastUserZone = iUserZone;
        }

        @Override
        public void CommandSetDeviceCurrentUserTimeout(BTInfo aBTInfo, int iCurrentUser) {

            // the user could not be changed, so fall back to the previous one
            iUserZone = iLastUserZone;
        }

        @Override
        public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BPHeader aBPHeader, BPRecord aBPRecord) {
            if (aBPRecord != null) {
                BPValues aBPValue = new BPValues();
                aBPValue.addRecord(aBPRecord);
            }
        }

        @Override
        public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BGHeader aBGHeader, BGRecord aBGRecord) {
            if (aBGRecord != null) {

                BGValues aBGValue = new BGValues();
                aBGValue.addRecord(aBGRecord);
            }
        }

        @Override
        public void CommandGetDeviceUserLatestRecordTimeout(BTInfo aBTInfo) {
        }

        @Override
        public void CommandRemoteStartingLowBattery(BTInfo aBTInfo) {
            Logger.e("CommandRemoteStartingLowBattery");
            // The low-battery notice has one button that just dismisses it.
            NormalDialog dialog = new NormalDialog(getActivity());
            dialog.hideButtons();
            dialog.showSingleCancelBtn();
            dialog.setTextViewContent("设备电量不足，请更换电池！");
            dialog.setSingleButtonText("我知道了", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Finishing on dismiss closes the screen however the dialog goes away, button or
            // otherwise.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    finish();
                }
            });
            dialog.show();
        }

        @Override
        public void CommandRemoteStartingAppStop(BTInfo aBTInfo) {
            Logger.e("CommandRemoteStartingAppStop");
        }

        @Override
        public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {
            Logger.e("CommandRemoteStartingPhysicalStop");
            // The device stopped on its own, so the progress dialog is no longer needed; the
            // screen stays open.
            hideProgressDialog();
        }

        @Override
        public void CommandRemoteStartingFail(BTInfo aBTInfo, int iErrorCode) {
            Logger.e("CommandRemoteStartingFail");
            // A failed remote start ends the screen after a toast.
            ToastFactory.showToast(getActivity(), "测量失败请重试!");
            finish();
        }

        @Override
        public void CommandRemoteStartingFinalData(BTInfo aBTInfo, BPRecord aBPRecord) {
        }

        /**
         * isDestroyed below needs API level 17, hence the lint suppression.
         */
        @SuppressLint("NewApi")
        @Override
        public void CommandRemoteStartingTimeout(BTInfo aBTInfo) {
            Logger.e("CommandRemoteStartingTimeout");
            // Built as non-cancelable so the only way out is OK, which finishes the screen.
            aAlertDialog = new AlertDialog.Builder(getActivity()).create();
            aAlertDialog.setMessage("测量超时，请重试!");
            aAlertDialog.setButton("OK!", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            aAlertDialog.setCancelable(false);
            // Shown only while the activity is alive and not finishing, since showing a dialog on
            // a dead window throws.
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing())
                aAlertDialog.show();
        }

        @Override
        public void CommandRemoteStartingRealtimeMeasurementData(BTInfo aBTInfo, int iCurrentMeasurementData) {
            // realtime data means the measurement has started
            bpmStart.set(true);
            // Setting bpmStart also releases the polling loop in onBackPressed so its stop command
            // can be sent.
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
            // Each of the three slots is checked separately; a slot whose time string equals FFFF
            // is shown as not set, any other string is shown as given.
            if (aReservationInfo.getReservationTime(1).equals("FFFF")) {
                sDialogText += "\nreserve 1: not set";
            } else {
                sDialogText += "\nreserve 1: " + aReservationInfo.getReservationTime(1);
            }
            if (aReservationInfo.getReservationTime(2).equals("FFFF")) {
                sDialogText += "\nreserve 2: not set";
            } else {
                sDialogText += "\nreserve 2: " + aReservationInfo.getReservationTime(2);
            }
            if (aReservationInfo.getReservationTime(3).equals("FFFF")) {
                sDialogText += "\nreserve 3: not set";
            } else {
                sDialogText += "\nreserve 3: " + aReservationInfo.getReservationTime(3);
            }
            aAlertDialog.setMessage(sDialogText);
            // Non-cancelable, so it closes only through OK, which dismisses this handler's current
            // dialog.
            aAlertDialog.show();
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
        }

        @Override
        public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {
            Logger.e("CommandUpdateDeviceTimestampTimeout");
            // Clears the dialog shown in DeviceConnected, which is still up if the sync is the
            // last step that fails.
            hideProgressDialog();
        }

        @Override
        public void CommandDetectDevice(BTInfo aBTInfo, DeviceType aDeviceType) {
        }

        @Override
        public void CommandDetectDeviceTimeout(BTInfo aBTInfo) {
            // Detection failed, so the connected type is reset to DeviceType.NONE.
            iCurrentConnectedDeviceType = DeviceType.NONE;
        }

        @Override
        public void CommandGetDeviceRecords(BTInfo aInfo, BPHeader aBPHeader, BPValues aBPValues) {
            if (aBPValues != null && aBPValues.getRecordList().size() == 0) {

            }
        }

        @Override
        public void CommandGetDeviceRecords(BTInfo aInfo, BGHeader aBGHeader, BGValues aBGValues) {
            if (aBGValues != null && aBGValues.getRecordList().size() == 0) {

            }
        }

        @Override
        public void CommandGetDeviceRecordsTimeout(BTInfo aInfo) {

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
     * Runs on the main thread for any posted FinishBPMeasure while registered between onCreate and
     * onDestroy, and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishBPMeasure(FinishBPMeasure obj) {
        finish();
    }
}
