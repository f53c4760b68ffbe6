/*
 * Each test logs in a member, seeds weighings through BFHome.saved and opens the dashboard through
 * BFHome. BFHome.saved takes a weight, BMI, fat and a number of minutes ago. The goal test builds
 * the goal screen from the intent the dashboard started and hands its result back by hand with
 * receiveResult, because Robolectric does not pass results between activities it builds
 * separately. The last test sets the current member in UserManager before the dashboard exists and
 * checks that recreating the activity keeps that member's name in the title.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.bmi.BFHome;
import com.hk1949.jkhypat.device.bmi.business.process.WeightGoal;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.widget.MnScaleBar;
import com.hk1949.server.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard shows the member's latest weighing, and each day-period tab the
 * latest weighing of its hours; the weight goal picked in the menu's goal screen becomes the goal.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyFatActivityTest {

    @Test
    public void showsTheLatestWeighing() throws Exception {
        int me = LoggedIn.as("13900000611", "secret611").getPersonIdNo();
        // 60 * 24 * 3 = 4320 minutes, three days back, so the 5-minute-old weighing below is the
        // latest.
        BFHome.saved(me, 80.0, 26.1, 28.0, 60 * 24 * 3);
        BFHome.saved(me, 70.5, 23.0, 21.4, 5);

        BodyFatActivity dashboard = BFHome.open();

        // The three views show the second weighing's weight, BMI and fat, which are BFHome.saved's
        // second, third and fourth arguments.
        assertEquals("70.5", text(dashboard, R.id.tv_weight_value));
        assertEquals("23.0", text(dashboard, R.id.tv_BMI_value));
        assertEquals("21.4", text(dashboard, R.id.tv_fat_value));
    }

    @Test
    public void theEveningAndOtherTabsShowTheirWeighings() throws Exception {
        int me = LoggedIn.as("13900000617", "secret617").getPersonIdNo();
        // Yesterday at 21:00 and 15:00, so the two weighings fall under different day-period tabs.
        BFHome.saved(me, 66.0, 22.0, 20.0, minutesAgoYesterdayAt(21));
        BFHome.saved(me, 67.0, 22.3, 20.5, minutesAgoYesterdayAt(15));

        BodyFatActivity dashboard = BFHome.open();

        dashboard.findViewById(R.id.tv_tab_evening).performClick();
        assertEquals("66.0", text(dashboard, R.id.tv_weight_value));
        dashboard.findViewById(R.id.tv_tab_others).performClick();
        assertEquals("67.0", text(dashboard, R.id.tv_weight_value));
    }

    @Test
    public void thePickedWeightBecomesTheGoal() throws Exception {
        LoggedIn.as("13900000612", "secret612");
        BodyFatActivity dashboard = BFHome.open();
        BFHome.menu(dashboard, R.id.layoutGoal);
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        SettingGoalActivity goal = Robolectric.buildActivity(SettingGoalActivity.class, open).setup().get();

        ((MnScaleBar) goal.findViewById(R.id.scaleBar)).setDefValue(62.5f);
        goal.findViewById(R.id.ivYes).performClick();
        // Delivers the goal screen's result to the dashboard. WeightGoal is checked only after the
        // dashboard has handled it.
        shadowOf(dashboard).receiveResult(open, SettingGoalActivity.RESULT_OK, shadowOf(goal).getResultIntent());

        assertEquals(62.5f, WeightGoal.getGoal(), 0.001f);
    }

    @Test
    public void aChosenMemberStaysAfterTheScreenIsRecreated() throws Exception {
        LoggedIn.as("13900000619", "secret619");
        Person member = new Person();
        // A new server person whose id also serves as the member id.
        member.setPersonIdNo(Accounts.newPerson("").get("personIdNo").getAsInt());
        member.setMemberIdNo(member.getPersonIdNo());
        member.setPersonName("孙七");
        // what the member list leaves when a member is picked
        UserManager.getInstance().setCurrentUser(member);
        ActivityController<BodyFatActivity> dashboard = Robolectric.buildActivity(BodyFatActivity.class).setup();

        // Destroys and rebuilds the activity as a configuration change would. The title must still
        // name the member set in UserManager, not the logged-in account.
        dashboard.recreate();
        assertEquals("孙七", ((TextView) dashboard.get().findViewById(R.id.tx_top_title)).getText().toString());
    }

    /**
     * Counts the minutes from yesterday at hour:00 to now. Seconds are left as they are and the
     * integer division drops the remainder. For example, at 10:00 today, hour 21 gives 13 hours,
     * which is 780.
     */
    private static int minutesAgoYesterdayAt(int hour) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, -1);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        return (int) ((System.currentTimeMillis() - at.getTimeInMillis()) / 60000);
    }

    private static String text(BodyFatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
