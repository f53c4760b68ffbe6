/*
 * Copies one file's bytes to another path in 8 KB chunks, making the target's folders first.
 * Errors are logged rather than thrown, and both streams are closed whatever happens.
 */
package com.hk1949.jkhypat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies the file at srcPath to destPath (its folders made as needed); a failure is logged. */
    public static void copy(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // The caller isn't told of a failure, and a destination already opened may be left
            // partly written.
            Logger.e("FileUtil", "copy " + srcPath + " -> " + destPath + ": " + e);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Closes quietly: null is skipped and a failure to close is ignored, so one stream's error
     * can't stop the other from closing.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
