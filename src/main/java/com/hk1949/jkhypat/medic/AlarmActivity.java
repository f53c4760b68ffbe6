/*
 * Shows a medication reminder as a dialog-sized window listing each medicine from the
 * MedicRemindBean passed in the "medic" extra. The bean's name, amount and unit strings are
 * comma-separated lists paired by index, both for the on-screen text and for the records sent to
 * the server. Tapping the take button posts one record per medicine through rq_save; a successful
 * reply finishes the window and posts RefreshHealthRecord on EventBus. Tapping remind-again hands
 * the alarm id and a time five minutes ahead to MedicAlarmManager and closes the window.
 */
package com.hk1949.jkhypat.medic;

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
import com.hk1949.jkhypat.bean.MedicRemindBean;
import com.hk1949.jkhypat.event.RefreshHealthRecord;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.medic.alarm.MedicAlarmManager;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服药提醒
 */
public class AlarmActivity extends Activity{
    private TextView tvRemindContent,tvToEat,tvRemindAgain;
    private MedicRemindBean medicBean;
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private UserManager mUserManager;
    /**
     * Id of the alarm that fired, or -1 when the extra is missing.
     */
    private int alarmId;
    /**
     * Request proxy created once in initRQs and reused by every take tap.
     */
    private JsonRequestProxy rq_save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which setAlarm calls, so
        // this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        medicBean= (MedicRemindBean)getIntent().getSerializableExtra("medic");
        alarmId=getIntent().getIntExtra("alarmId", -1);
        mUserManager= UserManager.getInstance(this);
        /**
         * 自定义dialog
         */
        setAlarm();
        // initRQs runs after setAlarm, but clicks can only arrive once onCreate returns, so
        // rq_save is ready before rqSave can run.
        initRQs();
    }
    private void setAlarm() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.medic_remind_content_dialog, null);
        setContentView(layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm=new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is three quarters of the screen wide and half its height, so 1080×1920 gives
        // 810×960.
        params.width =3*dm.widthPixels/4;
        params.height = dm.heightPixels/2;
        getWindow().setAttributes(params);
        tvToEat = (TextView) layout.findViewById(R.id.tv_toEat);
        tvRemindAgain = (TextView) layout.findViewById(R.id.tv_remindAgain);
        tvRemindContent = (TextView) layout.findViewById(R.id.tv_medic_content);
        // Names and amounts are split on commas and paired by index. Names "A,B" with amounts
        // "1,2" give "1、A 1片" and then "2、B 2片", one per line.
        String[]  medicName=medicBean.getMedicName().split(",");
        String[]medicNum=medicBean.getMedicNum().split(",");
        Logger.e("length"," medicName length "+medicName.length+" medicNum.length "+medicNum.length);
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<medicName.length;i++){
            sb.append((i+1)+"、"+medicName[i]+" "+medicNum[i]+"片\n");
        }
        tvRemindContent.setText(sb.toString());
        tvToEat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rqSave();
            }
        });
        // The snooze time is counted from the click, five minutes after the tap.
        Calendar cal= Calendar.getInstance();
        long temp=cal.getTimeInMillis();
        long beforeTime=System.currentTimeMillis();
        Logger.e("beforeTime"," beforeTime value "+sdf.format(beforeTime)+" temp value "+sdf.format(temp));
        cal.add(Calendar.MINUTE,5);
        final long timeAgain=cal.getTimeInMillis();
        Logger.e("timeAgain"," timeAgain value "+sdf.format(timeAgain));
        tvRemindAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastFactory.showToast(AlarmActivity.this,"五分钟后再提醒");
                Logger.e("tvRemindAgain"," alarmId value "+alarmId);
                Calendar clickCal= Calendar.getInstance();
                clickCal.add(Calendar.MINUTE,5);
                // The alarm id and the new time go to MedicAlarmManager, and the window then
                // closes without recording a dose.
                MedicAlarmManager.saveRemindAgain(AlarmActivity.this,alarmId,clickCal.getTimeInMillis());
                finish();
            }
        });
    }
    private void initRQs(){
        // The endpoint URL carries the user's token. onResult sends the reply to saveResponse, and
        // error messages are shown as a toast.
        rq_save = new JsonRequestProxy(URL.addMedicRecord(mUserManager.getToken()));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                saveResponse(response);
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(AlarmActivity.this,erroMessage);
            }
        });
    }
    private void saveResponse(String response) {
        // A non-null object from JsonUtil.getSuccess counts as success: the window finishes and
        // RefreshHealthRecord is posted so listeners can reload. Otherwise the window stays open
        // with a failure toast.
        JSONObject json = JsonUtil.getSuccess(this, response);
        if (json != null) {
            finish();
            EventBus.getDefault().post(new RefreshHealthRecord());
        } else {
            ToastFactory.showToast(this, "用药失败");
        }
    }
    private void rqSave() {
        rq_save.cancel();
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            String[]  medicNames=medicBean.getMedicName().split(",");
            String[] medicNums=medicBean.getMedicNum().split(",");
            String[] medicUnites=medicBean.getMedicUnite().split(",");
            // One record per medicine, using the same index pairing as the dialog text. The unit
            // is the reminder's own, and eat, create and modify times are all the moment of the tap.
            for(int i=0;i<medicNames.length;i++){
                JSONObject object = new JSONObject();
                object.put("drugName", medicNames[i]);
                object.put("drugUseAmount", medicNums[i]);
                object.put("drugUseUnit", medicUnites[i]);
                object.put("personIdNo", mUserManager.getPersonId());
                object.put("eatTime", System.currentTimeMillis());
                object.put("createDatetime",new Date().getTime());
                object.put("modifyDateTime",new Date().getTime());
                object.put("detailIdNo", "2");
                array.put(object);
            }
            // All records go out in a single post as the objList array; a JSONException while
            // building them skips the post entirely.
            json.put("objList", array);
            rq_save.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
