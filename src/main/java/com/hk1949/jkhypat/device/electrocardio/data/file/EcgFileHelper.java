/*
 * Maps a record id to a file in the app's private files folder and reads or writes that file
 * whole. write creates the folder if needed and overwrites the file. read never throws and treats
 * a missing or unreadable file as empty, which EcgDBStorage relies on when it reloads records.
 */
package com.hk1949.jkhypat.device.electrocardio.data.file;

import com.hk1949.jkhypat.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The raw-data file of a record, one per record id, in the app's files folder (ecg/).
 */
public class EcgFileHelper {

    public static String getEcgRawDataFilePath(String ecgId) {
        // For example, ecgId "abc" gives <filesDir>/ecg/abc.ecg.
        File dir = new File(BaseApplication.getInstance().getFilesDir(), "ecg");
        return new File(dir, ecgId + ".ecg").getAbsolutePath();
    }

    public static void write(String path, byte[] data) throws IOException {
        File file = new File(path);
        // mkdirs lets the first write create the ecg folder; FileOutputStream then replaces any
        // earlier contents rather than appending.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * The file's bytes, or an empty array when there is no such file.
     */
    public static byte[] read(String path) {
        // A null path also gives an empty array, which covers stored records that never had a
        // path.
        if (path == null || !new File(path).isFile()) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Reads 8 KB at a time until read returns -1 at the end of the file.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // An I/O error partway through returns an empty array, not the bytes read so far.
            return new byte[0];
        }
        return bytes.toByteArray();
    }
}
