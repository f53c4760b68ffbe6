/*
 * Restores a measurement record's section and raw ECG data from the server when the local copy
 * lacks them. tryInflate stores a listener and asks the server for the record's details by its ecg
 * id. A returned detail has its ECG file downloaded to the local raw-data path, is marked synced
 * and written to the database, and only then does finished() turn true. Every outcome reaches the
 * listener through a main-looper Handler after a 100 ms delay.
 */
package com.hk1949.jkhypat.device.electrocardio.business.process;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hk1949.jkhypat.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.jkhypat.device.electrocardio.business.response.OnQueryRecordFromRomoteListener;
import com.hk1949.jkhypat.device.electrocardio.data.db.EcgDBStorage;
import com.hk1949.jkhypat.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.utils.DownloadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class EcgLocalInflater {
    private Context context;
    private final EcgMeasureRecord measureRecord;
    private InflateListener inflateListener;
    /**
     * Posting through the main looper makes listener callbacks run on the main thread, whatever
     * thread the request or download reports on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String token;
    private EcgDataRequester ecgDataRequester;
    /**
     * Set to true only in onFinished, after the database update; every failure path leaves it
     * false.
     */
    private AtomicBoolean downloaded = new AtomicBoolean(false);

    public EcgLocalInflater(Context context, String token, EcgMeasureRecord measureRecord) {
        this.measureRecord = measureRecord;
        this.context = context;
        this.token = token;
        this.ecgDataRequester = new EcgDataRequester();
    }

    public void tryInflate(InflateListener inflateListener) {
        this.inflateListener = inflateListener;
        retriveFromNet();
    }

    public static boolean needInflate(EcgMeasureRecord measureRecord) {
        // True when the record has no sections or zero-length raw data; either gap alone is
        // enough.
        return emptyData(measureRecord);
    }

    public boolean finished() {
        return downloaded.get();
    }

    private static boolean emptyData(EcgMeasureRecord measureRecord) {
        return measureRecord.getEcgParts().isEmpty() || measureRecord.getRawData().length == 0;
    }

    private void retriveFromNet() {
        //没有心电片段数据和原始心电数据的，从服务器拉取
        ecgDataRequester.queryRecordDetailFromRemote(token, measureRecord.getEcgId(), new OnQueryRecordFromRomoteListener() {
            @Override
            public void onQueryRecordFromRomoteSuccess(final EcgMeasureRecord recordDetail) {
                // A null detail is reported as a failure, and finished() stays
                // false.
                if (recordDetail != null) {
                    downloadEcgFile(recordDetail);
                } else {
                    onQueryRecordFromRomoteFail(null);
                }
            }

            @Override
            public void onQueryRecordFromRomoteFail(Exception e) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inflateListener != null) {
                            inflateListener.onFail();
                        }
                    }
                },100);
            }
        });
    }

    private void downloadEcgFile(final EcgMeasureRecord recordDetail) {
        // The target is the same path EcgDataProcessor stores on records it builds for this ecg
        // id.
        DownloadUtil.download(recordDetail.getEcgFileUrl(), EcgFileHelper.getEcgRawDataFilePath(recordDetail.getEcgId()), true, new com.hk1949.jkhypat.utils.DownloadUtil.DownloadCallBack() {
            @Override
            public void onUpdateProgress(int progress) {

            }

            @Override
            public void onFinished() {
                recordDetail.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(recordDetail.getEcgId()));
                recordDetail.setSync(1);
                // The database row is updated before downloaded is set and before onSuccess is
                // posted, so anyone who sees success can read the stored record.
                EcgDBStorage.updateMeasureRecord(context, recordDetail);
                downloaded.set(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the delayed task runs, not when it is posted,
                        // so setInflateListener within those 100 ms changes who, if anyone, is
                        // told.
                        if (inflateListener != null) {
                            inflateListener.onSuccess();
                        }
                    }
                },100);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(Exception e) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inflateListener != null) {
                            inflateListener.onFail();
                        }
                    }
                },100);
            }
        });
    }

    public void setInflateListener(InflateListener inflateListener) {
        this.inflateListener = inflateListener;
    }

    public interface InflateListener {
        void onSuccess();
        void onFail();
    }
}
