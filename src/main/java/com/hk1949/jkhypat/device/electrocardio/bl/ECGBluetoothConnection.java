/*
 * Opens an RFCOMM serial socket to a Bluetooth ECG device on a dedicated HandlerThread, then
 * starts a reader thread that splits the incoming stream into fixed 262-byte frames. While
 * recording is on, each frame's 256-byte payload is posted to the callback, checked for a
 * lead-drop code and appended to a cache. Every 40000 cached bytes a slice goes to a background
 * analysis thread, whose native result returns through captureThreadHandler and is reposted to
 * mHandler. All callbacks run on mHandler, the looper of the thread that built the object. bThread
 * and readThreadControl are static, so every instance shares them. close() stops the reader,
 * closes the socket and quits the loopers.
 */
package com.hk1949.jkhypat.device.electrocardio.bl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.anycare.device.electrocardio.jni.EcgJniNew;
import com.hk1949.jkhypat.device.electrocardio.data.EcgDataBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ECGBluetoothConnection {
    /**
     * The standard Serial Port Profile UUID, so the socket behaves as a plain serial byte stream.
     */
    private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Hex text of the same six bytes that ReadThread compares directly as the start/stop marker.
     */
    private static final String BEGIN_OR_END_TAG = "f08182ef18ed";

    public static final int CONNECITON_STATE_CONNECTING = 0;  // 连接中
    public static final int CONNECITON_STATE_CONNECTED = 1;   // 连接成功
    public static final int CONNECITON_STATE_DESTROYED = 2;   // 释放资源

    BluetoothSocket _socket = null;
    ECGBlueToothCallBack mECGBlueToothCallBack;

    private InputStream is;
    OutputStream os;

    long startTime;
    long totalTime;

    private Context mContext;
    public static boolean bThread = false;
    public static boolean readThreadControl = true;

    private Handler mHandler;
    private HandlerThread ecgBlConnectThread;
    private Handler captureThreadHandler;

    /**
     * Running store of received payloads; extandCachedBytes cuts 40000-byte analysis slices from
     * it and getCachedData returns it.
     */
    EcgDataBuffer cachedBytes = new EcgDataBuffer(245760);
    boolean validateLocalData = false;
    private AnalyseThread analyseThread;
    EcgJniNew ecgJniNew = new EcgJniNew();

    /**
     * Atomic because startRecord and stopRecord are called from other threads while ReadThread
     * checks it once per complete frame.
     */
    private AtomicBoolean record = new AtomicBoolean(false);

    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private Toast leadDropToast;
    private LeadDropRunnable leadDropRunnable = new LeadDropRunnable();
    /**
     * Only used by LeadDropRunnable: with the default of 3, lead-drop code 0xF3 shows no message.
     */
    private int measureMode = 3;

    public ECGBluetoothConnection(Context mContext) {
        this.mContext = mContext;
        // Created with the constructing thread's looper, so that thread needs a Looper and
        // receives every callback.
        mHandler = new Handler();
    }

    public void startRecord() {
        record.set(true);
    }

    public void stopRecord() {
        record.set(false);
        if (analyseThread != null) {
            analyseThread.stopAnalyse();
            analyseThread = null;
        }
    }

    /**
     * Returns at once; the connection itself and any onConnectionSuccess or onConnectionFailed
     * happen later on the new thread, so the logged time covers only starting that thread.
     */
    public void connect(final BluetoothDevice device) {
        long start = System.currentTimeMillis();
        ecgBlConnectThread = new HandlerThread("ecg bl connect thread") {
            @Override
            protected void onLooperPrepared() {
                internalConnect(device);
                // ReadThread's constructor creates captureThreadHandler on this thread's looper.
                // If that happened, the looper is kept running to deliver analysis results;
                // otherwise, as after a failed connect, the thread ends.
                if (captureThreadHandler == null || captureThreadHandler.getLooper() != getLooper()) {
                    quitSafely();
                }
            }
        };
        ecgBlConnectThread.start();
        Log.e("O_O", "ecg connect time : " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Each of the three failure points posts onConnectionFailed to mHandler and returns, so a
     * caller gets exactly one outcome callback per attempt. connect() blocks, which is why it runs
     * off the calling thread.
     */
    private void internalConnect(final BluetoothDevice device) {
        if (device == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mECGBlueToothCallBack != null) {
                        mECGBlueToothCallBack.onConnectionFailed();
                    }
                }
            });
        } else {
            try {
                _socket = device.createRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
            } catch (IOException e) {
                e.printStackTrace();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mECGBlueToothCallBack != null) {
                            mECGBlueToothCallBack.onConnectionFailed();
                        }
                    }
                });

                return;
            }

            try {
                _socket.connect();
            } catch (IOException e) {
                try {
                    // The failed socket is closed and cleared so that close() later finds nothing
                    // to release.
                    _socket.close();
                    _socket = null;
                } catch (IOException ee) {
                    ee.printStackTrace();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mECGBlueToothCallBack != null) {
                            mECGBlueToothCallBack.onConnectionFailed();
                        }
                    }
                });

                return;
            }

            try {
                is = _socket.getInputStream();
                os = _socket.getOutputStream();

                readThreadControl = true;
            } catch (IOException e) {
                e.printStackTrace();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mECGBlueToothCallBack != null) {
                            mECGBlueToothCallBack.onConnectionFailed();
                        }
                    }
                });

                return;
            }

            // Because bThread is static, a reader still running from an earlier connection that
            // was never closed stops a second one from starting.
            if (!bThread) {
                readThreadControl = true;
                ReadThread rt = new ReadThread();
                rt.start();
                bThread = true;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mECGBlueToothCallBack != null) {
                        mECGBlueToothCallBack.onConnectionSuccess();
                    }
                }
            });
        }
    }

    /**
     * Runs on the caller's thread. A write failure closes the whole connection and reports
     * onSocketBroken rather than onConnectionFailed.
     */
    public void sendMessage(byte[] bytes) {
        if (os != null) {
            try {
                os.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                close();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mECGBlueToothCallBack != null) {
                            mECGBlueToothCallBack.onSocketBroken();
                        }
                    }
                });
            }
        }
    }

    /**
     * Keep-alive that writes 0x00 0xFF every two seconds until bThread is cleared or the socket
     * drops; an interrupt only skips that round.
     */
    Thread monitorThread = new Thread() {

        @Override
        public void run() {
            while (bThread && _socket != null && _socket.isConnected()) {
                try {
                    Thread.sleep(2000);
                    sendMessage(new byte[]{(byte) 0, (byte) 0xFF});
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Parses frames with index2 as the write position in frameData, which persists across reads so
     * that a frame may span several chunks.
     */
    class ReadThread extends Thread {

        /**
         * 262 bytes: a header whose first three bytes are f0 81 82, a 256-byte payload at offsets
         * 5 to 260, and one more byte.
         */
        byte[] frameData = new byte[11 + 251];
        byte[] returnBytes = new byte[256];

        int index = 0;
        int index2 = 0;

        public ReadThread() {
            // With no looper argument this Handler binds to the constructing thread, which is the
            // connect HandlerThread because the constructor runs in internalConnect.
            captureThreadHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == AnalyseThread.MSG_ANALYSE_COMPLETE) {
                        Bundle data = msg.getData();
                        int[] res = data.getIntArray(AnalyseThread.KEY_RESULT);
                        final ECGJNIData ecgjniData = (ECGJNIData) data.getSerializable(AnalyseThread.KEY_ECGJNIDATA);
                        // AnalyseThread always sends an empty, non-null array, so every analysis
                        // result reaches onAnylysisData.
                        if (res != null) {
                            if (mECGBlueToothCallBack != null)
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mECGBlueToothCallBack.onAnylysisData(ecgjniData);
                                    }
                                });
                        }
                    }
                    return true;
                }
            });
        }

        @Override
        public void run() {
            // Grows on demand: 6000 bytes available gives max(6000, 2 × 5240) = 10480, and 12000
            // available gives 12000.
            byte[] bytes = new byte[5240];
            int available;
            int read;
            int testCount = 0, errorCount = 0;
            outer:
            while (true) {
                try {
                    if (readThreadControl) {
                        available = 0;
                        // Busy-polls available() while reading is enabled; once data arrives it
                        // reads exactly that many bytes, then continue outer restarts the outer
                        // loop, so readThreadControl is checked again after every chunk.
                        do {
                            if (available != 0) {
                                read = 0;

                                if (available > bytes.length) {
                                    bytes = new byte[available > bytes.length * 2 ? available : bytes.length * 2];
                                }

                                while (read < available) {
                                    read += is.read(bytes, read, available - read);
                                }

                                for (int i = 0; i < read; ++i) {
                                    frameData[index2] = bytes[i];
                                    // At position 5 the first six bytes are compared to the
                                    // marker. A match resets the frame and posts onStartOrStop one
                                    // second later; otherwise filling continues toward a full data
                                    // frame.
                                    if (index2 == 5) {
                                        if (frameData[0] == (byte) 0xf0 && frameData[1] == (byte) 0x81 &&
                                                frameData[2] == (byte) 0x82 && frameData[3] == (byte) 0xef &&
                                                frameData[4] == (byte) 0x18 && frameData[5] == (byte) 0xed) {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mECGBlueToothCallBack != null) {
                                                        mECGBlueToothCallBack.onStartOrStop();
                                                    }
                                                }
                                            }, 1000);
                                            index2 = 0;
                                        } else {
                                            ++index2;
                                        }
                                    } else if (index2 == frameData.length - 1) {
                                        ++testCount;
                                        if (frameData[0] == (byte) 0xf0 && frameData[1] == (byte) 0x81 &&
                                                frameData[2] == (byte) 0x82) {
                                            for (int j = 0; j < returnBytes.length; j++) {
                                                returnBytes[j] = frameData[j + 5];
                                            }

                                            // Frames that arrive while not recording are parsed
                                            // and dropped, so nothing reaches the callback or the
                                            // cache.
                                            if (record.get()) {
                                                checkLeadDrop(frameData);
                                                // Cloned because returnBytes is reused for the next
                                                // frame before the posted Runnable runs on mHandler.
                                                final byte[] frameBytes = returnBytes.clone();
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mECGBlueToothCallBack != null) {
                                                            mECGBlueToothCallBack.onReceiveData(frameBytes);
                                                        }
                                                    }
                                                });
                                                extandCachedBytes(returnBytes);
                                            }
                                            index2 = 0;
                                        } else {
                                            index2 = 0;
                                            ++errorCount;
                                        }
                                    } else {
                                        ++index2;
                                    }
                                }
                                continue outer;
                            }
                            available = is.available();
                        } while (available != 0 || readThreadControl);

                    }
                    // Reached when readThreadControl is false, whether on entry or after draining
                    // available data, which ends the reader.
                    return;
                } catch (IOException e) {
                    // Clearing the flag makes the next pass of the outer loop return, so one
                    // IOException stops the reader after a single onSocketBroken.
                    readThreadControl = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mECGBlueToothCallBack != null) {
                                mECGBlueToothCallBack.onSocketBroken();
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Byte 3 of the frame header carries the lead status. When no Toast exists yet, its creation
     * is posted before the check to the same main-thread handler, so it runs first.
     */
    private void checkLeadDrop(final byte[] oneFrameData) {
        if (leadDropToast == null) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    leadDropToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                    leadDropRunnable.setToast(leadDropToast);
                }
            });
        }
        leadDropRunnable.setCode(oneFrameData[3]);
        mainThreadHandler.post(leadDropRunnable);
    }

    /**
     * Hex-encodes the string's bytes in the platform default charset and joins them without
     * separators.
     */
    private String parseAscii(String str) {
        StringBuilder sb = new StringBuilder();
        byte[] bs = str.getBytes();
        for (int i = 0; i < bs.length; i++) {
            sb.append(toHex((int) bs[i]));
        }
        return sb.toString();
    }


    /**
     * Recursive base-16 conversion with no zero padding: 65 gives toHex(4) + toHexUtil(1) = "41",
     * while 10 gives just "A".
     */
    private String toHex(int n) {
        StringBuilder sb = new StringBuilder();
        if (n / 16 == 0) {
            return toHexUtil(n);
        } else {
            String t = toHex(n / 16);
            int nn = n % 16;
            sb.append(t).append(toHexUtil(nn));
        }
        return sb.toString();
    }

    /**
     * Maps a single digit 0 to 15 to its uppercase hex character; digits below 10 are appended as
     * decimal text.
     */
    private String toHexUtil(int n) {
        String rt = "";
        switch (n) {
            case 10:
                rt += "A";
                break;
            case 11:
                rt += "B";
                break;
            case 12:
                rt += "C";
                break;
            case 13:
                rt += "D";
                break;
            case 14:
                rt += "E";
                break;
            case 15:
                rt += "F";
                break;
            default:
                rt += n;
        }
        return rt;
    }

    /**
     * Clears both static flags first so ReadThread and monitorThread leave their loops. The
     * connect thread's looper is quit twice, once directly and once through captureThreadHandler,
     * which shares it once a reader has started.
     */
    public void close() {
        readThreadControl = false;
        bThread = false;

        if (_socket != null) {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (_socket != null) {
                    _socket.close();
                }

                is = null;
                os = null;
                _socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (ecgBlConnectThread != null) {
            ecgBlConnectThread.quitSafely();
        }
        if (captureThreadHandler != null) {
            captureThreadHandler.getLooper().quitSafely();
        }
    }

    public void setECGBlueToothCallBack(ECGBlueToothCallBack mCallback) {
        this.mECGBlueToothCallBack = mCallback;
    }

    public static interface ECGBlueToothCallBack {
        public void onConnectionSuccess();

        public void onConnectionFailed();

        public void onSocketBroken();

        public void onReceiveData(byte[] bytes);

        public void onAnylysisData(ECGJNIData ecgJNIData);

        public void onStartOrStop();
    }

    public byte[] getCachedData() {
        return cachedBytes.get();
    }


    /**
     * Checks every new index so a boundary is caught even inside a chunk. With 39936 bytes cached
     * and a 256-byte payload added, i = 39999 matches and the slice from 0 to 39999 is handed
     * over.
     */
    private void extandCachedBytes(byte[] data) {
        int oldSize = cachedBytes.size();
        cachedBytes.put(data);
        //每累积满 40000 字节，取出这一段交给分析线程
        for (int i = oldSize; i < cachedBytes.size(); i++) {
            if ((i + 1) % 40000 == 0) {
                int start = i + 1 - 40000;
                byte[] anylysisBytes = cachedBytes.get(start, start + 40000 - 1);
                // The analysis thread is created lazily and cleared by stopRecord, so a new one
                // with a newly started native engine begins at the next boundary.
                if (analyseThread == null) {
                    analyseThread = new AnalyseThread(captureThreadHandler, ecgJniNew);
                    analyseThread.start();
                }
                analyseThread.analyse(anylysisBytes);
            }
        }
    }

    public void finishMeasuring() {
        close();
    }

    private class LeadDropRunnable implements Runnable {
        Toast toast;
        byte code;

        @Override
        public void run() {
            // 0xF3, 0xF4 and 0xF5 each show a channel message, with 0xF3 skipped in measure mode
            // 3; any other code cancels a visible toast, so it disappears once the leads are
            // reattached.
            if (code == (byte) 0xF3 && measureMode != 3) {
                toast.setText("通道一导联脱落");
                toast.show();
            } else if (code == (byte) 0xF4) {
                toast.setText("通道二导联脱落");
                toast.show();
            } else if (code == (byte) 0xF5) {
                toast.setText("通道一、通道二导联脱落");
                toast.show();
            } else {
                toast.cancel();
            }
        }

        public void setToast(Toast toast) {
            this.toast = toast;
        }

        public void setCode(byte code) {
            this.code = code;
        }
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    /**
     * Holds one pending slice: a slice that arrives before the previous one is taken replaces it
     * unanalysed.
     */
    private static class AnalyseThread extends Thread {
        private EcgJniNew ecgJniNew;
        private volatile byte[] analyseData;
        private volatile boolean run;
        private Handler captureThreadHandler;

        public static final int MSG_ANALYSE_COMPLETE = 1001;
        public static final String KEY_RESULT = "res";
        public static final String KEY_ECGJNIDATA = "ecgJNIData";


        public AnalyseThread(Handler captureThreadHandler, EcgJniNew ecgjni) {
            this.captureThreadHandler = captureThreadHandler;
            ecgJniNew = ecgjni;
            setName("Ecg Analyse Thread");
            run = true;
        }

        @Override
        public synchronized void start() {
            ecgJniNew.start();
            super.start();
        }

        @Override
        public void run() {
            // Spins without sleeping until stopAnalyse clears run, picking up analyseData whenever
            // it is set.
            while (run) {
                if (analyseData != null) {
                    analyse();
                }
            }
        }

        /**
         * Stops the native engine right away, even if the loop is still inside a running analysis.
         */
        public void stopAnalyse() {
            run = false;
            ecgJniNew.stop();
        }

        public void analyse(byte[] anylysisBytes) {
            analyseData = anylysisBytes;
        }

        private void analyse() {
            ECGJNIData ecgJNIData = ecgJniNew.analyse(analyseData);
            // Cleared only after the native call returns, so a slice stored during that call is
            // dropped.
            analyseData = null;
            notifyAnalyseResult(new int[0], ecgJNIData);
        }

        /**
         * Sent through captureThreadHandler, so the result goes first to the connect thread's
         * looper and then to mHandler for the callback.
         */
        private void notifyAnalyseResult(int[] res, ECGJNIData ecgJNIData) {
            Message message = captureThreadHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putIntArray(KEY_RESULT, res);
            data.putSerializable(KEY_ECGJNIDATA, ecgJNIData);
            message.setData(data);
            message.what = MSG_ANALYSE_COMPLETE;
            captureThreadHandler.sendMessage(message);
        }

    }
}
