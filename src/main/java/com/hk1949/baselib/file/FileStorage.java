/*
 * Stores and loads Java-serialized objects in files and turns objects into serialized bytes. Every
 * I/O failure is logged and answered with false or null instead of an exception. save writes
 * through an ObjectOutputStream after making any missing parent folders. readObject and readBytes
 * return null for a path that is not a regular file, and the private close helper shuts each
 * stream and swallows its close error.
 */
package com.hk1949.baselib.file;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java-serialized objects in files. A path's missing folders are made on save; a file that is
 * missing or unreadable reads as null.
 */
public class FileStorage {

    private static final String TAG = "FileStorage";

    /**
     * Writes data (null included, which then reads back as null) over the file at path.
     */
    public static boolean save(String path, Serializable data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // When the folder is absent and cannot be made, the method fails before any file is
        // opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.w(TAG, "can not create " + parent);
            return false;
        }
        ObjectOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "save " + path + ": " + e);
            return false;
        } finally {
            // Closing the ObjectOutputStream also flushes its buffered object data into the file.
            close(out);
        }
    }

    public static Object readObject(String path) {
        File file = new File(path);
        // A missing path or a directory both fail this check.
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "read " + path + ": " + e);
            return null;
        } finally {
            // The FileInputStream is closed on its own as well, because in stays null if the
            // ObjectInputStream constructor fails while reading the stream header.
            close(in);
            close(fileIn);
        }
    }

    /**
     * The file's content as it is; null when it can't be read.
     */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies the file in 8 KB chunks until read returns -1 at the end.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "read " + path + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The serialized form of data; null when data is null or not serializable.
     */
    public static byte[] objectToBytes(Object data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            // Closing flushes the buffered block data; without it, toByteArray could miss the tail
            // of the object.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "objectToBytes: " + e);
            return null;
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
