/*
 * Checks blood-sugar goal setting. One test reaches the goal screen through the dashboard menu,
 * picks a value on one meal period's page and hands the result back to the dashboard. The other
 * checks that the scale ruler of a float range clamps at its lower end.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bloodsugar.BSHome;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BSGoal;
import com.hk1949.jkhypat.device.fragment.ScalePickerFragment;
import com.hk1949.jkhypat.widget.MnScaleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's menu opens the goal screen; the goal picked on a meal period's page
 * becomes that period's goal, the others keep theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class BSGoalSettingsActivityTest {

    @Test
    public void thePickedGoalBecomesTheMealPeriodsGoal() throws Exception {
        LoggedIn.as("13900000604", "secret604");
        BloodSugarActivity dashboard = BSHome.open();
        BSHome.menu(dashboard, R.id.layoutGoal);
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        BSGoalSettingsActivity goals = Robolectric.buildActivity(BSGoalSettingsActivity.class, open).setup().get();

        ((ViewPager) goals.findViewById(R.id.viewPager)).setCurrentItem(3);
        // Moving to page 3 and idling lets the pager attach that page's fragment before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment afterMeal = null;
        // Pages are found by their "pos" argument, not their pager index, and the fragment list
        // can hold null slots, hence the check.
        for (Fragment page : goals.getSupportFragmentManager().getFragments()) {
            if (page != null && page.getArguments().getInt("pos") == 2) {
                afterMeal = page;
            }
        }
        ((MnScaleBar) afterMeal.getView().findViewById(R.id.scaleBar)).setDefValue(7.5f);
        // The value is set on the scale directly, and ivYes then confirms it.
        afterMeal.getView().findViewById(R.id.ivYes).performClick();

        // The goal screen's result intent is passed to the dashboard by hand; storing it there
        // sets period 2's goal, while period 1 was never set and reads 0.
        shadowOf(dashboard).receiveResult(open, BSGoalSettingsActivity.RESULT_OK, shadowOf(goals).getResultIntent());
        assertEquals(7.5f, BSGoal.getGoal(2), 0.001f);
        assertEquals(0f, BSGoal.getGoal(1), 0f);
    }

    @Test
    public void theRulerOfAFloatRangeStartsAtItsMinimum() throws Exception {
        LoggedIn.as("13900000604", "secret604");
        // Built without an intent, the activity only hosts the picker fragment, and commitNow
        // gives the fragment a view at once.
        BSGoalSettingsActivity goals = Robolectric.buildActivity(BSGoalSettingsActivity.class).setup().get();
        ScalePickerFragment picker = ScalePickerFragment.getInstance("控糖目标(mmol/L)", 20f, 3.5f, -1, 0, 6f);
        goals.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();

        MnScaleBar ruler = (MnScaleBar) picker.getView().findViewById(R.id.scaleBar);
        ruler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // A move of 100000 pixels from a touch at x 0 goes far past the end of the ruler, yet the
        // shown value must stay at 3.5.
        ruler.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100000, 10, 0));
        assertEquals("3.5", ((TextView) picker.getView().findViewById(R.id.tvValue)).getText().toString());
    }
}
