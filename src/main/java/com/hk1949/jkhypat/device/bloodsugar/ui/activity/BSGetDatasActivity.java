/*
 * Shows a list of blood-glucose readings handed in by the caller and opens AddBSDataActivity
 * pre-filled with whichever reading is tapped. onCreate registers with EventBus, fills
 * bloodSugarDatas from the intent extra, prepares BSDBManager, then binds MyAdapter, which reads
 * that same list on every redraw. The nested Bluetooth callback handler reacts to meter events.
 * Timeouts and failures close the screen, a low-battery warning opens a dialog whose dismissal
 * finishes, and a batch of glucose records hides the progress dialog and asks the list to redraw.
 * Most UI work from those callbacks is posted through mHandler, and a FinishBPMeasure event also
 * finishes the activity.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugarData;
import com.hk1949.jkhypat.event.FinishBPMeasure;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hlmt.android.DeviceType;
import com.hlmt.android.bt.BTInfo;
import com.hlmt.android.bt.handler.BlueToothCommandCallbackHandler;
import com.hlmt.tools.FirmwareVersion;
import com.hlmt.tools.bg.BGHeader;
import com.hlmt.tools.bg.BGRecord;
import com.hlmt.tools.bg.BGValues;
import com.hlmt.tools.bp.BPHeader;
import com.hlmt.tools.bp.BPRecord;
import com.hlmt.tools.bp.BPValues;
import com.hlmt.tools.bp.ReservationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BSGetDatasActivity extends BaseActivity {

    /**
     * Intent extra key for the readings. onCreate casts the value to List<BloodSugarData> and
     * passes it straight to addAll, so callers must put a serializable list under this key.
     */
    public static final String KEY_ALL_BLOOD_SUGAR_DATA = "key_all_blood_sugar_data";

    protected static final String TAG = "HL-Lib-Sample-Bluetooth-Full";

    ListView listView;

    BSDBManager mBSDBManager;

    /**
     * Working user zone; iLastUserZone below is its last confirmed value. A successful
     * CommandSetDeviceCurrentUser copies this into iLastUserZone, and a timeout copies it back, so
     * the pair acts as commit and rollback.
     */
    int iUserZone = 0;
    int iLastUserZone = 0;

    // flag to indicate if we already did the discovery in this connecting
    // session
    boolean bDiscoveryFinish = false;

    // total user zones that we can access
    int iTotalUserZone = 1;

    // 记录当前与手机配对的蓝牙设备类型
    int iCurrentConnectedDeviceType = DeviceType.NONE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onFinishBPMeasure only receives events
        // while the activity is alive.
        EventBus.getDefault().register(this);

        // The list is filled before initView binds the adapter, so the first layout pass already
        // shows every reading passed in.
        bloodSugarDatas.addAll((List<BloodSugarData>) getIntent().getSerializableExtra(KEY_ALL_BLOOD_SUGAR_DATA));

        mBSDBManager = BSDBManager.getInstance(getActivity());
        // Passes a target path inside the app's private files directory, named bs.db.
        mBSDBManager.copyDB(getFilesDir() + "/bs.db");

        // 选择Layout
        setContentView(R.layout.activity_bs_getdatas);
        // Must run after setContentView, because initView looks up the ListView in the inflated
        // layout.
        initView();
    }

    private void initView() {
        setTitle("获取血糖数据");

        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        listView = (ListView) findViewById(R.id.listView);
        // The adapter field is created at declaration, so it already exists when onCreate reaches
        // this point.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), AddBSDataActivity.class);
                // Treats the stored value as mg/dL and divides by 18 to pass mmol/L as a float;
                // for example, 126 becomes 7.0.
                intent.putExtra("bsValue", bloodSugarDatas.get(position).getValue() / 18F);
                intent.putExtra("condition", bloodSugarDatas.get(position).getMode());
                intent.putExtra("date", bloodSugarDatas.get(position).getMeasureDate());

                startActivity(intent);

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    List<BloodSugarData> bloodSugarDatas = new ArrayList<>();
    boolean getData = false;

    /**
     * Dispatches on the connected device type. Per the inline comments, 1 is the blood-pressure
     * meter and 2 is the glucose meter. Any other value, including DeviceType.NONE after a
     * detection timeout, does nothing.
     */
    private void enable(String sDeviceName) {

        if (iCurrentConnectedDeviceType == 1) {
            // 血压仪
            enableBpmFunction();
        }
        if(iCurrentConnectedDeviceType == 2){
            // 血糖仪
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
    boolean hint = true;

    @Override
    public void onDestroy() {

        // Cleared before unregistering, so anything still checking this flag sees the screen as
        // gone.
        hint = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Every path that closes the screen through finish() also calls closeConnection, after the
     * superclass has marked the activity finishing.
     */
    @Override
    public void finish() {
        super.finish();
        closeConnection();
    }


    /**
     * Delivered on the main thread, so finish() can be called directly. Any FinishBPMeasure posted
     * while this screen is registered closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishBPMeasure(FinishBPMeasure obj) {

        finish();
    }


    private MyAdapter adapter = new MyAdapter();


    /**
     * Reads bloodSugarDatas live instead of keeping a copy, so any change to that list only shows
     * after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return bloodSugarDatas.size();
        }

        @Override
        public BloodSugarData getItem(int position) {
            return bloodSugarDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because the readings carry no id of their own
            // here.
            return position;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Inflates and tags a ViewHolder only for new rows. Recycled rows reuse the holder
            // stored in the view's tag, which skips repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bs_getdatas, null);

                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            BloodSugarData record = getItem(position);

            // Converts mg/dL to mmol/L with one decimal place and wraps it in a green font tag;
            // for example, 90 shows as 5.0 mmol/L.
            mViewHolder.tvBSVaule.setText(Html.fromHtml("<font color = '#2CB737'>" + NumberUtil.formatValue((double) record.getValue() / 18d, "#####0.0") + " mmol/L" + "</font>"));

            String conditionValue;
            // Modes 0, 1 and 2 map to the fasting, before-meal and after-meal labels. Every other
            // value, including negatives, gets the "other" label.
            if (record.getMode() == 0) {
                conditionValue = "空腹";
            } else if (record.getMode() == 1) {
                conditionValue = "餐前";
            } else if (record.getMode() == 2) {
                conditionValue = "餐后";
            } else {
                conditionValue = "其它";
            }
            mViewHolder.tvCondition.setText(conditionValue);
            // Formats through DateUtil with an explicit date-time pattern, not with the
            // SimpleDateFormat fields above.
            mViewHolder.tvMeasureTime.setText(DateUtil.getFormatDate(record.getMeasureDate(), "yyyy年MM月dd日 HH:mm"));


            return convertView;
        }


        class ViewHolder {
            public TextView tvSBP;
            public TextView tvDBP;
            public TextView tvBSVaule;
            public TextView tvMeasureTime;
            public TextView tvCondition;
            public TextView tvTime;

            /**
             * Binds only the three views that getView writes to, so the remaining holder fields
             * stay null.
             */
            private void initView(View v) {
                tvMeasureTime = (TextView) v.findViewById(R.id.tvMeasureTime);
                tvCondition = (TextView) v.findViewById(R.id.tvCondition);
                tvBSVaule = (TextView) v.findViewById(R.id.tvBSVaule);
            }

        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives command results from the Bluetooth library. Each override either ignores the event,
     * logs it, updates the user-zone or device-type fields, or changes the UI and often closes the
     * screen.
     */
    public class MyBlueToothCommandCallbackHandler extends
            BlueToothCommandCallbackHandler {

        AlertDialog aAlertDialog = null;


        /**
         * Builds one text line per record, each prepended so the last record ends up first. ACPC 1
         * adds an "AC" tag, 2 adds "PC", and any other value adds no tag. For example, records A
         * then B yield "B...\nA...\n". An empty list returns "No Data".
         */
        private String getBGRecordsString(BGValues aBGValues) {

            String sReturn = "";

            if (aBGValues.getRecordList().size() > 0) {

                // iterate through all the records
                for (int ii = 0; ii < aBGValues.getRecordList().size(); ii++) {

                    // get the individual record
                    BGRecord aBGRecord = aBGValues.getRecordList().get(ii);

                    if (aBGRecord.getACPC() == 1) {

                        sReturn = "[DATE]:" + aBGRecord.getDate() + " "
                                + aBGRecord.getTime() + " " + "[mg/dL]"
                                + aBGRecord.getMGDL() + " " + "[mmol]"
                                + aBGRecord.getMMOL() + " " + "AC" + "\n"
                                + sReturn;

                    } else if (aBGRecord.getACPC() == 2) {

                        sReturn = "[DATE]:" + aBGRecord.getDate() + " "
                                + aBGRecord.getTime() + " " + "[mg/dL]"
                                + aBGRecord.getMGDL() + " " + "[mmol]"
                                + aBGRecord.getMMOL() + " " + "PC" + "\n"
                                + sReturn;

                    } else {

                        sReturn = "[DATE]:" + aBGRecord.getDate() + " "
                                + aBGRecord.getTime() + " " + "[mg/dL]"
                                + aBGRecord.getMGDL() + " " + "[mmol]"
                                + aBGRecord.getMMOL() + "\n" + sReturn;

                    }

                }

            } else {

                sReturn = "No Data";

            }

            return sReturn;

        }


        @Override
        public void CommandGetDeviceAllRecordsTimeout(BTInfo aInfo) {
            Logger.e("获取数据超时");
            // Posted through mHandler so the progress dialog, toast and finish run together on the
            // handler's thread.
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
        public void CommandGetDeviceLatestRecord(final BTInfo aBTInfo, BGRecord aBGRecord) {
            // A null record is ignored. Otherwise the record is wrapped in a local BGValues that
            // nothing else reads.
            if (aBGRecord != null) {
                BGValues aBGValue = new BGValues();
                aBGValue.addRecord(aBGRecord);

            }

        }

        @Override
        public void CommandGetDeviceLatestRecord(BTInfo infoTemp,
                                                 BPValues aBPValues) {

        }

        @Override
        public void CommandGetDeviceLatestRecordTimeout(BTInfo infoTemp) {

        }

        @Override
        public void CommandSetDeviceCurrentUser(BTInfo aBTInfo, int iCurrentUser) {
            // 指令回调成功后，记录当前的用户区间
            iLastUserZone = iUserZone;

        }

        @Override
        public void CommandSetDeviceCurrentUserTimeout(BTInfo aBTInfo,
                                                       int iCurrentUser) {

            // Rolls the working zone back to the last confirmed one, because the device never
            // acknowledged the change.
            iUserZone = iLastUserZone;



        }

        @Override
        public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo,
                                                     BPHeader aBPHeader, BPRecord aBPRecord) {
            if (aBPRecord != null) {
                BPValues aBPValue = new BPValues();
                aBPValue.addRecord(aBPRecord);

            }
        }

        @Override
        public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo,
                                                     BGHeader aBGHeader, BGRecord aBGRecord) {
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
            // Shows a single-button warning. The dismiss listener calls finish(), so the screen
            // closes whether the user taps the button or the dialog is dismissed another way.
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
            dialog.show();
        }

        @Override
        public void CommandRemoteStartingAppStop(BTInfo aBTInfo) {
            Logger.e("CommandRemoteStartingAppStop");
        }

        @Override
        public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {
            Logger.e("CommandRemoteStartingPhysicalStop");
            // Only the progress dialog is hidden here, so the screen stays open.
            hideProgressDialog();
        }

        @Override
        public void CommandRemoteStartingFail(BTInfo aBTInfo, int iErrorCode) {
            Logger.e("CommandRemoteStartingFail");
            // Shows the toast and finishes directly, without posting through mHandler like the
            // other failure paths.
            ToastFactory.showToast(getActivity(), "测量失败请重试!");
            finish();
        }

        @Override
        public void CommandRemoteStartingFinalData(BTInfo btinfoTemp,
                                                   final BPRecord aFinalBPRecord) {

        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public void CommandRemoteStartingTimeout(BTInfo aBTInfo) {
            Logger.e("CommandRemoteStartingTimeout");
            // Builds a non-cancellable alert whose only button finishes the activity, so the user
            // must acknowledge the timeout.
            aAlertDialog = new AlertDialog.Builder(getActivity()).create();
            aAlertDialog.setMessage("测量超时，请重试!");
            aAlertDialog.setButton("OK!",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            aAlertDialog.setCancelable(false);
            // The dialog is shown only while the activity is neither destroyed nor finishing, so a
            // timeout that arrives after the screen has closed shows nothing.
            if (getActivity() != null && !getActivity().isDestroyed()
                    && !getActivity().isFinishing()) {
                aAlertDialog.show();
            }
        }

        @Override
        public void CommandRemoteStartingRealtimeMeasurementData(BTInfo aBTInfo,
                                                                 final int iCurrentMeasurementData) {

            // Marks that realtime measurement data has arrived; the flag stays true for the rest
            // of the activity's life.
            bpmStart.set(true);
            Logger.e("CommandRemoteStartingRealtimeMeasurementData " + iCurrentMeasurementData);

        }

        @Override
        public void CommandGetReservationInfo(BTInfo btinfoTemp,
                                              ReservationInfo aReservationInfo) {

            // Lists the three reservation slots, indexes 1 to 3. A slot whose time string equals
            // "FFFF" is printed as "not set", and any other string is printed as it is.
            aAlertDialog = new AlertDialog.Builder(getActivity()).create();
            aAlertDialog.setTitle("Device reservation got!");
            aAlertDialog.setButton("OK!",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only dismisses the dialog, so unlike the timeout alerts the screen
                            // stays open.
                            aAlertDialog.dismiss();
                        }
                    });
            aAlertDialog.setCancelable(false);
            String sDialogText = "";
            if (aReservationInfo.getReservationTime(1).equals("FFFF")) {
                sDialogText += "\nreserve 1: not set";
            } else {
                sDialogText += "\nreserve 1: "
                        + aReservationInfo.getReservationTime(1);
            }
            if (aReservationInfo.getReservationTime(2).equals("FFFF")) {
                sDialogText += "\nreserve 2: not set";
            } else {
                sDialogText += "\nreserve 2: "
                        + aReservationInfo.getReservationTime(2);
            }
            if (aReservationInfo.getReservationTime(3).equals("FFFF")) {
                sDialogText += "\nreserve 3: not set";
            } else {
                sDialogText += "\nreserve 3: "
                        + aReservationInfo.getReservationTime(3);
            }

            aAlertDialog.setMessage(sDialogText);
            aAlertDialog.show();
        }

        @Override
        public void CommandGetReservationInfoTimeout(BTInfo btinfoTemp) {
            Logger.e("CommandGetReservationInfoTimeout");
        }

        @Override
        public void CommandTimeReservation(BTInfo btinfoTemp, int iStatus) {

        }

        @Override
        public void CommandTimeReservationTimeout(BTInfo btinfoTemp, int iStatus) {
            Logger.e("CommandTimeReservationTimeout");
        }

        @Override
        public void CommandDeleteReservation(BTInfo infoTemp, int index) {

        }

        @Override
        public void CommandDeleteReservationTimeout(BTInfo infoTemp, int index) {

        }

        @Override
        public void CommandDeleteRecords(BTInfo btinfoTemp, int iStatus) {

        }

        @Override
        public void CommandDeleteRecordsTimeout(BTInfo btinfoTemp, int iStatus) {

        }

        @Override
        public void CommandUpdateDeviceTimestamp(BTInfo aBTInfo) {
            Logger.e("CommandUpdateDeviceTimestamp");

        }

        @SuppressWarnings("deprecation")
        @Override
        public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {
            Logger.e("CommandUpdateDeviceTimestampTimeout");
            hideProgressDialog();
        }

        @Override
        public void CommandDetectDevice(BTInfo aBTInfo, DeviceType deviceType) {
        }

        @Override
        public void CommandDetectDeviceTimeout(BTInfo aBTInfo) {

            // Resetting to NONE makes enable() a no-op until a device type is set again.
            iCurrentConnectedDeviceType = DeviceType.NONE;

        }

        @Override
        public void handleOtherMessage(Message msg) {

            final int what = msg.what;


        }

        @Override
        public void CommandGetDeviceRecords(final BTInfo info, final BPHeader bpHeader, final BPValues bpValues) {
            // Blood-pressure record batches are accepted but not acted on in this screen.
            if (bpValues != null && bpValues.getRecordList().size() == 0) {

            }
        }

        @Override
        public void CommandGetDeviceRecords(final BTInfo info,
                                            final BGHeader aBGHeader, final BGValues aBGValues) {

            // A null or empty batch is only logged, so the progress dialog stays up and the screen
            // stays open.
            if (aBGValues == null || aBGValues.getRecordList().size() == 0) {
                Logger.e("no datas");
            } else {
                // Flags that at least one non-empty batch has arrived during this activity's life.
                getData = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
                if (aBGValues.getRecordList().size() > 0) {
                    String sReturn = "";
                    // Builds the same newest-first text as getBGRecordsString, prepending one line
                    // per record with an AC or PC tag for ACPC values 1 and 2.
                    for (BGRecord aBGRecord : aBGValues.getRecordList()) {
                        if (aBGRecord.getACPC() == 1) {

                            sReturn = "[DATE]:" + aBGRecord.getDate() + " "
                                    + aBGRecord.getTime() + " " + "[mg/dL]"
                                    + aBGRecord.getMGDL() + " " + "[mmol]"
                                    + aBGRecord.getMMOL() + " " + "AC" + "\n"
                                    + sReturn;

                        } else if (aBGRecord.getACPC() == 2) {

                            sReturn = "[DATE]:" + aBGRecord.getDate() + " "
                                    + aBGRecord.getTime() + " " + "[mg/dL]"
                                    + aBGRecord.getMGDL() + " " + "[mmol]"
                                    + aBGRecord.getMMOL() + " " + "PC" + "\n"
                                    + sReturn;

                        } else {

                            sReturn = "[DATE]:" + aBGRecord.getDate() + " "
                                    + aBGRecord.getTime() + " " + "[mg/dL]"
                                    + aBGRecord.getMGDL() + " " + "[mmol]"
                                    + aBGRecord.getMMOL() + "\n" + sReturn;

                        }
                    }
                    // Posted so the adapter redraws from bloodSugarDatas on the handler's thread
                    // rather than on the callback's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                        }
                    });


                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastFactory.showToast(getActivity(), "未找到数据，请尝试先测量血糖后再试！");
                            finish();
                        }
                    });

                }

            }
        }

        @Override
        public void CommandGetDeviceRecordsTimeout(final BTInfo aBTInfo) {

        }

        @Override
        public void CommandGetVersion(final FirmwareVersion aFirmwareVersion) {
        }

        @Override
        public void CommandGetVersionTimeout() {

        }

        @Override
        public void DataFormatException(String sErrorMessage) {

            Logger.e("DataFormatException");

        }

    }

    /**
     * Set only by the realtime-measurement callback, and atomic so it can be written from the
     * callback and read elsewhere without locking.
     */
    AtomicBoolean bpmStart = new AtomicBoolean(false);
    AtomicBoolean stopBpm = new AtomicBoolean(false);

}
