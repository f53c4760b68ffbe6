/*
 * Handles reminder alarms by loading the alarm row named by the id extra and then its medicine,
 * and opening AlarmActivity for that medicine. A one-shot "again" alarm opens it at once. A daily
 * alarm opens it only if no later time in the medicine's list has already passed today and today's
 * weekday is in the medicine's cycle. A missing id, alarm or medicine, or a medicine id of 0, ends
 * the call with nothing shown.
 */
package com.hk1949.jkhypat.medic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hk1949.jkhypat.bean.AlarmBean;
import com.hk1949.jkhypat.bean.MedicRemindBean;
import com.hk1949.jkhypat.db.MedicRemindDBManager;
import com.hk1949.jkhypat.medic.AlarmActivity;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MedicEventReveiver extends BroadcastReceiver {
	private UserManager mUserManager ;
	private MedicRemindDBManager mMedicRemindDBManager ;	
	/**
	 * Zero-padded 24-hour text, so comparing the strings orders the times: "08:00" sorts before
	 * "20:00".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// -1 marks an intent with no id; nothing is done for it.
		int id = intent.getIntExtra("id", -1);
		
		boolean timeAgain = intent.getBooleanExtra("timeAgain", false) ;
		Logger.e("onReceive" , "MedicEventReveiver onReceive id value " + id + " timeAgain value " +timeAgain);
		mUserManager = UserManager.getInstance(context);
		mMedicRemindDBManager = MedicRemindDBManager
				.getInstance(context);
		if (id != -1) {

			AlarmBean alarm = mMedicRemindDBManager
					.queryAlarmId(id);
			if (alarm == null) {
				Logger.e("未找到提醒 alarmId " + id);
				return;
			}

			int medicId = alarm.alarmMedicId;

			if (medicId == 0) {
				return;
			}
			Logger.e("MedicEventReveiver" , " medicId value " +medicId + " alarmId value " +id );
			MedicRemindBean medic = null ;
			if ((medic = mMedicRemindDBManager.queryMedicId(
					medicId)) == null) {
				return;
			}			
				if(alarm.alarmId == id){
					if(!timeAgain){
						Calendar c = Calendar.getInstance();						
						String timeNow = sdf.format(Long.valueOf(c.getTimeInMillis())) ;
						Logger.e("MedicEventReveiver" , " sdf timeNow " +timeNow );
						// The remind time is a comma-separated list such as "08:00,20:00", and the
						// alarm id's last digit is the index of this alarm's own time in it. The
						// system may deliver the daily alarm late, so it goes on from its own minute
						// until a later time of the list has come the same day.
						String remindTime = medic
								.getRemindTime();
						String[] remindTimes = remindTime
								.split(",");
						String ownTime = remindTimes[id % 10];
						// False when this alarm's own time is still ahead of now, so nothing is
						// shown.
						boolean findRemindTime = ownTime.compareTo(timeNow) <= 0 ;											
						for (String time : remindTimes) {

							Logger.e("forEach time" , " time value " +time);							
							// Example: times "08:00,20:00" and id 70 give ownTime "08:00"; if it
							// is delivered at "20:03", "20:00" lies between the two, so this alarm
							// stays silent and leaves the reminder to id 71.
							if(time.compareTo(ownTime) > 0 && time.compareTo(timeNow) <= 0) {
								findRemindTime = false ;
								break;
							}
						}
						if(!findRemindTime){
							Logger.e("MedicEventReveiver","not findRemindTime") ;
							return;
						}
						Logger.e("MedicEventReveiver","findremindTime") ;
						// 1 表示星期一, 7 表示星期日 (同 AddMedicRemindActivity 的周期)
						int dayOfWeekToday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
						String dayOfWeekCycle = medic
								.getMedicCycle();
						// An empty cycle starts nothing.
						if (!TextUtils.isEmpty(dayOfWeekCycle)) {
							boolean find = false ;
							// As a regex, "|" matches the empty string, so the text splits into
							// single characters: "1|3" gives "1", "|", "3", and only the digits
							// can equal today's number.
							String[] dayOfWeekSelected = dayOfWeekCycle
									.split("|");
							for(int i = 0 ; i < dayOfWeekSelected.length ; i ++){
								if(String.valueOf(dayOfWeekToday).equals(dayOfWeekSelected[i])){
									find = true ;
									break;
								}
							}
							if (find) {
								Intent intent1 = new Intent(context,
										AlarmActivity.class);
								intent1.putExtra("medic", medic);
								intent1.putExtra("alarmId", id);
								intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent1);
							}
						}						
					
					}else {					
						Intent intent1 = new Intent(context,
								AlarmActivity.class);
						intent1.putExtra("medic", medic);
						Logger.e("timeAgain" , " alarmId value " + id);
						intent1.putExtra("alarmId", id);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent1);						
					}
				}
			
		}

	}
}
