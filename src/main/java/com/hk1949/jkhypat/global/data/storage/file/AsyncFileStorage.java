/*
 * Runs file reads and writes through FileStorage on AsyncTask worker threads and reports the
 * outcome to an OnFileStorageListener. Each public method builds a new task with a data type and
 * the listener, then starts it. doInBackground does the blocking FileStorage call. onPostExecute
 * then calls exactly one of onFileSuccess or onFileFail. Reads always deliver bytes, even when an
 * object was read, and writes deliver null on both success and failure.
 */
package com.hk1949.jkhypat.global.data.storage.file;

import android.os.AsyncTask;

import com.hk1949.baselib.file.FileStorage;

import java.io.Serializable;

/**
 * 文件存储类
 * */
public class AsyncFileStorage {

    /**
     * 异步调用存储对象
     * @param path 文件路径
     * @param data 文件对象
     * @param listener 存储监听
     * */
    public void saveObject(String path, Serializable data, OnFileStorageListener listener) {
        // Always uses TYPE_OBJECT, so data is written as a Serializable rather than converted to
        // bytes first.
        SaveFileTask task = new SaveFileTask(SaveFileTask.TYPE_OBJECT, listener);
        task.execute(path, data);
    }

    /**
     * 异步调用读取对象
     * @param path 文件路径
     * @param listener 读取监听
     * */
    public void readObject(String path, OnFileStorageListener listener) {
        // The object read from disk is converted back to a byte array before it reaches the
        // listener, so the caller must deserialize it.
        ReadFileTask task = new ReadFileTask(ReadFileTask.TYPE_OBJECT, listener);
        task.execute(path);
    }

    /**
     * 异步调用读取字节数组
     * @param path 文件路径
     * @param listener 读取监听
     * */
    public void readBytes(String path, OnFileStorageListener listener) {
        // A new task is built for each call because an AsyncTask instance can only be executed
        // once.
        ReadFileTask task = new ReadFileTask(ReadFileTask.TYPE_BYTES, listener);
        task.execute(path);
    }

    /**
     * 读取任务，失败时回调FileException
     */
    private static class ReadFileTask extends AsyncTask<String, Void, byte[]> {

        /**
         * Selects the branch in doInBackground; a value matching neither constant leaves the
         * result null, which is reported as a failure.
         */
        public static final int TYPE_OBJECT = 2;
        public static final int TYPE_BYTES = 1;

        private int dataType;

        private OnFileStorageListener onFileStorageListener;

        public ReadFileTask(int type, OnFileStorageListener onFileStorageListener) {
            super();

            this.dataType = type;
            this.onFileStorageListener = onFileStorageListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            String path = params[0];

            byte[] bytes = null;

            if (dataType == TYPE_BYTES) {
                bytes = FileStorage.readBytes(path);
            } else if (dataType == TYPE_OBJECT) {
                // Reads the stored object and serializes it again, so TYPE_OBJECT and TYPE_BYTES
                // both return a byte array.
                bytes = FileStorage.objectToBytes(FileStorage.readObject(path));
            }

            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] data) {
            // A null result covers every read failure and is reported as a FileException; a
            // non-null array is passed on unchanged.
            if (data == null) {
                onFileStorageListener.onFileFail(new FileException());
            } else {
                onFileStorageListener.onFileSuccess(data);
            }
        }
    }

    /**
     * 保存任务，失败时回调null异常
     * <p>
     * 虽然保存的只能是对象，但保存时可以是对象，也可以是对象字节数组
     */
    private static class SaveFileTask extends AsyncTask<Object, Void, Boolean> {

        public static final int TYPE_OBJECT = 2;
        public static final int TYPE_BYTES = 1;

        private int dataType;

        private OnFileStorageListener onFileStorageListener;

        public SaveFileTask(int type, OnFileStorageListener onFileStorageListener) {
            super();

            dataType = type;
            this.onFileStorageListener = onFileStorageListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The path arrives as an Object because the task takes mixed Object parameters; index
            // 0 is the path and index 1 is the data, matching the order used in saveObject.
            String filePath = params[0].toString();
            Object fileData = params[1];

            boolean isSuccess = false;

            // TYPE_BYTES converts the object to bytes before saving; TYPE_OBJECT saves it
            // directly.
            if (dataType == TYPE_BYTES) {
                isSuccess = FileStorage.save(filePath, FileStorage.objectToBytes(fileData));
            } else if (dataType == TYPE_OBJECT) {
                // Data that is not Serializable is never written and leaves isSuccess false, which
                // becomes a failure callback.
                if (fileData instanceof Serializable) {
                    isSuccess = FileStorage.save(filePath, (Serializable) fileData);
                }
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // On a save, success passes null data and failure passes a null exception, so
            // listeners must not rely on either argument.
            if (isSuccess) {
                onFileStorageListener.onFileSuccess(null);
            } else {
                onFileStorageListener.onFileFail(null);
            }
        }
    }
}
