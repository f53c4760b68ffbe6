/*
 * Fetches a URL over HttpURLConnection on a new thread for each call and streams it to disk,
 * reporting start, percentage, finish or error through one callback. The body goes to destPath
 * plus ".tmp", which is renamed onto destPath only after its stream is closed. Any exception
 * deletes the temporary file and ends in onError.
 */
package com.hk1949.jkhypat.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载 on a worker thread; the callbacks run on that thread. The file is written under a
 * temporary name and renamed when complete, so destPath holds only whole downloads.
 */
public class DownloadUtil {

    public interface DownloadCallBack {
        void onStart();

        void onUpdateProgress(int progress);

        void onFinished();

        void onError(Exception e);
    }

    /**
     * @param replace whether a file already at destPath is downloaded again; when false such a
     *                file counts as finished at once.
     */
    public static void download(final String url, final String destPath, final boolean replace,
                                final DownloadCallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                File dest = new File(destPath);
                // With replace false and a file already present, no request is made and onStart is
                // skipped, so the caller gets only onFinished.
                if (!replace && dest.exists()) {
                    callBack.onFinished();
                    return;
                }
                callBack.onStart();
                File temp = new File(destPath + ".tmp");
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (dest.getParentFile() != null) {
                        dest.getParentFile().mkdirs();
                    }
                    connection = (HttpURLConnection) new java.net.URL(url).openConnection();
                    // Waits up to 10 s to connect and 30 s between reads; either timeout throws
                    // and reaches onError.
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    // Any final status other than 200 becomes an IOException, so it takes the
                    // error path.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
                    }
                    // getContentLength gives -1 when the server sends no length, and then no
                    // progress is reported.
                    long total = connection.getContentLength();
                    in = connection.getInputStream();
                    out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // Computed in long, so large files don't overflow; for example, 3,000
                            // of 12,000 bytes gives 25. Reporting only on a change caps the calls
                            // at 101 (0 through 100).
                            int progress = (int) (done * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                callBack.onUpdateProgress(progress);
                            }
                        }
                    }
                    // Closing before the rename puts every byte on disk. Setting out to null keeps
                    // the finally block from closing it a second time.
                    out.close();
                    out = null;
                    // The old file is removed first, so renameTo doesn't meet an existing target.
                    if (dest.exists()) {
                        dest.delete();
                    }
                    if (!temp.renameTo(dest)) {
                        throw new IOException("cannot write " + destPath);
                    }
                    callBack.onFinished();
                } catch (Exception e) {
                    Logger.e("DownloadUtil", url + ": " + e);
                    temp.delete();
                    callBack.onError(e);
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException ignored) {
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
}
