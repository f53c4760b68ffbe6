/*
 * Exercises adding a medication record: BPHome.open gives the blood-pressure dashboard, whose
 * medication log icon starts MedicineRecordActivity, and the test calls gotoAddDrugHistory itself
 * as the web page would. MedicineAddActivity then gets a side effect chosen from its grid, a drug
 * picked through MedicineRemindActivityTest.pickFirstAntihypertensive with dose "1", and a taken
 * time typed into the date field. The saved row is read back from the server store's medicRecord
 * table for this member.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the blood-pressure dashboard the medication record page asks (its web page's
 * gotoAddDrugHistory) for a new record; the drug, the time taken and a side effect from the
 * dictionary are saved for the member.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineRecordActivityTest {

    @Test
    public void aRecordWithASideEffectIsSaved() throws Exception {
        int me = LoggedIn.as("13900001303", "secret1303").getPersonIdNo();
        BloodPressureActivity dashboard = BPHome.open();
        dashboard.findViewById(R.id.iv_mediction_log).performClick();
        MedicineRecordActivity record = Robolectric.buildActivity(MedicineRecordActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        // Called directly because the request normally comes from the record page's web content;
        // it starts the add screen for a result.
        record.gotoAddDrugHistory();
        Intent toAdd = shadowOf(record).getNextStartedActivityForResult().intent;
        MedicineAddActivity add = Robolectric.buildActivity(MedicineAddActivity.class, toAdd).setup().get();
        GridView effects = (GridView) add.findViewById(R.id.gv_choose);
        // The side-effect grid is filled from a dictionary request with four entries, and the
        // first of them is tapped.
        VolleyWait.until(() -> effects.getAdapter() != null && effects.getAdapter().getCount() == 4);
        View first = effects.getAdapter().getView(0, null, effects);
        effects.performItemClick(first, 0, 0);

        add.findViewById(R.id.layout_AddMedic).performClick();
        Intent toPick = shadowOf(add).getNextStartedActivityForResult().intent;
        // The drug picker runs as its own activity and its result intent is handed back to the add
        // screen by hand.
        shadowOf(add).receiveResult(toPick, Activity.RESULT_OK, MedicineRemindActivityTest.pickFirstAntihypertensive(toPick, "1"));
        // One hour before now; the text below is written in the format the date picker would
        // produce, which keeps only minutes.
        long taken = System.currentTimeMillis() - 3600000L;
        ((TextView) add.findViewById(R.id.tv_eat_date)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(taken)); // the date picker's answer
        add.findViewById(R.id.btn_save).performClick();
        VolleyWait.until(add::isFinishing);

        List<JsonObject> saved = Store.where("medicRecord", "personIdNo", me);
        assertEquals(1, saved.size());
        assertEquals("氨氯地平片", saved.get(0).get("drugName").getAsString());
        assertEquals("头晕", saved.get(0).get("adverseReaction").getAsString());
        // The format drops seconds, so both times are compared in whole minutes: for example a
        // stored eatTime of 3600000 ms past some minute boundary and taken on that same minute
        // both divide by 60000 to the same count.
        assertEquals(taken / 60000, saved.get(0).get("eatTime").getAsLong() / 60000);
    }
}
