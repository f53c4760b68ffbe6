/*
 * Runs on the IntentService worker thread for intents with ACTION_ECG_SYNC. It reads every unsent
 * record from EcgDBStorage, uploads each raw-data file through AliUploader, and then saves the
 * record with the file's signed URL through EcgDataRequester. When the server accepts a record, it
 * is marked sync 1 and its local row is rewritten. The uploads are started one after another
 * without waiting for earlier ones, so callbacks may arrive after onHandleIntent returns. A
 * failure at either step only logs, and the record stays at sync 0 for the next run.
 */
package com.hk1949.jkhypat.device.electrocardio.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.jkhypat.alioss.AliUploader;
import com.hk1949.jkhypat.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.jkhypat.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.user.UserManager;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Sends the records measured on the phone and not yet on the server: the raw-data file goes to
 * the file store, then the record with the file's address; a record the server took is marked
 * sync 1 in EcgDBStorage.
 */
public class EcgSynchronizeService extends IntentService {

    public static final String ACTION_ECG_SYNC = "com.hk1949.anycare.device.electrocardio.ui.service.ACTION_ECG_SYNC";
    private static final String BUCKET = "hkfs";

    public EcgSynchronizeService() {
        super("Ecg Synchronize");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !ACTION_ECG_SYNC.equals(intent.getAction())) {
            return;
        }
        String token = UserManager.getInstance().getToken(this);
        // Reads unsent records for every person, not only the one whose token is used.
        List<EcgMeasureRecord> records = EcgDBStorage.queryNotSyncRecords(this);
        Log.i("EcgSync", "records to send: " + records.size());
        for (EcgMeasureRecord record : records) {
            upload(token, record);
        }
    }

    private void upload(final String token, final EcgMeasureRecord record) {
        final AliUploader uploader = new AliUploader(this);
        uploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> objKeys) {
                // Only the first key is used, because each record uploads exactly one file.
                record.setEcgFileUrl(uploader.getPublicSignUrl(BUCKET, objKeys.get(0)));
                new EcgDataRequester().saveMeasureRecord(token, record, new EcgDataRequester.OnSaveRecordListener() {
                    @Override
                    public void onSaveRecordSuccess() {
                        // sync is set before the rewrite, so both the sync column and the JSON
                        // hold 1 and the record leaves queryNotSyncRecords. The record still holds
                        // the bytes read by the query, so the file is rewritten with the same
                        // content.
                        record.setSync(1);
                        EcgDBStorage.updateMeasureRecord(getApplicationContext(), record);
                    }

                    @Override
                    public void onSaveRecordFail(Exception e) {
                        // The record keeps sync 0, so the next ACTION_ECG_SYNC run uploads the
                        // file and tries the save again.
                        Log.e("EcgSync", "record not sent: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onFailed() {
                Log.e("EcgSync", "raw data file not sent: " + record.getEcgId());
            }
        });
        // Uploads the single file under the "ecg/" prefix in BUCKET, using the path EcgDBStorage
        // stored with the record.
        uploader.uploadFiles(Collections.singletonList(record.getRawDataFilePath()), "ecg/", BUCKET);
    }
}
