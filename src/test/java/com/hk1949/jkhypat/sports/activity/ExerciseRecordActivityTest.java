/*
 * Logs in, opens the main screen and idles the main looper, then taps the sport icon. It builds
 * the exercise screen from the intent the main screen started and checks that screen's title and
 * back icon.
 */
package com.hk1949.jkhypat.sports.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's sport icon (for a logged-in user) opens the exercise record screen, whose back
 * icon closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseRecordActivityTest {

    @Test
    public void homeOpensTheExerciseRecord() throws Exception {
        LoggedIn.as("13900001310", "secret1310");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Idling runs the work the main screen posted during setup before the icon is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_sport).performClick();
        // The started intent is used as it is, so the exercise screen gets whatever extras the
        // main screen put on it.
        ExerciseRecordActivity sport = Robolectric.buildActivity(ExerciseRecordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("运动记录", ((TextView) sport.findViewById(R.id.tx_top_title)).getText().toString());
        sport.findViewById(R.id.iv_top_left).performClick();
        // The screen is finishing right after the tap, with no looper idling in between.
        assertTrue(sport.isFinishing());
    }
}
