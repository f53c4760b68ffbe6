/*
 * Blood sugar steps for the generic LocalNetSynchronizer, which sets the order in which these
 * hooks run for one member. Server reads go through BloodSugarRequester from the last modified
 * time of the synced local data. The records that come back are merged into BSDBManager by server
 * id, and the newer modify time wins. Unsynced local rows are uploaded, and the records the server
 * returns replace them, matched by uuid. The outcome is announced as a local broadcast before
 * finish is called.
 */
package com.hk1949.jkhypat.device.bloodsugar.business.process;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.jkhypat.device.bloodsugar.business.request.BloodSugarRequester;
import com.hk1949.jkhypat.device.bloodsugar.business.response.OnBloodSugarSaveBatchedListener;
import com.hk1949.jkhypat.device.bloodsugar.business.response.OnGetBloodSugarMeasureListener;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.business.process.LocalNetSynchronizer;
import com.hk1949.jkhypat.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.jkhypat.device.business.response.OnGetDeviceDataListener;

import java.util.List;

public class BSLocalNetSynchronizer extends LocalNetSynchronizer<BloodSugar> {
    /**
     * Receivers register for these actions through LocalBroadcastManager, so only this app's
     * process gets them.
     */
    public static final String ACTION_SYNC_BS_SUCCESS = "BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS";
    public static final String ACTION_SYNC_BS_FAIL = "BSLocalNetSynchronizer.ACTION_SYNC_BS_FAIL";

    /**
     * 本地数据中已有idNo的，标记为已同步
     */
    @Override
    protected void setSyncForAlreadySyncData(Context context, List<BloodSugar> notSyncLocals) {
        // Rows that already carry a server id only lack the synced flag; rows without an id are
        // left for upload. When an update touches 0 rows, the flag is set only on the object in
        // the list and the stored row stays unsynced.
        for (int i = 0; i < notSyncLocals.size(); i++) {
            if (notSyncLocals.get(i).getBsIdNo() != null) {
                notSyncLocals.get(i).setSync(BloodSugar.SYNC_FLAG_SYNCED);
                if (BSDBManager.getInstance().updateBean(notSyncLocals.get(i)) == 0) {
                    Log.e("LocalNetSynchronizer", "本地数据同步失败：" + notSyncLocals.get(i).getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "本地数据同步成功：" + notSyncLocals.get(i).getBsIdNo());
                }
            }
        }
    }

    @Override
    protected void insertNewDataToLocal(Context context, List<BloodSugar> newInsertDatas, int memberIdNo) {
        // The uploaded local rows (found by the uuid the server returns with each record) are
        // deleted, and the server's returned records are inserted in their place, each marked
        // synced. This keeps an uploaded record from staying twice, once with an id and once
        // without, while rows saved during the upload or of other members stay to be uploaded.
        int effectiveCount = 0;
        // The count of deleted rows is used only for logging.
        for (int i = 0; i < newInsertDatas.size(); i++) {
            if (BSDBManager.getInstance().deleteByUuid(newInsertDatas.get(i).getUuid())) {
                effectiveCount++;
            }
        }
        Log.e("LocalNetSynchronizer", "删除本地已上传的数据，行数：" + effectiveCount);
        Log.e("LocalNetSynchronizer", "插入服务端返回的新插入的数据，数据量：" + newInsertDatas.size());
        // Flagging before the insert keeps the server's copies from being picked up as unsynced
        // and uploaded again.
        for (int i = 0; i < newInsertDatas.size(); i++) {
            newInsertDatas.get(i).setSync(BloodSugar.SYNC_FLAG_SYNCED);
        }
        BSDBManager.getInstance().batchInsert(newInsertDatas, memberIdNo);
    }

    @Override
    protected long getLastModifiedSyncTime(Context context, int memberIdNo) {
        BloodSugar bloodSugarBean = BSDBManager.getInstance().getLastModifiedSyncData(memberIdNo);
        // A member with no synced data yet gets 0 as the time for the first remote query.
        if (bloodSugarBean == null) {
            return 0;
        }
        return bloodSugarBean.getModifyDatetime();
    }

    @Override
    protected void getAllNotSyncDataFromRemote(Context context, String token, int memberIdNo, long lastSyncTime, final OnGetDeviceDataListener onGetDeviceDataListener) {
        BloodSugarRequester bloodSugarRequester = new BloodSugarRequester();
        // The requester callbacks are translated one to one into the generic listener's success
        // and failure calls.
        bloodSugarRequester.queryBloodSugarMeasure(token, String.valueOf(memberIdNo), lastSyncTime, new OnGetBloodSugarMeasureListener() {
            @Override
            public void onGetBloodSugarMeasureSuccess(@NonNull List<BloodSugar> bloodPressures) {
                onGetDeviceDataListener.onGetDeviceDataSuccess(bloodPressures);
            }

            @Override
            public void onGetBloodSugarMeasureFail(Exception e) {
                onGetDeviceDataListener.onGetDeviceDataFail(e);
            }
        });
    }

