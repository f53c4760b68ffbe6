/*
 * Sets and cancels daily repeating broadcasts to DailyEventReveiver, using the plan ID both as the
 * intent's id extra and as the PendingIntent request code.
 */
package com.hk1949.jkhypat.device.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hk1949.jkhypat.device.receiver.DailyEventReveiver;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAlarmManager {
	
	/**
	 * 添加每天定时提醒
	 * @param context
	 * @param planIdNo
	 * @param remindTime
	 */
	public static void saveRemind(Context context, int planIdNo, long remindTime){
		Intent intent = new Intent(context, DailyEventReveiver.class);
		intent.putExtra("id", planIdNo);
		PendingIntent sender = PendingIntent
				.getBroadcast(context, planIdNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, remindTime,
				24 * 60 * 60 * 1000, sender);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Logger.e("mars", planIdNo + " 提醒将于 "
				+ new Date(remindTime).toString() + " format time "
				+ sdf.format(new Date(remindTime)) + " 发生");
	}

	/**
	 * 删除提醒事件
	 * 
	 * @param context
	 * @param planIdNo
	 */
	public static void cancelRemind(Context context, int planIdNo) {
		Intent intent = new Intent(context, DailyEventReveiver.class);
		// An intent rebuilt with the same component and request code matches the PendingIntent
		// from saveRemind, because extras are ignored when matching, so cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, planIdNo,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		Logger.e("rose", "提醒 " + planIdNo + " 已删除");
	}

}
