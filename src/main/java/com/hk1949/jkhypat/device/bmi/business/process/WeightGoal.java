/*
 * Keeps one weight goal as a float under "goal" in the private "weight_goal" preferences; getGoal
 * returns 0 until a goal is set.
 */
package com.hk1949.jkhypat.device.bmi.business.process;

import android.content.Context;
import android.content.SharedPreferences;

import com.hk1949.jkhypat.base.BaseApplication;

public class WeightGoal {

    public static float getGoal() {
        SharedPreferences pref = BaseApplication.getInstance().getSharedPreferences("weight_goal", Context.MODE_PRIVATE);
        return pref.getFloat("goal", 0);
    }

    public static void setGoal(float goal) {
        SharedPreferences pref = BaseApplication.getInstance().getSharedPreferences("weight_goal", Context.MODE_PRIVATE);
        // commit() writes before returning, blocking the calling thread.
        pref.edit().putFloat("goal", goal).commit();
    }
}
