/*
 * Supplies the blood-pressure hooks that LocalNetSynchronizer needs. It reads and writes local
 * rows through BloodPressureDBManager and talks to the server through BloodPressureRequester. The
 * remote calls pass their results back through the generic OnGetDeviceDataListener and
 * OnDeviceDataSaveBatchedListener, which the base class provides. Local rows are marked
 * SYNC_FLAG_SYNCED whenever they match server data. The run ends with a success or failure local
 * broadcast followed by finish().
 */
package com.hk1949.jkhypat.device.bloodpressure.business.process;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.jkhypat.device.bloodpressure.business.request.BloodPressureRequester;
import com.hk1949.jkhypat.device.bloodpressure.business.response.OnBloodPressureSaveBatchedListener;
import com.hk1949.jkhypat.device.bloodpressure.business.response.OnGetBloodPressureMeasureListener;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.business.process.LocalNetSynchronizer;
import com.hk1949.jkhypat.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.jkhypat.device.business.response.OnGetDeviceDataListener;

import java.util.List;

public class BPLocalNetSynchronizer extends LocalNetSynchronizer<BloodPressure> {
    /**
     * Both actions go through LocalBroadcastManager, so only receivers registered with this app's
     * in-process manager get them.
     */
    public static final String ACTION_SYNC_BP_SUCCESS = "BPLocalNetSynchronizer.ACTION_SYNC_BP_SUCCESS";
    public static final String ACTION_SYNC_BP_FAIL = "BPLocalNetSynchronizer.ACTION_SYNC_BP_FAIL";

    /**
     * 为已同步到网络的数据设置sync标识
     *
     * @param context
     * @param bloodPressureList
     */
    @Override
    protected void setSyncForAlreadySyncData(Context context, List<BloodPressure> bloodPressureList) {
        // Only rows with a server id (bpIdNo) are marked synced and saved. Rows without an id stay
        // unsynced, and an update count of 0 is only logged while the loop goes on.
        for (int i = 0; i < bloodPressureList.size(); i++) {
            if (bloodPressureList.get(i).getBpIdNo() != null) {
                // 该数据的ID在网络存在，说明这条数据已经同步到网络了
                bloodPressureList.get(i).setSync(BloodPressure.SYNC_FLAG_SYNCED);
                int result = BloodPressureDBManager.getInstance().updateBean(bloodPressureList.get(i));
                if (result == 0) {
                    Log.e("LocalNetSynchronizer", "本地数据同步失败：" + bloodPressureList.get(i).getBpIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "本地数据同步成功：" + bloodPressureList.get(i).getBpIdNo());
                }
            }
        }
    }

    /**
     * 插入服务端返回的新插入的数据到本地
     *
     * @param context
     * @param newInsertBloodPressureList
     * @param personIdNo
     */
    @Override
    protected void insertNewDataToLocal(Context context, List<BloodPressure> newInsertBloodPressureList, int personIdNo) {
        // 删除本地已上传的数据
        int deleteNoIdRows = 0;
        for (int i = 0; i < newInsertBloodPressureList.size(); i++) {
            if (BloodPressureDBManager.getInstance().deleteByUuid(newInsertBloodPressureList.get(i).getUuid())) {
                deleteNoIdRows++;
            }
        }
        // The delete runs before batchInsert and matches the uuids the server returned, so only
        // the uploaded rows are dropped before the server's returned rows are stored; rows saved
        // meanwhile and other persons' rows stay to be uploaded.
        Log.e("LocalNetSynchronizer", "删除本地已上传的数据，行数：" + deleteNoIdRows);

        // 插入服务端返回的新插入的数据
        Log.e("LocalNetSynchronizer", "插入服务端返回的新插入的数据，数据量：" + newInsertBloodPressureList.size());
        // 这些新插入的数据已经同步到服务端了，所以设置sync为1
        for (int i = 0; i < newInsertBloodPressureList.size(); i++) {
            // Each row the server returned is flagged synced before batchInsert, so the stored
            // copies carry SYNC_FLAG_SYNCED.
            newInsertBloodPressureList.get(i).setSync(BloodPressure.SYNC_FLAG_SYNCED);
        }
        BloodPressureDBManager.getInstance().batchInsert(newInsertBloodPressureList, personIdNo);
    }

    /**
     * 获取本地数据库当前最后一条用于同步的数据的修改时间
     *
     * @param context
     * @param personIdNo
     * @return
     */
    @Override
    protected long getLastModifiedSyncTime(Context context, int personIdNo) {
        // Returns 0 when the person has no synced row, so the remote query is sent with
        // modifyDatetime 0.
        BloodPressure bloodPressure = BloodPressureDBManager.getInstance().getLastModifiedSyncData(personIdNo);
        long modifyDatetime;
        if (bloodPressure == null) {
            modifyDatetime = 0;
        } else {
            modifyDatetime = bloodPressure.getModifyDatetime();
        }
        return modifyDatetime;
    }

