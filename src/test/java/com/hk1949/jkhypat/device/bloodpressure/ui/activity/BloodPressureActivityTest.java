/*
 * Checks the dashboard against readings saved before it opens: the newest one's values with units
 * and grade, and the week's readings kept for the trend. It also checks the two lists filled from
 * the network. A second test sets a chosen member on UserManager and checks that the title still
 * names that member after the screen is recreated.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.server.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/**
 * The dashboard shows the member's latest reading with its grade, holds the week's
 * readings for the trend, and lists the blood-pressure tips and recipes.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {

    @Test
    public void showsTheLatestReadingAndTheWeek() throws Exception {
        int me = LoggedIn.as("13900000503", "secret503").getPersonIdNo();
        // Saved 9 days, 2 days and 1 minute ago, so the last is the newest and the first falls
        // outside the week.
        BPHome.saved(me, 118, 76, 66, 60 * 24 * 9);
        BPHome.saved(me, 128, 82, 70, 60 * 24 * 2);
        BPHome.saved(me, 150, 95, 80, 1);

        BloodPressureActivity dashboard = BPHome.open();

        assertEquals("150mmHg", text(dashboard, R.id.tv_sbp));
        assertEquals("95mmHg", text(dashboard, R.id.tv_dbp));
        assertEquals("80次/分钟", text(dashboard, R.id.tv_heart_rate));
        // 150/95 is above 140/90 but within 160/100, the HIGH band in judgeCondition.
        assertEquals("血压偏高", text(dashboard, R.id.tv_bp_condition));
        // Only the two readings from the last week are kept, so the 9-day-old one is left out.
        assertEquals(2, dashboard.getAllData().size());
        ListView tips = (ListView) dashboard.findViewById(R.id.lv_knowledge);
        ListView recipes = (ListView) dashboard.findViewById(R.id.lv_food);
        // The lists fill from network responses, so the test waits until both have rows before
        // counting them.
        VolleyWait.until(() -> tips.getAdapter().getCount() > 0 && recipes.getAdapter().getCount() > 0);
        assertEquals(3, tips.getAdapter().getCount());
        assertEquals(3, recipes.getAdapter().getCount());
    }

    @Test
    public void aChosenMemberStaysAfterTheScreenIsRecreated() throws Exception {
        LoggedIn.as("13900000519", "secret519");
        Person member = new Person();
        // The member is a new person made on the test server, and its id is used as both the
        // person id and the member id.
        member.setPersonIdNo(Accounts.newPerson("").get("personIdNo").getAsInt());
        member.setMemberIdNo(member.getPersonIdNo());
        member.setPersonName("孙七");
        // what the member list leaves when a member is picked
        UserManager.getInstance().setCurrentUser(member);
        ActivityController<BloodPressureActivity> dashboard = Robolectric.buildActivity(BloodPressureActivity.class).setup();

        // After recreation the title must still name the member set before the screen was built,
        // not the logged-in person.
        dashboard.recreate();
        assertEquals("孙七", ((TextView) dashboard.get().findViewById(R.id.tx_top_title)).getText().toString());
    }

    private static String text(BloodPressureActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
