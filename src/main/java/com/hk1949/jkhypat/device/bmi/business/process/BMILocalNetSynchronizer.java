/*
 * Supplies the BMI-specific steps of a local/network sync for the LocalNetSynchronizer base class:
 * reading unsynced rows and the latest synced modify time from BmiDBManager, querying and
 * batch-saving records through BMIRequester, and writing server results back to the database
 * marked as synced. The network steps are asynchronous, so their results go back to the base class
 * through its listener interfaces rather than as return values. When the base class reports the
 * outcome, a matching local broadcast is sent and finish() is called.
 */
package com.hk1949.jkhypat.device.bmi.business.process;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.jkhypat.device.bmi.business.request.BMIRequester;
import com.hk1949.jkhypat.device.bmi.business.response.OnBMISaveBatchedListener;
import com.hk1949.jkhypat.device.bmi.business.response.OnGetBMIListener;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.business.process.LocalNetSynchronizer;
import com.hk1949.jkhypat.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.jkhypat.device.business.response.OnGetDeviceDataListener;

import java.util.List;

public class BMILocalNetSynchronizer extends LocalNetSynchronizer<BMI> {

    /**
     * Actions of the end-of-sync broadcasts; they go out through LocalBroadcastManager, so
     * receivers must register there to get them.
     */
    public static final String ACTION_SYNC_BMI_SUCCESS = "BMILocalNetSynchronizer.ACTION_SYNC_BMI_SUCCESS";
    public static final String ACTION_SYNC_BMI_FAIL = "BMILocalNetSynchronizer.ACTION_SYNC_BMI_FAIL";

    @Override
    protected void setSyncForAlreadySyncData(Context context, List<BMI> notSyncLocals) {
        // Only rows that already carry a server id (getBsIdNo not null) are marked synced and
        // written back; rows without one stay unsynced. An update count of 0 is only logged, so
        // one failed row doesn't stop the loop.
        for (int i = 0; i < notSyncLocals.size(); i++) {
            if (notSyncLocals.get(i).getBsIdNo() != null) {
                notSyncLocals.get(i).setSync(BMI.SYNC_FLAG_SYNCED);
                if (BmiDBManager.getInstance(context).updateBean(notSyncLocals.get(i)) == 0) {
                    Log.e("LocalNetSynchronizer", "本地数据同步失败：" + notSyncLocals.get(i).getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "本地数据同步成功：" + notSyncLocals.get(i).getBsIdNo());
                }
            }
        }
    }

    @Override
    protected void insertNewDataToLocal(Context context, List<BMI> newInsertDatas, int personIdNo) {
        // The server's copies of new records carry ids. Deleting the uploaded local rows first (by
        // the uuid each copy carries) keeps the old id-less copies from sitting next to them, and
        // leaves rows not uploaded in this run, such as other members' ones.
        int deleteRows = 0;
        // A row counts only when deleteByUuid returns true; the total is used just for the log
        // line below.
        for (int i = 0; i < newInsertDatas.size(); i++) {
            if (BmiDBManager.getInstance(context).deleteByUuid(newInsertDatas.get(i).getUuid())) {
                deleteRows++;
            }
        }
        Log.e("LocalNetSynchronizer", "删除本地已上传的数据，行数：" + deleteRows);
        Log.e("LocalNetSynchronizer", "插入服务端返回的新插入的数据，数据量：" + newInsertDatas.size());
        // Each server copy is flagged as synced before the batch insert, so the rows enter the
        // table already marked.
        for (int i = 0; i < newInsertDatas.size(); i++) {
            newInsertDatas.get(i).setSync(BMI.SYNC_FLAG_SYNCED);
        }
        BmiDBManager.getInstance(context).batchInsert(newInsertDatas, personIdNo);
    }

    @Override
    protected long getLastModifiedSyncTime(Context context, int personIdNo) {
        // With no synced row for this member the start time is 0; otherwise it is that row's
        // modify time, which becomes startModifyTime in the remote query.
        BMI bmiBean = BmiDBManager.getInstance(context).getLastModifiedSyncData(personIdNo);
        return bmiBean == null ? 0 : bmiBean.getModifyDatetime();
    }