    /**
     * 从网络获取所有未同步到本地的数据
     *
     * @param context
     * @param token
     * @param personIdNo
     * @param modifyDatetime
     * @param listener
     */
    @Override
    protected void getAllNotSyncDataFromRemote(Context context, String token, int personIdNo, long modifyDatetime, OnGetDeviceDataListener listener) {
        // The final local lets the anonymous listener capture the generic listener. Success and
        // failure are forwarded unchanged.
        BloodPressureRequester requester = new BloodPressureRequester();
        final OnGetDeviceDataListener onGetDeviceDataListener = listener;
        requester.queryBloodPressureMeasure(token, String.valueOf(personIdNo), modifyDatetime, new OnGetBloodPressureMeasureListener() {
            @Override
            public void onGetBloodPressureMeasureSuccess(@NonNull List<BloodPressure> bloodPressureMeasureList) {
                onGetDeviceDataListener.onGetDeviceDataSuccess(bloodPressureMeasureList);
            }

            @Override
            public void onGetBloodPressureMeasureFail(Exception e) {
                onGetDeviceDataListener.onGetDeviceDataFail(e);
            }
        });
    }

    /**
     * 把网络的同步到本地
     *
     * @param context
     * @param personIdNo
     * @param remoteDataSet
     */
    @Override
    protected void syncNetToLocal(Context context, int personIdNo, List<BloodPressure> remoteDataSet) {
        //把网络数据同步到本地
        Log.e("LocalNetSynchronizer", "把网络数据同步到本地，数据量：" + remoteDataSet.size() + " ，测量对象：" + personIdNo);
        // Each remote row is matched to a local row by bpIdNo. A missing local row means an
        // insert. An existing local row is overwritten only when the remote row is strictly newer,
        // or when the remote row is not newer but carries DELETE_FLAG_DELETED. For example, remote
        // 2000 against local 1500 updates the row. Remote 1500 against local 2000 updates it only
        // if the remote row is marked deleted, and otherwise the local row is kept. Equal times
        // count as not newer.
        for (int i = 0; i < remoteDataSet.size(); i++) {
            BloodPressure remoteData = remoteDataSet.get(i);
            BloodPressure localData = BloodPressureDBManager.getInstance().queryById(remoteData.getBpIdNo());
            if (localData == null) {
                // 本地没有该条数据，插入
                Log.e("LocalNetSynchronizer", "该条数据本地没有，插入：" + remoteData.getBpIdNo());
                remoteData.setSync(BloodPressure.SYNC_FLAG_SYNCED);
                boolean result = BloodPressureDBManager.getInstance().insert(remoteData, personIdNo);
                if (result) {
                    Log.e("LocalNetSynchronizer", "新增血压到本地成功：" + remoteData.getBpIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "新增血压到本地失败：" + remoteData.getBpIdNo());
                }
            } else {
                if (remoteData.getModifyDatetime() > localData.getModifyDatetime()) {
                    //该条数据本地有，并且服务端最新修改时间大于本地最新修改时间，覆盖该条数据在本地
                    remoteData.setSync(BloodPressure.SYNC_FLAG_SYNCED);
                    int result = BloodPressureDBManager.getInstance().updateBean(remoteData);
                    if (result == 0) {
                        Log.e("LocalNetSynchronizer", "更新血压到本地失败：" + remoteData.getBpIdNo());
                    } else {
                        Log.e("LocalNetSynchronizer", "更新血压到本地成功：" + remoteData.getBpIdNo());
                    }
                } else {
                    //该条数据本地有，并且服务端最新修改时间不大于本地最新修改时间，只处理删除标记
                    if (remoteData.getDeleteFlag() == BloodPressure.DELETE_FLAG_DELETED) {
                        // 删除标记等于1，更新本地
                        remoteData.setSync(BloodPressure.SYNC_FLAG_SYNCED);
                        // The whole remote row replaces the local one, not just its delete flag.
                        int result = BloodPressureDBManager.getInstance().updateBean(remoteData);
                        if (result == 0) {
                            Log.e("LocalNetSynchronizer", "删除本地血压失败：" + remoteData.getBpIdNo());
                        } else {
                            Log.e("LocalNetSynchronizer", "删除本地血压成功：" + remoteData.getBpIdNo());
                        }
                    }
                }
            }
        }
    }

    /**
     * May return null, as the annotation allows.
     */
    @Nullable
    @Override
    protected List<BloodPressure> getAllNotSyncDataFromLocal(Context context, int personIdNo) {
        return BloodPressureDBManager.getInstance()
                .queryAllNotSyncData(personIdNo);
    }

    @Override
    protected void syncLocalToNet(Context context, String token, List<BloodPressure> bloodPressureList,
                                  OnDeviceDataSaveBatchedListener listener) {
        // On success the listener gets the list the server returns as newly inserted, not the list
        // that was sent.
        BloodPressureRequester requester = new BloodPressureRequester();
        final OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener = listener;
        requester.saveBatched(token, bloodPressureList, new OnBloodPressureSaveBatchedListener() {
            @Override
            public void onBloodPressureSaveBatchedSuccess(@NonNull List<BloodPressure> newInsertBloodPressureList) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedSuccess(newInsertBloodPressureList);
            }

            @Override
            public void onBloodPressureSaveBatchedFail(Exception e) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedFail(e);
            }
        });
    }

    @Override
    protected void onSyncSuccess(Context context) {
        // The broadcast is sent before finish(), so receivers get it however finish() tears down
        // this synchronizer.
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION_SYNC_BP_SUCCESS));
        finish();
    }

    @Override
    protected void onSyncFail(Context context) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION_SYNC_BP_FAIL));
        finish();
    }
}
