package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Job 22: the dashboard shows the member's latest reading with its grade, and holds the week's
 * readings for the trend.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {

    @Test
    public void showsTheLatestReadingAndTheWeek() throws Exception {
        int me = LoggedIn.as("13900000503", "secret503").getPersonIdNo();
        BPHome.saved(me, 118, 76, 66, 60 * 24 * 9);
        BPHome.saved(me, 128, 82, 70, 60 * 24 * 2);
        BPHome.saved(me, 150, 95, 80, 1);

        BloodPressureActivity dashboard = BPHome.open();

        assertEquals("150mmHg", text(dashboard, R.id.tv_sbp));
        assertEquals("95mmHg", text(dashboard, R.id.tv_dbp));
        assertEquals("80次/分钟", text(dashboard, R.id.tv_heart_rate));
        assertEquals("血压偏高", text(dashboard, R.id.tv_bp_condition));
        assertEquals(2, dashboard.getAllData().size());
    }

    private static String text(BloodPressureActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