    @Override
    protected void getAllNotSyncDataFromRemote(Context context, String token, int personIdNo, long modifyTime, final OnGetDeviceDataListener onGetDeviceDataListener) {
        BMIRequester bloodPressureRequester = new BMIRequester();
        // The query runs asynchronously; either outcome is forwarded unchanged to the base class
        // listener.
        bloodPressureRequester.queryBMI(token, String.valueOf(personIdNo), modifyTime, new OnGetBMIListener() {
            @Override
            public void onGetBMISuccess(@NonNull List<BMI> bmiBeen) {
                onGetDeviceDataListener.onGetDeviceDataSuccess(bmiBeen);
            }

            @Override
            public void onGetBMIFail(Exception error) {
                onGetDeviceDataListener.onGetDeviceDataFail(error);
            }
        });
    }

    @Override
    protected void syncNetToLocal(Context context, int personIdNo, List<BMI> bmiList) {
        Log.e("LocalNetSynchronizer", "把网络数据同步到本地，数据量：" + bmiList.size() + " ，测量对象：" + personIdNo);
        for (int i = 0; i < bmiList.size(); i++) {
            BMI remote = bmiList.get(i);
            // Each remote record is matched by server id: with no local row it is inserted; if it
            // is newer it overwrites the local row; if it is not newer but flagged deleted it
            // still overwrites, so deletions reach the device; otherwise the local row is kept.
            // For example, with local modify time 100 and remote 90, a deleted remote copy is
            // written and a live one is skipped.
            BMI bmiBean = BmiDBManager.getInstance(context).queryById(remote.getBsIdNo());
            if (bmiBean == null) {
                Log.e("LocalNetSynchronizer", "该条数据本地没有，插入：" + remote.getBsIdNo());
                remote.setSync(BMI.SYNC_FLAG_SYNCED);
                if (BmiDBManager.getInstance(context).insert(remote, personIdNo)) {
                    Log.e("LocalNetSynchronizer", "新增血压到本地成功：" + remote.getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "新增血压到本地失败：" + remote.getBsIdNo());
                }
            } else if (remote.getModifyDatetime() > bmiBean.getModifyDatetime()) {
                remote.setSync(BMI.SYNC_FLAG_SYNCED);
                if (BmiDBManager.getInstance(context).updateBean(remote) == 0) {
                    Log.e("LocalNetSynchronizer", "更新血压到本地失败：" + remote.getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "更新血压到本地成功：" + remote.getBsIdNo());
                }
            } else if (remote.getDeleteFlag() == BMI.DELETE_FLAG_DELETED) {
                remote.setSync(BMI.SYNC_FLAG_SYNCED);
                if (BmiDBManager.getInstance(context).updateBean(remote) == 0) {
                    Log.e("LocalNetSynchronizer", "删除本地血压失败：" + remote.getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "删除本地血压成功：" + remote.getBsIdNo());
                }
            }
        }
    }

    @Nullable
    @Override
    protected List<BMI> getAllNotSyncDataFromLocal(Context context, int personIdNo) {
        // Annotated @Nullable, so callers must handle a null list as well as an empty one.
        return BmiDBManager.getInstance(context).queryAllNotSyncData(personIdNo);
    }

    @Override
    protected void syncLocalToNet(Context context, String token, List<BMI> bloodPressureBeanList, final OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener) {
        BMIRequester bloodPressureRequester = new BMIRequester();
        // On success the listener gets the records the server returned, defaulted by BMIRequester
        // to an empty list when the response carries none.
        bloodPressureRequester.saveBatched(token, bloodPressureBeanList, new OnBMISaveBatchedListener() {
            @Override
            public void onBMISaveBatchedSuccess(@NonNull List<BMI> newInsertBmis) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedSuccess(newInsertBmis);
            }

            @Override
            public void onBMISaveBatchedFail(Exception exception) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedFail(exception);
            }
        });
    }

    @Override
    protected void onSyncSuccess(Context context) {
        Intent intent = new Intent(ACTION_SYNC_BMI_SUCCESS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // The broadcast is sent before finish() on both the success and the fail path.
        finish();
    }

    @Override
    protected void onSyncFail(Context context) {
        Intent intent = new Intent(ACTION_SYNC_BMI_FAIL);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        finish();
    }

}
