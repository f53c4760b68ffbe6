/*
 * Shows a measurement reminder as a small untitled window with a dismiss button and a repeat
 * button. onCreate takes the MeasureRemindBean and alarm id from the starting Intent and reloads
 * the alarm through MeasureRemindDBManager. setAlarm then builds the view: the alarm's type picks
 * the title and the reminder supplies the body text. Tapping repeat passes the alarm id and a time
 * five minutes ahead to MeasureAlarmManager.saveRemindAgain before closing.
 */
package com.hk1949.jkhypat.device.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.MeasureAlarmBean;
import com.hk1949.jkhypat.bean.MeasureRemindBean;
import com.hk1949.jkhypat.db.MeasureRemindDBManager;
import com.hk1949.jkhypat.device.alarm.MeasureAlarmManager;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeasureRemindActivity extends Activity {


    private MeasureRemindBean remindBean;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MeasureAlarmBean alarmBean;
   private int alarmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which happens in setAlarm, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        remindBean = (MeasureRemindBean) getIntent().getSerializableExtra("remind");
        // Kept in a field so the repeat handler can pass it on.
        alarmId = getIntent().getIntExtra("alarmId", -1);
        alarmBean=MeasureRemindDBManager.getInstance().queryAlarmId(alarmId);
        setAlarm();
    }

    private void setAlarm() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.medic_remind_content_dialog, null);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is sized to three quarters of the screen width and half its height, e.g. a
        // 1080×1920 screen gives 810×960 pixels.
        params.width = dm.widthPixels * 3 / 4;
        params.height = dm.heightPixels / 2;
        getWindow().setAttributes(params);

        tvRemindTitle = (TextView) view.findViewById(R.id.tv_remind_title);
        tvToEat = (TextView) view.findViewById(R.id.tv_toEat);
        tvRemindAgain = (TextView) view.findViewById(R.id.tv_remindAgain);
        tvRemindContent = (TextView) view.findViewById(R.id.tv_medic_content);
        String title = "";

        // Types 1, 2 and 3 give the blood pressure, blood sugar and body fat titles; any other
        // type leaves the title empty, so only the 测量提醒 suffix shows.
        switch (alarmBean.getType()) {
            case 1:
                title = "血压";
                break;
            case 2:
                title = "血糖";
                break;
            case 3:
                title = "体脂";
                break;
        }

        tvRemindTitle.setText(title + "测量提醒");
        // The dismiss button is labelled 知道了 ("got it") and only closes the window; it schedules
        // nothing.
        tvToEat.setText("知道了");
        tvRemindContent.setText(remindBean.getRemindText());
        tvToEat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        //设5分钟后
        Calendar cal = Calendar.getInstance();
        // temp and beforeTime both hold the current time and are only logged.
        long temp = cal.getTimeInMillis();
        long beforeTime = System.currentTimeMillis();
        Logger.e("beforeTime", " beforeTime value " + sdf.format(beforeTime) + " temp value " + sdf.format(temp));
        cal.add(Calendar.MINUTE, 5);
        // This is computed once when the dialog is built and is only logged; the repeat time is
        // taken again at the tap, so it comes five minutes after the tap.
        final long timeAgain = cal.getTimeInMillis();
        Logger.e("timeAgain", " timeAgain value " + sdf.format(timeAgain));
        tvRemindAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastFactory.showToast(MeasureRemindActivity.this, "五分钟后再提醒");
                Logger.e("tvRemindAgain", " alarmId value " + alarmId);
                // For example, a tap at 08:02 passes 08:07 as the repeat time.
                Calendar again = Calendar.getInstance();
                again.add(Calendar.MINUTE, 5);
                MeasureAlarmManager.saveRemindAgain(MeasureRemindActivity.this, alarmId, again.getTimeInMillis());
                finish();
            }
        });


    }

    /**
     * These four views are bound in setAlarm from the inflated layout.
     */
    TextView tvRemindTitle;
    TextView tvRemindContent;
    TextView tvToEat;
    TextView tvRemindAgain;
}
