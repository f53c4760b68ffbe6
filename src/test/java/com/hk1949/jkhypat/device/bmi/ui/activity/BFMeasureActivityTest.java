/*
 * Drives one weighing from start to finish. A logged-in member opens the body-fat dashboard and
 * taps record. The measuring screen is built after a scale reading is placed in the system
 * property named by YoHealthBtScaleHelper. The intent that screen starts next is used to build
 * AddBFDataActivity, whose save writes the row that queryLast returns for the member. The expected
 * BMI comes from the height the measuring screen shows, so the check follows whatever height the
 * member has.
 */
package com.hk1949.jkhypat.device.bmi.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.device.bmi.BFHome;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weigh on the body-fat scale (its stand-in reports the reading the run gives it); the app
 * works out the BMI from the height on screen and saves the weighing for the member.
 */
@RunWith(RobolectricTestRunner.class)
public class BFMeasureActivityTest {

    /**
     * Clears the reading after each test so a later test in the same JVM sees no scale reading.
     */
    @After
    public void scaleAway() throws Exception {
        System.clearProperty(YoHealthBtScaleHelper.READING_PROPERTY);
    }

    @Test
    public void savesTheStableReadingOfTheScale() throws Exception {
        int me = LoggedIn.as("13900000613", "secret613").getPersonIdNo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BodyFatActivity dashboard = BFHome.open();
        dashboard.findViewById(R.id.layout_record).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        // Set after the dashboard is open and before the measuring screen is built from the
        // captured intent.
        System.setProperty(YoHealthBtScaleHelper.READING_PROPERTY, "70.0,21.5,40.0,55.0,2.9,8.0,30,1580");
        BFMeasureActivity measure = Robolectric.buildActivity(BFMeasureActivity.class, open).setup().get();
        // Runs the tasks posted to the main looper while the screen set up, before its views and
        // started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        String height = ((android.widget.TextView) measure.findViewById(R.id.tv_height)).getText().toString();

        // The add screen is built from the intent the measuring screen started, so the saved row
        // carries what that screen passed on.
        Intent result = shadowOf(measure).getNextStartedActivity();
        AddBFDataActivity add = Robolectric.buildActivity(AddBFDataActivity.class, result).setup().get();
        add.findViewById(R.id.btn_save).performClick();

        BMI saved = BmiDBManager.getInstance(RuntimeEnvironment.getApplication()).queryLast(me);
        // tv_height holds whole centimetres. For 170 this gives 1.70 m and an expected BMI of 70.0
        // / 1.70 / 1.70 ≈ 24.22, within the 0.01 allowed.
        double metres = Integer.parseInt(height) / 100.0;
        assertEquals(70.0, saved.getWeight(), 0.001);
        assertEquals(70.0 / metres / metres, saved.getBmi(), 0.01);
        assertEquals(21.5, saved.getFatPrecentage(), 0.001);
        // 28.0 is 40 percent of the 70.0 weight.
        assertEquals(28.0, saved.getMuscleWeight(), 0.001);
        assertEquals(2.9, saved.getSkeletonWeight(), 0.001);
        assertEquals(1580, saved.getBasicMetabolism(), 0.001);
    }
}
