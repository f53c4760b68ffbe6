/*
 * Lets the user enter a blood pressure reading by hand and stores it locally. onCreate calls
 * initView, initValue, initEvent and initRequest in that order, so views are bound before the time
 * label is set and listeners attached. Three scrolling scale views write the systolic, diastolic
 * and pulse numbers into text labels, and a date popup sets the shared `time` field. Pressing save
 * runs vertifyInfo and then save. In guide mode, save shows a dialog, opens login and waits for a
 * login-success broadcast; otherwise it goes straight to saveWithLoginSuccess, which builds a
 * BloodPressure from the labels and `time`, inserts it unsynced, posts a refresh event and may
 * start the sync service.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.jkhypat.event.RefreshBP;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.DatePickerPopWindow3;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.alnelin.view.HeightView;

import java.util.Calendar;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BPWriteActivity extends NewBaseActivity {
    private RelativeLayout layoutDate;
    private Button btnSave;

    private TextView tvSbp, tvDbp, tvHeartRate, tvDate;
    private HeightView viewSbp, viewDbp, viewHeartRate;
    private CommonTitle commonTitle;

    private View rootView;

    /**
     * Holds the popup's selection; yes() replaces it with the popup's current time before reading
     * the picked instant from it.
     */
    private DatePickerPopWindow3.DatePickBean dateBean;
    /**
     * year through minute are refilled from the clock each time chooseDate runs and only serve to
     * build the popup's preset string.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Measurement instant in epoch milliseconds. It starts as the current time in initValue,
     * changes only when the picker confirms a non-future time, and is what
     * inflateBloodPressureMeasure stores.
     */
    private long time;
    /**
     * Built by inflateBloodPressureMeasure and then flagged and inserted by saveWithLoginSuccess,
     * so the two must run in that order.
     */
    private BloodPressure tempSaveBean;
    /**
     * Created and registered on the first guide-mode dialog confirmation; a non-null value means
     * it is registered, which onDestroy relies on to unregister.
     */
    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, or every findViewById below returns null.
        setContentView(R.layout.activity_bp_write);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
        tvDate = (TextView) findViewById(R.id.tv_date);
        btnSave = (Button) findViewById(R.id.btn_save);
        viewSbp = (HeightView) findViewById(R.id.view_sbp);
        viewDbp = (HeightView) findViewById(R.id.view_dbp);
        viewHeartRate = (HeightView) findViewById(R.id.view_heart_rate);
        tvSbp = (TextView) findViewById(R.id.tv_sbp);
        tvDbp = (TextView) findViewById(R.id.tv_dbp);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        rootView = findViewById(R.id.rootView);
    }

    @Override
    protected void initValue() {
        dateBean = new DatePickerPopWindow3.DatePickBean();
        // Seeding with the current time means the date label is filled before the user opens the
        // picker.
        time = System.currentTimeMillis();
        updateTime(time);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDate();
            }
        });

        // The preset index is applied in a posted Runnable, so it runs on the UI thread after
        // onCreate returns rather than while the activity is still being set up.
        viewSbp.post(new Runnable() {
            @Override
            public void run() {
                viewSbp.setCurrentLineIndex(110);
            }
        });
        // The label text, not the scale view, is what the save path parses, so this listener is
        // the only link between the scale and the stored value.
        viewSbp.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                Logger.e("alex sbp", " index value:" + index);
                tvSbp.setText(value + "");
            }
        });

        viewDbp.post(new Runnable() {
            @Override
            public void run() {
                viewDbp.setCurrentLineIndex(80);
            }
        });
        viewDbp.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                tvDbp.setText(value + "");
            }
        });
        viewHeartRate.post(new Runnable() {
            @Override
            public void run() {
                viewHeartRate.setCurrentLineIndex(80);
            }
        });
        viewHeartRate.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                tvHeartRate.setText(value + "");
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save only runs when the date label is non-empty.
                if (vertifyInfo()) {
                    save();
                }
            }
        });

    }

    @Override
    protected void initRequest() {

    }

    /**
     * The preset comes from the clock, not from `time`, so reopening the popup starts at now even
     * after an earlier time was confirmed.
     */
    private void chooseDate() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DATE);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        // Each part is zero-padded to two digits, e.g. month 3, day 7, hour 9, minute 5 give 03,
        // 07, 09, 05, so the string is the four-digit year plus eight digits.
        String sMonth = month < 10 ? "0" + month : "" + month;
        String sDay = day < 10 ? "0" + day : "" + day;
        String sHour = hour < 10 ? "0" + hour : "" + hour;
        String sMin = minute < 10 ? "0" + minute : "" + minute;

        String selectDate = year + sMonth + sDay + sHour + sMin;
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), selectDate);

        // Dims the window to half opacity while the popup is open; onDismiss, yes and cancel each
        // set it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                dateBean = mPopWindow.getCurrentTime();
                long pickedTime = dateBean.getTime().getTime();
                long nowTime = System.currentTimeMillis();
                // A future time is refused with a toast and the popup stays open. The measurement
                // time and the date label only change on the else branch.
                if (pickedTime > nowTime) {
                    Toast.makeText(BPWriteActivity.this, "请选择正确的测量时间", Toast.LENGTH_SHORT).show();
                } else {
                    time = pickedTime;
                    mPopWindow.dismiss();
                    Logger.e("mira", " 获取time " + time);
                    updateTime(time);
                }
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    private void updateTime(long time) {
        // Only the label is formatted to minute precision; `time` keeps the full milliseconds.
        String formatTime = DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm");
        tvDate.setText(formatTime);
    }

    private void save() {
        // In guide mode nothing is saved here. The dialog hides its first button, and its second
        // button leads to login; the save resumes only when the login broadcast arrives.
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The null check keeps the receiver from being registered twice if the dialog
                    // is confirmed more than once.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivityForResult(intent,10001);
                }
            });
        } else {
            saveWithLoginSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if save ever registered the receiver; unregistering one that was never
        // registered would throw.
        if (loginSuccessReceiver != null) {
            unregisterReceiver(loginSuccessReceiver);
        }
    }

    private boolean vertifyInfo() {
        boolean result = false;

        // A blank date label stops the save with a toast, and the result stays false.
        if (StringUtil.isNull(tvDate.getText().toString())) {
            Toast.makeText(getActivity(), "请选择测量时间", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private void inflateBloodPressureMeasure() {
        showProgressDialog("");
        tempSaveBean = new BloodPressure();
        // A random UUID gives each manual entry its own key in the local store.
        tempSaveBean.setUuid(UUID.randomUUID().toString());
        tempSaveBean.setPersonIdNo(mUserManager.getCurrentUser().getPersonIdNo());
        // Integer.parseInt needs each label to hold digits, which the scale listeners provide; a
        // non-numeric label would throw here.
        tempSaveBean.setDbp(Integer.parseInt(tvDbp.getText().toString()));
        tempSaveBean.setSbp(Integer.parseInt(tvSbp.getText().toString()));
        tempSaveBean.setPulseRate(Integer.parseInt(tvHeartRate.getText().toString()));
        tempSaveBean.setMeasureDatetime(time);
    }

    private void saveWithLoginSuccess() {
        // 保存血压测量到本地
        inflateBloodPressureMeasure();
        // Marking the row unsynced lets the sync service find it later, including when no service
        // is started below.
        tempSaveBean.setSync(BloodPressure.SYNC_FLAG_UNSYNC);
        // The row is inserted under the current member's id, while the record itself carries the
        // person id set in inflateBloodPressureMeasure.
        boolean saveSuccess = BloodPressureDBManager.getInstance().insert(tempSaveBean, UserManager.getInstance().getCurrentUser().getMemberIdNo());
        if (saveSuccess) {
            Toast.makeText(BPWriteActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new RefreshBP());
            // The sync service starts only when the network state is Connected and guide mode is
            // off; otherwise the row just waits in the database as unsynced.
            if (NetworkUtil.getInstance(getActivity()).getNetworkState() == NetworkUtil.NETWORK_STATE.Connected && !AppConfig.isGuideMode()) {
                Intent intent = new Intent(BPWriteActivity.this, BloodPressureSynchronizeService.class);
                intent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
                startService(intent);
            }
        } else {
            Toast.makeText(BPWriteActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // The activity closes whether the insert succeeded or failed, so the toast is the only
        // feedback.
        finish();
    }

    private class LoginReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, but the check guards against any other intent
            // reaching the receiver.
            if ("action_login_success".equals(intent.getAction())){
                // After login the same save path runs, so the reading is stored under the newly
                // logged-in user and the activity then finishes.
                saveWithLoginSuccess();
            }
        }
    }
}
