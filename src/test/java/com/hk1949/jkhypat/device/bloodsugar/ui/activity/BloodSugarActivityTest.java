package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodsugar.BSHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The dashboard shows the member's latest reading with its meal period, and holds this
 * week's readings for the per-period pages (the 全部 page averages them) and the trend.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarActivityTest {

    @Test
    public void showsTheLatestReadingAndTheWeek() throws Exception {
        int me = LoggedIn.as("13900000601", "secret601").getPersonIdNo();
        BSHome.saved(me, 5.0f, 0, 60 * 24 * 20);
        BSHome.saved(me, 5.4f, 0, 3);
        BSHome.saved(me, 11.2f, 1, 2);
        BSHome.saved(me, 6.3f, 2, 1);

        BloodSugarActivity dashboard = BSHome.open();

        assertEquals(3, dashboard.getAllData().size());
        assertEquals("血糖值6.3mmol/L", text(dashboard, R.id.tv_bs_value));
        assertEquals("餐后", text(dashboard, R.id.tv_condition));
        assertEquals("7.6", text(dashboard, R.id.tv_aver));
    }

    private static String text(BloodSugarActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
