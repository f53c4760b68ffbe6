/*
 * Schedules measurement reminders as AlarmManager broadcasts to MeasureDailyReveiver, keyed by an
 * alarm ID that serves as the PendingIntent request code. saveRemind sets a daily repeating alarm,
 * saveRemindAgain sets a single extra one, and cancelRemind removes the ten alarm IDs derived from
 * a medicine ID.
 */
package com.hk1949.jkhypat.device.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hk1949.jkhypat.device.receiver.MeasureDailyReveiver;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeasureAlarmManager {
	
	/**
	 * 添加每天定时提醒
	 * @param context
	 * @param alarmId
	 * @param remindTime
	 */
	@SuppressLint("SimpleDateFormat")
	public static void saveRemind(Context context, int alarmId, long remindTime){
		Intent intent = new Intent(context, MeasureDailyReveiver.class);
		Logger.e("remind"," saveRemind alarmId value "+alarmId);
		intent.putExtra("id", alarmId);
		// The request code plus an equal intent identifies the PendingIntent, so saving the same
		// alarmId again replaces the earlier alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
		PendingIntent sender = PendingIntent
				.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, remindTime,
				24 * 60 * 60 * 1000, sender); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Logger.e("remind", alarmId + " 提醒将于 "
				+ new Date(remindTime).toString() + " format time "
				+ sdf.format(new Date(remindTime)) + " 发生");
	}

	/**
	 * 添加一次再提醒
	 * @param context
	 * @param alarmId
	 * @param remindTime
	 */
	public static void saveRemindAgain(Context context, int alarmId, long remindTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Intent intent = new Intent(context, MeasureDailyReveiver.class);
		intent.putExtra("id", alarmId);
		intent.putExtra("timeAgain", true);
		// A unique action makes this intent differ from the daily one under intent matching, so
		// the one-shot alarm does not replace the daily alarm that shares its request code.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		PendingIntent sender = PendingIntent
				.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, remindTime,
				 sender);
		Logger.e("remind", alarmId + " 再提醒将于 "
				+ new Date(remindTime).toString() + " format time "
				+ sdf.format(new Date(remindTime)) + " 发生");

	}

	/**
	 * 删除提醒事件
	 * 
	 * @param context
	 * @param medicId
	 */
	public static void cancelRemind(Context context, int medicId) {
			for (int i = 0; i < 10; i++) {
				// Alarm IDs are grouped ten per medicine, so medicId 7 covers 70 through 79.
				int alarmId = medicId * 10 + i;
				Intent intent = new Intent(context, MeasureDailyReveiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(context,
						alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				am.cancel(sender);
				Logger.e("remind","提醒 " + alarmId + " 已删除");
			}
	}

}
