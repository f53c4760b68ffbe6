/*
 * Opens the measurement reminder window when a measurement alarm broadcast arrives. onReceive
 * reads the alarm id and a "timeAgain" flag, then loads the MeasureAlarmBean and its
 * MeasureRemindBean through MeasureRemindDBManager. It stops if either is missing, the alarm's
 * measure id is 0, or the alarm is not enabled. With timeAgain set it starts MeasureRemindActivity
 * at once; otherwise only when today's weekday is in the reminder's cycle, passing the reminder
 * and the alarm id either way.
 */
package com.hk1949.jkhypat.device.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.bean.MeasureRemindBean;
import com.hk1949.jkhypat.db.MeasureRemindDBManager;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeasureDailyReveiver extends BroadcastReceiver {

    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    private UserManager mUserManager;
    MeasureRemindDBManager mMeasureRemindDBManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        int id = intent.getIntExtra("id", -1);
        // timeAgain defaults to false, so any broadcast without the extra goes through the weekday
        // check below.
        boolean timeAgain = intent.getBooleanExtra("timeAgain", false);
        Logger.e("onReceive", "MeasureDailyReveiver onReceive id value " + id + " timeAgain value " + timeAgain);

        mUserManager = UserManager.getInstance(context);
        mMeasureRemindDBManager = MeasureRemindDBManager.getInstance();
        if (id == -1) {
            return;
        }

        MeasureAlarmBean alarm = mMeasureRemindDBManager.queryAlarmId(id);
        if (null == alarm) {
            Logger.e("未找到 id " + id + " 的测量提醒");
            return;
        }
        int measureId = alarm.alarmMeasureId;
        // A measure id of 0 is treated as an alarm with no linked reminder, and nothing is shown.
        if (measureId == 0) {
            return;
        }
        Logger.e("BFMeasureDailyReveiver",
                " measureId value " + measureId + " alarmId value " + id);

        MeasureRemindBean remind = mMeasureRemindDBManager.queryRemindId(measureId);

        // Enabled means exactly 1; any other value only logs here and then stops at the check
        // below.
        if (alarm.getAlarmEnable() != 1) {

            Logger.e("闹钟 " + alarm.getAlarmTimeStr() + " 已关闭");
        }

        if (null == remind || alarm.getAlarmEnable() != 1) {
            return;
        }


        Intent intent1;
        // This branch skips the weekday check, so a repeated reminder opens on any day.
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
        if (timeAgain) {
            intent1 = new Intent(context, MeasureRemindActivity.class);
            intent1.putExtra("remind", remind);
            Logger.e("timeAgain", " alarmId value " + id);
            intent1.putExtra("alarmId", id);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);

        } else {
            // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 below gives Monday 1
            // to Saturday 6 and Sunday 0, which is then mapped to 7; e.g. a Wednesday (4) becomes
            // 3.
            Calendar cal = Calendar.getInstance();
            String timeNow = sdf.format(cal.getTimeInMillis());
            Logger.e("BFMeasureDailyReveiver", " sdf timeNow " + timeNow);
            //获取今天为周几
            int dayOfWeekToday = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // The cycle stores Sunday as 7 (RemindManageActivity numbers 周一..周日 1 to 7).
            if (dayOfWeekToday == 0) dayOfWeekToday = 7;
            Logger.e("dayOfWeekToday " + dayOfWeekToday);
            //获取提醒选择的周期
            String dayOfWeekCycle = remind.getRemindCycle();
            Logger.e("dayOfWeekCycle " + dayOfWeekCycle);

            // A null or empty cycle never opens the window on this path.
            if (!TextUtils.isEmpty(dayOfWeekCycle)) {
                boolean find = false;
                // The pattern "|" is a regex that matches the empty string, so the cycle is split
                // into single characters, e.g. "1|3|7" gives 1, |, 3, |, 7; each day is one digit,
                // so matching still works.
                String[] dayOfWeekSelected = dayOfWeekCycle.split("|");
                for (int i = 0; i < dayOfWeekSelected.length; i++) {
                    // Comparison is by string, so an entry matches only when it is exactly the
                    // digit for today.
                    if (String.valueOf(dayOfWeekToday).equals(dayOfWeekSelected[i])) {
                        find = true;
                        break;
                    }
                }

                if (find) {
                    intent1 = new Intent(context, MeasureRemindActivity.class);
                    intent1.putExtra("remind", remind);
                    intent1.putExtra("alarmId", id);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            }
        }

    }
}
