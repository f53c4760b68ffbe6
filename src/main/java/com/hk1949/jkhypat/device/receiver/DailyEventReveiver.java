/*
 * Turns a broadcast carrying a health-plan id into a status-bar notification. onReceive reads the
 * "id" extra and loads the matching PlanRemindBean through HealthPlanDBManager. It stops unless
 * the row exists and its planIdNo equals the id. It then builds a notification whose custom
 * RemoteViews layout shows the plan's remind text, the current time and the app icon.
 */
package com.hk1949.jkhypat.device.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.HealthSettingBean;
import com.hk1949.jkhypat.bean.PlanRemindBean;
import com.hk1949.jkhypat.db.HealthPlanDBManager;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyEventReveiver extends BroadcastReceiver {


    /**
     * Formats the notification's post time as 24-hour hours and minutes, e.g. 7:05 pm shows as
     * 19:05.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    private HealthPlanDBManager mHealthPlanDBManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        mHealthPlanDBManager = HealthPlanDBManager
                .getInstance(context);

        // -1 is the default when the sender put no "id" extra, so it marks a broadcast with
        // nothing to look up.
        int id = intent.getIntExtra("id", -1);
        Logger.e(" onReceive ", " onReceive id value " + id);

        if (id == -1) {
            return;
        }

        PlanRemindBean plan = mHealthPlanDBManager.queryPlanId(id);
        if (null == plan) {
            return;
        }
        // The loaded plan is used only when its planIdNo matches the requested id; otherwise
        // nothing is posted. The hour, minute, text and state read in this branch are only logged.
        if (plan.planIdNo == id) {

            int hour = plan.hour;
            int minus = plan.minus;
            String sText = plan.remindText;
            int state = plan.remindState;
            Logger.e("tag", "--hour--"
                    + hour + " minus " + minus + " sText " + sText + " state " + state);

        } else {
            return;
        }


        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.logo_1;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.tickerText = plan.remindText;
        // 用 RemoteViews 载入自定义通知布局
        RemoteViews expandView = new RemoteViews(context.getPackageName(),
                R.layout.item_remind_notification);
        // The custom layout replaces the standard content; its three views get the ticker text
        // (the plan's remind text), the post time formatted by sdf, and the icon set above.
        notification.contentView = expandView;
        notification.contentView.setTextViewText(R.id.alarmNotificationName, notification.tickerText);
        notification.contentView.setTextViewText(R.id.tv_time, sdf.format(new Date(notification.when)));
        notification.contentView.setImageViewResource(R.id.alarmNotificationImageView, notification.icon);
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // DEFAULT_ALL replaces the DEFAULT_SOUND set above, so the default sound, vibration and
        // lights all apply.
        notification.defaults = Notification.DEFAULT_ALL;
        // The plan id plus 10000 is the notification id, e.g. plan 5 posts as 10005; a later
        // broadcast for the same plan replaces that notification rather than adding another.
        nm.notify(id + 10000, notification);
    }

    HealthSettingBean bean;
}
