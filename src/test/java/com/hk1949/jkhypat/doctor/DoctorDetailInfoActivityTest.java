/*
 * Robolectric test of the doctor profile: the name shows from the DoctorBean in the intent, the
 * favourite box starts clear, a click stores the doctor as a favourite, and a second profile built
 * from the same intent shows the box ticked. Each step waits through settled until no dialog is
 * showing.
 */
package com.hk1949.jkhypat.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * Doctor profile and favourite: the profile shows the doctor, and ticking the favourite
 * box stores him, so the profile opened again shows him as a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        LoggedIn.as("13800001103", "123456");
    }

    /**
     * Settled means no dialog has been shown yet or the latest one is closed, the signal used here
     * that the screen's request is done.
     */
    private static boolean settled() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    @Test
    public void profileShowsTheDoctorAndKeepsHimAsFavourite() {
        Intent intent = new Intent();
        // The doctor comes from DoctorFixtures.doctor, so the profile gets the bean as the server
        // holds it.
        intent.putExtra("bean", DoctorFixtures.doctor(2));
        DoctorDetailInfoActivity activity = Robolectric.buildActivity(DoctorDetailInfoActivity.class, intent).setup().get();
        assertEquals("李秀英", ((TextView) activity.findViewById(R.id.tv_doctorname)).getText().toString());
        // The favourite state is loaded after the name is shown, so the check waits for loading to
        // finish.
        VolleyWait.until(DoctorDetailInfoActivityTest::settled);
        CheckBox favourite = (CheckBox) activity.findViewById(R.id.cb_collection);
        assertEquals(false, favourite.isChecked());
        // Clicking the box stores the favourite; the test then waits until that request finishes.
        favourite.performClick();
        VolleyWait.until(DoctorDetailInfoActivityTest::settled);

        // A new activity reads the favourite from the server again, so its ticked box proves the
        // change was stored.
        DoctorDetailInfoActivity again = Robolectric.buildActivity(DoctorDetailInfoActivity.class, intent).setup().get();
        CheckBox favouriteAgain = (CheckBox) again.findViewById(R.id.cb_collection);
        VolleyWait.until(favouriteAgain::isChecked);
    }
}
