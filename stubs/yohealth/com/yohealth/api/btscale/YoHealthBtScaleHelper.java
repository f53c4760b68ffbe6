/*
 * Stand-in for the YoHealth body-fat scale SDK (com.yohealth.api.btscale), which no registry serves.
 * It stands for the scale itself: only the members the app calls, written from the callers.
 * The reading a run gives it comes from the system property "yohealth.scale":
 *   weight(kg),fat(%),muscle(%),water(%),bone(kg),visceralFat(%),bodyAge,BMR   e.g. 70.5,22.4,41.0,55.3,2.9,8.0,30,1580
 * start() then reports it like a person stepping on the scale: one realtimeData with the weight,
 * then stableData with the weight, the BMI from the height given to the constructor and the body
 * values, on the main thread. Without the property no scale is in reach and nothing is reported.
 */
package com.yohealth.api.btscale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class YoHealthBtScaleHelper {

    public static final String READING_PROPERTY = "yohealth.scale";

    public interface OnYoWeightListener {
        void stableData(int devicetype, int state, float weight, float bmi, float fatPercentage, float musclePercentage,
                        float waterPercentage, float boneMass, float visceralFatPercentage, int bodyAge, int BMR);

        void realtimeData(int devicetype, float weight);

        void error(String msg);

        void getFactory(String msg);
    }

    private static final int DEVICE_TYPE = 1;
    private static final int STATE_STABLE = 1;

    private final int height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnYoWeightListener listener;
    private boolean running;

    public YoHealthBtScaleHelper(Context context, int height, int age, int sex) {
        this.height = height;
    }

    public void setOnYoWeightListener(OnYoWeightListener listener) {
        this.listener = listener;
    }

    public void init() {
    }

    public void start() {
        running = true;
        final String reading = System.getProperty(READING_PROPERTY);
        if (reading == null || listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(reading);
            }
        });
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(String reading) {
        String[] v = reading.split(",");
        if (v.length < 8) {
            listener.error("bad reading: " + reading);
            return;
        }
        float weight = Float.parseFloat(v[0].trim());
        listener.realtimeData(DEVICE_TYPE, weight);
        if (!running) {
            return;
        }
        float heightM = height / 100f;
        float bmi = heightM > 0 ? weight / heightM / heightM : 0;
        listener.stableData(DEVICE_TYPE, STATE_STABLE, weight, bmi, Float.parseFloat(v[1].trim()), Float.parseFloat(v[2].trim()),
                Float.parseFloat(v[3].trim()), Float.parseFloat(v[4].trim()), Float.parseFloat(v[5].trim()),
                Integer.parseInt(v[6].trim()), Integer.parseInt(v[7].trim()));
    }
}
