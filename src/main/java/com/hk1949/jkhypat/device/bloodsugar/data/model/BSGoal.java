/*
 * Saves and reads one blood sugar goal per numbered slot as a float in the private
 * SharedPreferences file "bs_goal", under the key "goal_" plus the slot number.
 */
package com.hk1949.jkhypat.device.bloodsugar.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.hk1949.jkhypat.base.BaseApplication;

public class BSGoal {

    public static void setGoal(int pos, float goal) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(
                "bs_goal",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putFloat("goal_" + pos, goal).commit();
    }

    public static float getGoal(int pos) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(
                "bs_goal",
                Context.MODE_PRIVATE);
        // A slot that was never set reads as 0, so a caller cannot tell an unset goal from a
        // stored zero.
        return sharedPreferences.getFloat("goal_" + pos, 0);
    }

}
