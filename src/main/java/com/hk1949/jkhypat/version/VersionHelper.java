/*
 * Asks the server whether a newer app version exists and hands the parsed VersionUpdate to the
 * update listener. It downloads a chosen update through the system DownloadManager into the app's
 * external Downloads folder. One self-rescheduling runnable on the main looper polls the download
 * every 500 ms and reports the done fraction to the progress listener. On success it reports 1 and
 * opens the package installer on the file. stopDownload cancels that polling and removes the
 * download; mProgressTask is the state shared between the poller and stopDownload.
 */
package com.hk1949.jkhypat.version;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.jkhypat.event.VersionUpdate;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.AppVersionUtil;
import com.hk1949.request.JsonRequestProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Version check against the server and download of the new APK through the system
 * DownloadManager, whose progress is reported until the download ends; a finished APK is handed
 * to the installer.
 */
public class VersionHelper {

    /**
     * Delay in milliseconds between two progress queries.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private OnVersionUpdateListener mOnVersionUpdateListener;
    private OnProgressListener mOnProgressListener;
    /**
     * Bound to the main looper, so polling and both listener callbacks run on the UI thread
     * whatever thread started the download.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending polling runnable, or null once polling has ended; a later download replaces it,
     * so it holds only the latest one.
     */
    private Runnable mProgressTask;

    public interface OnVersionUpdateListener {
        /**
         * event is null when the running version is the newest.
         */
        void onVersionUpdate(VersionUpdate event);
    }

    public interface OnProgressListener {
        /**
         * progress from 0 to 1.
         */
        void onProgressUpdate(float progress);
    }

    public void setOnVersionUpdateListener(OnVersionUpdateListener listener) {
        mOnVersionUpdateListener = listener;
    }

    public void setProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    /**
     * Asks the server for a version newer than the running one and reports it to the listener.
     */
    public void checkNewVersion(final Context context) {
        JsonRequestProxy request = new JsonRequestProxy(URL.getHost() + "/HealthManagerAPI/appVersion/queryNewVersion");
        request.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String erroMessage) {
                // On a request error only the toast appears; the update listener is not called.
                ToastFactory.showToast(context, erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                GenericBusinessResponse<VersionUpdate> result = DataParserFactory.getDataParser().parseObject(response,
                        new GenericTypeWrapper<GenericBusinessResponse<VersionUpdate>>() {
                        }.getType());
                // A response that cannot be parsed, or whose success flag is false, ends in a
                // toast, and the listener is not called.
                if (result == null || !result.success()) {
                    ToastFactory.showToast(context, result == null ? null : result.getMessage(), "检查更新失败");
                } else if (mOnVersionUpdateListener != null) {
                    // getData() may be null, which the listener treats as the running version
                    // being the newest.
                    mOnVersionUpdateListener.onVersionUpdate(result.getData());
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        // The request names the platform and sends the running version name for the server to
        // compare against.
        params.put("deviceType", "android");
        params.put("versionName", AppVersionUtil.getAppVersionName(context));
        request.post(params);
    }

    public boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Starts the download; returns its id, or -1 when the system download service is disabled.
     *
     * @throws IOException when the external storage the APK goes to is not available
     */
    public long downloadNewVersion(Context context, VersionUpdate update) throws IOException {
        // The APK goes to external storage, so an unmounted medium stops the download before
        // anything is enqueued.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("external storage not mounted");
        }
        try {
            // Any of the three disabled states returns -1 without enqueueing; the default and
            // enabled states carry on. A missing provider package throws IllegalArgumentException
            // and is also treated as usable.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return -1;
            }
        } catch (IllegalArgumentException e) {
            // no separate download provider package on this system
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update.url));
        request.setTitle(update.newVersionCode);
        request.setMimeType("application/vnd.android.package-archive");
        // The file name comes from the version code; for example, code 2.1.0 gives
        // update_2.1.0.apk in the app's external Downloads folder.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                "update_" + update.newVersionCode + ".apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        // The application context lets the polling runnable outlive the calling Activity without
        // holding it.
        watchProgress(context.getApplicationContext(), manager, id);
        return id;
    }

    public void stopDownload(Context context, long downloadId) {
        // The pending poll is cancelled first, then remove() deletes the download and its file
        // from DownloadManager.
        if (mProgressTask != null) {
            mHandler.removeCallbacks(mProgressTask);
            mProgressTask = null;
        }
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
    }

    private void watchProgress(final Context context, final DownloadManager manager, final long id) {
        mProgressTask = new Runnable() {
            @Override
            public void run() {
                Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                // With no row for the id, for example after the download was removed, polling ends
                // and nothing more is reported.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    mProgressTask = null;
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                cursor.close();
                // On success the task is cleared before reporting 1 and starting the installer, so
                // stopDownload afterwards only removes the download record.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    mProgressTask = null;
                    report(1f);
                    install(context, manager.getUriForDownloadedFile(id));
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // On failure polling stops without a final progress report.
                    mProgressTask = null;
                } else {
                    // The total is unknown (not above zero) at first, so nothing is reported until
                    // it is known; for example, 2,500,000 of 10,000,000 bytes reports 0.25.
                    if (total > 0) {
                        report((float) done / total);
                    }
                    // Pending, running and paused downloads keep the runnable rescheduling itself.
                    mHandler.postDelayed(this, PROGRESS_INTERVAL);
                }
            }
        };
        // The first check runs on the next main-loop pass rather than after a delay.
        mHandler.post(mProgressTask);
    }

    private void report(float progress) {
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgressUpdate(progress);
        }
    }

    private void install(Context context, Uri apk) {
        // getUriForDownloadedFile can return null; then the download just ends without an
        // installer.
        if (apk == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context is the application context, not an Activity; the
        // read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
