package com.hk1949.jkhypat.alioss;

import android.content.Context;

import com.hk1949.jkhypat.global.data.net.ServiceHost;
import com.hk1949.jkhypat.utils.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the Aliyun OSS uploader: Aliyun's object storage can't be had here, so the files
 * go to the backend stand-in's object store (POST {host}/HealthManagerAPI/oss/upload?bucket=&key=,
 * the file's bytes as the body) and are read back at getPublicSignUrl(bucket, key)
 * ({host}/HealthManagerAPI/oss/{bucket}/{key}). Uploads run on a worker thread; the listener is
 * called there with the object keys in the order of the local paths.
 */
public class AliUploader {

    public interface OnUploadListener {
        void onSuccess(Vector<String> objKeys);

        void onFailed();
    }

    private static final String DEFAULT_BUCKET = "hkfs";

    private OnUploadListener onUploadListener;

    public AliUploader(Context context) {
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    private static String ossAddress() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/oss/";
    }

    /** The address the object key of bucket is read from. */
    public String getPublicSignUrl(String bucket, String objKey) {
        return ossAddress() + bucket + "/" + objKey;
    }

    public void uploadFiles(List<String> localPaths, String folder) {
        uploadFiles(localPaths, folder, DEFAULT_BUCKET);
    }

    /** Uploads each file as folder + a new unique name (keeping its extension) in bucket. */
    public void uploadFiles(final List<String> localPaths, final String folder, final String bucket) {
        new Thread() {
            @Override
            public void run() {
                Vector<String> objKeys = new Vector<>();
                try {
                    for (int i = 0; i < localPaths.size(); i++) {
                        String path = localPaths.get(i);
                        int dot = path.lastIndexOf('.');
                        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
                        String objKey = folder + System.currentTimeMillis() + "_" + i + extension;
                        objKeys.add(upload(new File(path), bucket, objKey));
                    }
                } catch (Exception e) {
                    Logger.e("AliUploader", "upload failed: " + e);
                    if (onUploadListener != null) {
                        onUploadListener.onFailed();
                    }
                    return;
                }
                if (onUploadListener != null) {
                    onUploadListener.onSuccess(objKeys);
                }
            }
        }.start();
    }

    /** Sends one file and returns the key the store saved it under. */
    private String upload(File file, String bucket, String objKey) throws IOException, org.json.JSONException {
        String address = ossAddress() + "upload?bucket=" + URLEncoder.encode(bucket, "UTF-8")
                + "&key=" + URLEncoder.encode(objKey, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(address).openConnection();
        try {
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode((int) file.length());
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream response = connection.getInputStream();
            try {
                copy(response, body);
            } finally {
                response.close();
            }
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            if (!"success".equals(reply.optString("result"))) {
                throw new IOException(reply.optString("message"));
            }
            return reply.getString("data");
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
