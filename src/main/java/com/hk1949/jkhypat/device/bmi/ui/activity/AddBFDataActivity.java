/*
 * Turns the scale's string extras into one BMI record, shows each value with one decimal and the
 * body age as an integer, and saves the record when the button is pressed. save adds a new UUID,
 * the person id and the modification time, marks the record unsynced and inserts it through
 * BmiDBManager. A successful insert posts RefreshBMI, starts BMISynchronizeService only when there
 * is a network and guide mode is off, and closes the screen. A failed insert only shows a toast.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.bmi.ui.service.BMISynchronizeService;
import com.hk1949.jkhypat.event.RefreshBMI;
import com.hk1949.jkhypat.utils.NetworkUtil;
import com.hk1949.jkhypat.utils.NumberUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * Shows the stable reading BFMeasureActivity got from the scale (string extras: weight, height,
 * bmi, fatPercentage, musclePercentage, waterPercentage, boneMass, bodyAge, BMR) and saves it as
 * the current person's BMI record: into the local database unsynced, then a sync is started.
 * The muscle weight is the muscle percentage of the weight; the bone mass is the skeleton weight.
 */
public class AddBFDataActivity extends BaseActivity {

    /**
     * Built in onCreate and completed in save.
     */
    private BMI bmi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bfdata);
        setTitle("体脂数据");
        setLeftImageButtonListener(finishActivity);

        bmi = new BMI();
        bmi.setWeight(extra("weight"));
        bmi.setHeight(extra("height"));
        bmi.setBmi(extra("bmi"));
        bmi.setFatPrecentage(extra("fatPercentage"));
        // Needs the weight to be set first. For example, weight 60 and musclePercentage 40 give 60
        // * 40 / 100 = 24.
        bmi.setMuscleWeight(bmi.getWeight() * extra("musclePercentage") / 100);
        bmi.setMoisturePrecentage(extra("waterPercentage"));
        bmi.setSkeletonWeight(extra("boneMass"));
        bmi.setBasicMetabolism(extra("BMR"));
        // The cast truncates, so "35.7" becomes 35.
        bmi.setBodyAge((int) extra("bodyAge"));
        // The measure time is when this screen opened, not a time sent by the scale.
        bmi.setMeasureDatetime(System.currentTimeMillis());

        show(R.id.tv_weight, bmi.getWeight());
        show(R.id.tv_bmi, bmi.getBmi());
        show(R.id.tv_fat, bmi.getFatPrecentage());
        show(R.id.tv_water, bmi.getMoisturePrecentage());
        show(R.id.tv_muscle, bmi.getMuscleWeight());
        show(R.id.tv_bone, bmi.getSkeletonWeight());
        show(R.id.tv_bmr, bmi.getBasicMetabolism());
        ((TextView) findViewById(R.id.tv_body_age)).setText(String.valueOf(bmi.getBodyAge()));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * An extra that isNull rejects reads as 0. Any other string goes through Double.parseDouble,
     * which throws NumberFormatException on a non-numeric string, and that would fail onCreate.
     */
    private double extra(String name) {
        String value = getIntent().getStringExtra(name);
        return isNull(value) ? 0 : Double.parseDouble(value);
    }

    /**
     * All decimal values use the same "#####0.0" pattern through NumberUtil, so every value shows
     * one decimal place.
     */
    private void show(int id, double value) {
        ((TextView) findViewById(id)).setText(NumberUtil.formatValue(value, "#####0.0"));
    }

    private void save() {
        // A fresh UUID on each attempt, so a retry after a failed insert gets a new one.
        bmi.setUuid(UUID.randomUUID().toString());
        bmi.setPersonIdNo(mUserManager.getPersonId());
        bmi.setModifyDatetime(System.currentTimeMillis());
        bmi.setSync(BMI.SYNC_FLAG_UNSYNC);
        // The screen closes only on success, so one screen cannot insert the same reading twice.
        if (BmiDBManager.getInstance(getActivity()).insert(bmi, mUserManager.getPersonId())) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new RefreshBMI());
            // Without a network or in guide mode, the record stays in the database marked
            // unsynced.
            if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
                Intent intent = new Intent(this, BMISynchronizeService.class);
                intent.setAction(BMISynchronizeService.ACTION_BMI_SYNC);
                startService(intent);
            }
            finish();
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
