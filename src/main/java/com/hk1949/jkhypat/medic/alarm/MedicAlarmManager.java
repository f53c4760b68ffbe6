/*
 * Schedules and cancels medicine reminder broadcasts to MedicEventReveiver through AlarmManager,
 * keyed by an alarm id used as the PendingIntent request code. A daily repeating alarm and a
 * one-shot "again" alarm can share an id because the second carries the action "timeAgain".
 * cancelRemind clears both kinds for ten ids per medicine.
 */
package com.hk1949.jkhypat.medic.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hk1949.jkhypat.medic.receiver.MedicEventReveiver;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MedicAlarmManager {

	@SuppressLint("SimpleDateFormat")
	public static void saveRemind(Context context, int alarmId,
			long remindTime) {
		Intent intent = new Intent(context, MedicEventReveiver.class);
		intent.putExtra("id", alarmId);
		// FLAG_UPDATE_CURRENT reuses the PendingIntent already held for this id, so saving again
		// replaces that id's alarm rather than adding another.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 每天重复提醒一次
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The interval 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int.
		am.setRepeating(AlarmManager.RTC_WAKEUP, remindTime, 24 * 60 * 60 * 1000,
					sender);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Logger.e("MedicAlarmManager " + alarmId + " 提醒将于 "
				+  new Date(remindTime).toString()
				+ " format time " + sdf.format(new Date(remindTime)) + " 发生");
	}

	public static void saveRemindAgain(Context context, int alarmId,
			long remindTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Intent intent = new Intent(context, MedicEventReveiver.class);
		intent.putExtra("id", alarmId);
		intent.putExtra("timeAgain" , true);
		// A separate action makes this intent differ from the daily one with the same request code,
		// so this one-shot alarm does not replace the repeating alarm.
		intent.setAction("timeAgain");
		PendingIntent sender = PendingIntent.getBroadcast(context,
				alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  // Fires once; the receiver sees the timeAgain extra and skips its time and weekday checks.
	  am.set(AlarmManager.RTC_WAKEUP, remindTime, sender);
		Logger.e("remind", alarmId + " 再提醒将于 " + new Date(remindTime).toString() + " format time " + sdf.format(new Date(remindTime)) + " 发生");
	}

	public static void cancelRemind(Context context, int medicId) {
		for (int i = 0; i < 10; i++) {
			// Ids are medicId * 10 plus a digit, e.g. medicId 7 gives 70 to 79; the receiver reads
			// that digit as the index of a time in the medicine's list.
			int alarmId = medicId * 10 + i;
			Intent intent = new Intent(context, MedicEventReveiver.class);// 与设置提醒时的intent匹配
			PendingIntent sender = PendingIntent.getBroadcast(context,
					alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			// Matching the action set in saveRemindAgain reaches the one-shot alarm with this id.
			intent.setAction("timeAgain");
			am.cancel(PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
			Logger.e("remind", "提醒 " + alarmId + " 已取消");
		}
	}
}
