/*
 * Builds one blood-sugar record from the launching intent's extras and shows its value with one
 * decimal, its condition text and its time. The save button completes the record with a new UUID,
 * the current person id and the modification time, marks it unsynced and inserts it into the local
 * database. A successful insert posts RefreshBS for screens that list readings, starts
 * BloodSugarSynchronizeService only when there is a network and guide mode is off, and closes the
 * screen. A failed insert only shows a toast and leaves the screen open.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.ui.service.BloodSugarSynchronizeService;
import com.hk1949.jkhypat.event.RefreshBS;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.utils.NumberUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * Shows one reading taken from the glucose meter ("bsValue" in mmol/L, "condition" the meter's
 * meal mode, "date" the measure time) and saves it as the current person's blood-sugar record:
 * into the local database unsynced, then a sync with the server is started.
 */
public class AddBSDataActivity extends BaseActivity {

    /**
     * Created and filled in onCreate, then completed and stored by save, so save relies on
     * onCreate having run.
     */
    private BloodSugar bloodSugar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bsdata);
        setTitle("血糖数据");
        setLeftImageButtonListener(finishActivity);

        bloodSugar = new BloodSugar();
        // A missing "bsValue" extra gives a reading of 0.
        bloodSugar.setBloodGlucose(getIntent().getFloatExtra("bsValue", 0));
        // Meter modes 0-2 match the app's conditions; any other mode ("其它") is the app's
        // 其他 (4), not 睡前 (3).
        int mode = getIntent().getIntExtra("condition", 0);
        // For example, mode 1 is kept as 1, while mode 5 becomes 4.
        bloodSugar.setMeasureCondition(mode <= 2 ? mode : 4);
        // Without a "date" extra, the time the screen opened is used.
        bloodSugar.setMeasureDatetime(getIntent().getLongExtra("date", System.currentTimeMillis()));

        ((TextView) findViewById(R.id.tv_bs_value)).setText(
                NumberUtil.formatValue(bloodSugar.getBloodGlucose(), "#####0.0") + " mmol/L");
        ((TextView) findViewById(R.id.tv_condition)).setText(bloodSugar.getConditionDes());
        ((TextView) findViewById(R.id.tv_time)).setText(
                DateUtil.getFormatDate(bloodSugar.getMeasureDatetime(), "yyyy-MM-dd HH:mm"));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Each save attempt gets a fresh UUID, so a retry after a failed insert does not reuse the
        // earlier one.
        bloodSugar.setUuid(UUID.randomUUID().toString());
        bloodSugar.setPersonIdNo(mUserManager.getPersonId());
        bloodSugar.setModifyDatetime(System.currentTimeMillis());
        bloodSugar.setSync(BloodSugar.SYNC_FLAG_UNSYNC);
        // The person id passed here matches the one set on the record just above.
        if (BSDBManager.getInstance(getActivity()).insert(bloodSugar, mUserManager.getPersonId())) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new RefreshBS());
            // Without a network or in guide mode, the record stays in the database marked
            // unsynced.
            if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
                Intent intent = new Intent(this, BloodSugarSynchronizeService.class);
                intent.setAction(BloodSugarSynchronizeService.ACTION_BLOOD_SUGAR_SYNC);
                startService(intent);
            }
            // The screen closes only after a successful insert, so the record cannot be saved
            // twice from one screen.
            finish();
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
