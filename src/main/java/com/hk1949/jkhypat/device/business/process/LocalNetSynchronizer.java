/*
 * Defines the fixed order of a two-way sync between a local store and a server, and leaves every
 * storage and network step to subclasses. The order is: read the newest modification time held
 * locally, fetch remote records newer than it, write them locally, collect local records not yet
 * synced, upload them, then insert the server's returned records and mark the uploaded ones
 * synced. Each step after the fetch runs inside the listener callbacks, so it happens whenever and
 * on whatever thread the subclass invokes them. A static flag lets only one sync run at a time.
 */
package com.hk1949.jkhypat.device.business.process;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.hk1949.jkhypat.device.business.response.OnDeviceDataSaveBatchedListener;
import com.hk1949.jkhypat.device.business.response.OnGetDeviceDataListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 同步器规则：
 * 1.同步功能启动时将会拉取全部的未同步数据，
 * 2.拉取完成后将远程数据同步到本地，
 * 3.之后查找本地未同步数据，将其上传，
 * 4.服务器保存完成后，将新数据插入本地，并将本地未同步数据的同步flag置为已同步
 *
 * 建议：
 * 1.同步器的特性简单概括为“写后同步”
 * 2.请不要同时启动多个同步器对同一实体数据进行同步
 * */
public abstract class LocalNetSynchronizer<T> {
    protected static final String TAG = "LocalNetSynchronizer";

    /**
     * Static, so it is shared by every subclass and instance. A running sync of one entity type
     * blocks the start of a sync for any other type.
     */
    private static AtomicBoolean inSync = new AtomicBoolean(false);

    /**
     * 对外功能入口，调用即开启
     * */
    public final void localNetSynchronize(
            final Context context, final String token, final int personIdNo) {
        Log.e(TAG, "------------启动同步功能------------");
        // The flag is cleared only by finish(), and this class never calls it. Subclasses must
        // call finish(), for example from onSyncSuccess or onSyncFail, or every later call returns
        // here.
        if (inSync.get()) {
            Log.e(TAG, "正在同步中...");
            return;
        }
        inSync.set(true);
        //拿到数据的最大同步时间来向上拉取最新数据
        Log.e(TAG, "getLastModifiedSyncTime");
        long lastSyncModifyTime = getLastModifiedSyncTime(context, personIdNo);
        final List<T> remotes = new ArrayList<>();
        Log.e(TAG, "getAllNotSyncDataFromRemote");
        // Adding 1 skips records stamped exactly at the stored time. For example, if 1000 is
        // stored locally, the fetch starts at 1001.
        getAllNotSyncDataFromRemote(context, token, personIdNo,
                lastSyncModifyTime + 1, new OnGetDeviceDataListener<T>() {
                    @Override
                    public void onGetDeviceDataSuccess(@NonNull List<T> datas) {
                        Log.e(TAG, "onGetDeviceDataSuccess");
                        remotes.addAll(datas);
                        //同步网络数据
                        syncNetToLocal(context, personIdNo, remotes);
                        //拿到本地未同步数据
                        List<T> localData = getAllNotSyncDataFromLocal(context, personIdNo);
                        // A null result becomes an empty list, so the size log and the upload and
                        // flag steps still run without a null check.
                        final List<T> locals = localData != null ? localData : new ArrayList<T>();
                        Log.e(TAG, "本地未同步数据量：" + locals.size());
                        //同步本地数据到网络上
                        Log.e(TAG, "syncLocalToNet");
                        syncLocalToNet(context, token, locals,
                                new OnDeviceDataSaveBatchedListener<T>() {
                                    @Override
                                    public void onDeviceDataSaveBatchedSuccess(@NonNull List<T> newInsertDatas) {
                                        Log.e(TAG, "onDeviceDataSaveBatchedSuccess");
                                        //将服务器返回的新数据插入本地
                                        Log.e(TAG, "insertNewDataToLocal");
                                        // The server's returned records are inserted first. Only
                                        // after that are the uploaded locals flagged as synced.
                                        insertNewDataToLocal(context, newInsertDatas, personIdNo);
                                        //为同步数据设置同步位
                                        Log.e(TAG, "setSyncForAlreadySyncData");
                                        // The same list that was uploaded is marked, so local
                                        // records created after the upload started keep their
                                        // unsynced flag.
                                        setSyncForAlreadySyncData(context, locals);
                                        Log.e(TAG, "onSyncSuccess");
                                        onSyncSuccess(context);
                                    }

                                    @Override
                                    public void onDeviceDataSaveBatchedFail(Exception exception) {
                                        Log.e(TAG, "onDeviceDataSaveBatchedFail");
                                        //反之同步操作失败也需要回调
                                        Log.e(TAG, "onSyncFail");
                                        // Remote records already written by syncNetToLocal stay in
                                        // local storage after this failure.
                                        onSyncFail(context);
                                        Log.e(TAG, "device data save batched fail : " + exception.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void onGetDeviceDataFail(Exception exception) {
                        Log.e(TAG, "onGetDeviceDataFail");
                        //同步操作失败需要回调
                        Log.e(TAG, "onSyncFail");
                        onSyncFail(context);
                        Log.e(TAG, "device data sychronize fail : " + exception.getMessage());
                    }
                });
    }

    /**
     * 释放同步状态，之后才能再次启动同步
     * */
    protected void finish() {
        Log.e(TAG, "finish sync");
        inSync.set(false);
    }

    /**
     * Should return the largest modification time stored locally. The fetch asks for records from
     * this value plus one.
     */
    protected abstract long getLastModifiedSyncTime(Context context, int personIdNo);

    /**
     * The listener parameter is a raw type. The implementation must call exactly one of its
     * callbacks, or the sync never continues.
     */
    protected abstract void getAllNotSyncDataFromRemote(
            Context context, String token, int personIdNo, long lastSyncModifyTime, OnGetDeviceDataListener listener);

    /**
     * May return null, which the caller treats as an empty list.
     */
    @Nullable
    protected abstract List<T> getAllNotSyncDataFromLocal(
            Context context, int personIdNo);

    /**
     * The implementation must report the outcome through the listener; success carries the records
     * the server saved.
     */
    protected abstract void syncLocalToNet(
            Context context, String token, List<T> locals, OnDeviceDataSaveBatchedListener listener);

    protected abstract void syncNetToLocal(Context context, int personIdNo, List<T> remotes);

    protected abstract void insertNewDataToLocal(
            Context context, List<T> newInsertDatas, int personIdNo);

    /**
     * Receives the exact list of local records that were uploaded.
     */
    protected abstract void setSyncForAlreadySyncData(Context context, List<T> datas);

    protected abstract void onSyncFail(Context context);
    protected abstract void onSyncSuccess(Context context);
}
