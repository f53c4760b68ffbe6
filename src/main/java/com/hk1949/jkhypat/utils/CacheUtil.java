package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.hk1949.baselib.file.FileStorage;
import com.hk1949.jkhypat.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Objects cached as files in the app's files folder, one file per name; a name's prefix (e.g. a
 * request proxy's cache name) groups the files that clearTypeCacheFolder deletes together.
 */
public class CacheUtil {

    private static CacheUtil instance;

    private final Context context;

    private CacheUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CacheUtil(context);
        }
        return instance;
    }

    public static CacheUtil getInstance() {
        return getInstance(BaseApplication.getInstance());
    }

    public Context getContext() {
        return context;
    }

    public boolean saveObject(Serializable object, String name) {
        return FileStorage.save(getFile(name).getPath(), object);
    }

    public Object readObject(String name) {
        return readObject(name, -1);
    }

    /**
     * null when the object is missing or was saved more than expiry milliseconds ago; a negative
     * expiry never expires.
     */
    public Object readObject(String name, long expiry) {
        File file = getFile(name);
        if (!file.isFile()) {
            return null;
        }
        if (expiry >= 0 && System.currentTimeMillis() - file.lastModified() > expiry) {
            return null;
        }
        return FileStorage.readObject(file.getPath());
    }

    /**
     * Deletes the files in folder whose names start with prefix; returns how many went.
     */
    public int clearTypeCacheFolder(File folder, String prefix) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(prefix) && file.delete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Writes the bitmap as a JPEG file fileName in folderPath (made if missing).
     */
    public static void saveBitmap(Bitmap bitmap, String folderPath, String fileName) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Logger.e("CacheUtil", "saveBitmap " + fileName + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private File getFile(String name) {
        return new File(context.getFilesDir(), name);
    }
}
