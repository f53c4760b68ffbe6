/*
 * Stores and reads a text cache in the app's private internal storage, one file per user, through
 * the Context given to the constructor. getFileName builds the name from UserManager's current
 * person id. Callers pass that name to addCacheData to overwrite the file and to readCacheData to
 * get its contents back. I/O errors are only printed: a failed write is not reported to the
 * caller, and a failed read returns an empty string.
 */
package com.hk1949.jkhypat.assessment.data.file;

import android.content.Context;

import com.hk1949.jkhypat.user.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheAssessFactorManager {

    private static CacheAssessFactorManager instance;
    private Context mContext;

    public CacheAssessFactorManager(Context context) {
        mContext = context;
    }

    /**
     * The name follows whichever person is current when it is called; for example, person id 42
     * gives cache_assess_factor_42.txt.
     */
    public String getFileName() {
        String fileName = "cache_assess_factor_" +
                UserManager.getInstance().getPersonId() + ".txt";
        return fileName;
    }

    public void addCacheData(String fileName, String content) {
        try {
            // MODE_PRIVATE replaces any existing contents of the file instead of appending to
            // them.
            FileOutputStream outputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, the same one readCacheData decodes with.
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取缓存数据
     */
    public String readCacheData(String fileName) {
        FileInputStream fileInputStream = null;
        String data = "";
        try {
            //打开输入流
            fileInputStream = mContext.openFileInput(fileName);
            // The buffer is sized from available(); if that is zero, read returns 0 at once, the
            // loop ends and the result is an empty string.
            byte[] buffer = new byte[fileInputStream.available()];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int len = 0;
            //读取文件内容
            while ((len = fileInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            data = new String(byteArrayOutputStream.toByteArray());
            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null)
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Reached only after an exception, and then returns the initial empty string.
        return data;
    }
}
