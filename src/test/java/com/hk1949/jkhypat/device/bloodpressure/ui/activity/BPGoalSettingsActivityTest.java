/*
 * Opens the goal settings from the dashboard's menu and moves the pager to page index 2. It sets a
 * systolic goal by feeding the picker's result back to the settings screen. It then reads the goal
 * table to check where the goal was stored.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.db.BPGoalBean;
import com.hk1949.jkhypat.device.db.BPGoalDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A goal picked on one period's page (here 上午, period 1) is stored for that period only.
 */
@RunWith(RobolectricTestRunner.class)
public class BPGoalSettingsActivityTest {

    @Test
    public void storesTheGoalOfTheShownPeriod() throws Exception {
        // Logging in first gives the person id that the goal rows are keyed by.
        int me = LoggedIn.as("13900000506", "secret506").getPersonIdNo();
        BloodPressureActivity dashboard = BPHome.open();
        BPHome.menu(dashboard, R.id.layoutGoal);
        BPGoalSettingsActivity goals = Robolectric.buildActivity(BPGoalSettingsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((ViewPager) goals.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Runs queued main-thread work so that the page for item 2 is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        pageOf(goals).findViewById(R.id.laySBPGoal).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(goals).getNextStartedActivityForResult();
        assertEquals(BPGoalSettingActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's answer comes back as the string extra "value". The goal is read from the
        // table right after this, so handling the result alone must store it.
        shadowOf(goals).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("value", "130"));

        BPGoalBean morning = BPGoalDBManager.getInstance().queryByPeriod(1, me);
        assertEquals(130, morning.desSBP);
        // Nothing is stored under period -1, so the goal went only to the period of the page on
        // screen.
        assertNull(BPGoalDBManager.getInstance().queryByPeriod(-1, me));
    }

    /** The page the pager shows. */
    private static android.view.View pageOf(BPGoalSettingsActivity goals) {
        // Returns the view of the first fragment marked visible to the user that already has a
        // view. If no fragment qualifies, it falls back to the pager's child at the current index.
        ViewPager pager = (ViewPager) goals.findViewById(R.id.viewPager);
        for (android.support.v4.app.Fragment f : goals.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return pager.getChildAt(pager.getCurrentItem());
    }
}