    @Override
    protected void syncNetToLocal(Context context, int memberIdNo, List<BloodSugar> netDatas) {
        Log.e("LocalNetSynchronizer", "把网络数据同步到本地，数据量：" + netDatas.size() + " ，测量对象：" + memberIdNo);
        for (int i = 0; i < netDatas.size(); i++) {
            BloodSugar netBloodSugarBean = netDatas.get(i);
            // The match uses the server id bsIdNo, not the uuid, because the records come from the
            // server.
            BloodSugar localBloodSugarBean = BSDBManager.getInstance().queryById(netBloodSugarBean.getBsIdNo());
            // 本地没有
            if (localBloodSugarBean == null) {
                Log.e("LocalNetSynchronizer", "该条数据本地没有，插入：" + netBloodSugarBean.getBsIdNo());
                netBloodSugarBean.setSync(BloodSugar.SYNC_FLAG_SYNCED);
                if (BSDBManager.getInstance().insert(netBloodSugarBean, memberIdNo)) {
                    Log.e("LocalNetSynchronizer", "新增血糖到本地成功：" + netBloodSugarBean.getBsIdNo());
                } else {
                    Log.e("LocalNetSynchronizer", "新增血糖到本地失败：" + netBloodSugarBean.getBsIdNo());
                }
            } else {
                // 本地有，网络的最后修改时间新
                if (netBloodSugarBean.getModifyDatetime() > localBloodSugarBean.getModifyDatetime()) {
                    // 用网络数据更新本地
                    netBloodSugarBean.setSync(BloodSugar.SYNC_FLAG_SYNCED);
                    if (BSDBManager.getInstance().updateBean(netBloodSugarBean) == 0) {
                        Log.e("LocalNetSynchronizer", "更新血糖到本地失败：" + netBloodSugarBean.getBsIdNo());
                    } else {
                        Log.e("LocalNetSynchronizer", "更新血糖到本地成功：" + netBloodSugarBean.getBsIdNo());
                    }
                } else {
                    // 本地有，网络标记为删除
                    if (netBloodSugarBean.getDeleteFlag() == BloodSugar.DELETE_FLAG_DELETED) {
                        // 用网络数据更新本地
                        netBloodSugarBean.setSync(BloodSugar.SYNC_FLAG_SYNCED);
                        if (BSDBManager.getInstance().updateBean(netBloodSugarBean) == 0) {
                            Log.e("LocalNetSynchronizer", "删除本地血糖失败：" + netBloodSugarBean.getBsIdNo());
                        } else {
                            Log.e("LocalNetSynchronizer", "删除本地血糖成功：" + netBloodSugarBean.getBsIdNo());
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    protected List<BloodSugar> getAllNotSyncDataFromLocal(Context context, int memberIdNo) {
        // The result may be null, as the annotation allows.
        return BSDBManager.getInstance().queryAllNotSyncData(memberIdNo);
    }

    @Override
    protected void syncLocalToNet(Context context, String token, List<BloodSugar> localData, final OnDeviceDataSaveBatchedListener onDeviceDataSaveBatchedListener) {
        BloodSugarRequester bloodSugarRequester = new BloodSugarRequester();
        // The success callback carries the records the server newly inserted, which is the list
        // that insertNewDataToLocal takes apart by uuid.
        bloodSugarRequester.saveBatched(token, localData, new OnBloodSugarSaveBatchedListener() {
            @Override
            public void onBloodSugarSaveBatchedSuccess(@NonNull List<BloodSugar> newInsertBloodSugars) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedSuccess(newInsertBloodSugars);
            }

            @Override
            public void onBloodSugarSaveBatchedFail(Exception e) {
                onDeviceDataSaveBatchedListener.onDeviceDataSaveBatchedFail(e);
            }
        });
    }

    @Override
    protected void onSyncSuccess(Context context) {
        // The broadcast goes out before finish, so receivers are notified whatever finish does
        // afterwards.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SYNC_BS_SUCCESS));
        finish();
    }

    @Override
    protected void onSyncFail(Context context) {
        // Failure uses its own action so receivers can tell the two outcomes apart.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SYNC_BS_FAIL));
        finish();
    }
}
