/*
 * Follows the group exam entry of the home tab through to a group booking. The group list must
 * load two company exams for the user and show the company name. Tapping the ended exam at
 * position 1 must start nothing. The open exam at position 0 must start the hospital list with two
 * hospitals. The first hospital leads to its two packages, and package 2 opens its detail as a
 * GROUP booking with group id 1.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's group exam entry shows the company exams of the user's phone number; an
 * open one lists its hospitals, a hospital its packages, and a package opens as a group booking.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalGroupActivityTest {

    @Test
    public void openGroupExamLeadsThroughHospitalsToAGroupPackage() throws Exception {
        // The group exams are looked up by the logged-in user's phone number, so this login
        // decides which exams appear.
        LoggedIn.as("13800000001", "pass001");
        // LOCAL-START
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper lets the home tab finish building before its entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.team_physical).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // LOCAL-END
        assertEquals(PhysicalGroupActivity.class.getName(), opened.getComponent().getClassName());
        final PhysicalGroupActivity groups = Robolectric.buildActivity(PhysicalGroupActivity.class, opened).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.lv_physical_group);
        // The adapter may still be null before the data arrives, so it is checked before it is
        // counted; the user has two group exams.
        VolleyWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The company name is filled in asynchronously as well, so it gets its own wait.
        VolleyWait.until(() -> "淮安市教育局".equals(((TextView) groups.findViewById(R.id.tv_company)).getText().toString()));

        // getNextStartedActivity removes one intent per call, so the empty loop drains the queue
        // until it returns null.
        while (shadowOf(groups).getNextStartedActivity() != null) {
            // drops what the home tab started before (its location permission request)
        }
        list.performItemClick(null, 1, 1); // the ended activity opens nothing
        // Position 0 is the open exam; its hospitals are fetched before the hospital list is
        // started.
        list.performItemClick(null, 0, 0);
        // peekNextStartedActivity looks without removing, so the intent is still there for the
        // next line.
        VolleyWait.until(() -> shadowOf(groups).peekNextStartedActivity() != null);
        Intent agencies = shadowOf(groups).getNextStartedActivity();
        assertEquals(PhysicalGroupAgencyActivity.class.getName(), agencies.getComponent().getClassName());
        // The hospitals travel in the intent as a serializable list, hence the unchecked cast.
        List<Hospital> hospitals = (List<Hospital>) agencies.getSerializableExtra(PhysicalGroupAgencyActivity.KEY_HOSPITAL);
        assertEquals(2, hospitals.size());
        // The first hospital carries two services, which become the two rows of its package list.
        assertEquals(2, hospitals.get(0).getServices().size());

        PhysicalGroupAgencyActivity agency = Robolectric.buildActivity(PhysicalGroupAgencyActivity.class, agencies).setup().get();
        ((ListView) agency.findViewById(R.id.lv_physical_hospital)).performItemClick(null, 0, 0);
        Intent packages = shadowOf(agency).getNextStartedActivity();
        GroupPhysicalPackageActivity group = Robolectric.buildActivity(GroupPhysicalPackageActivity.class, packages).setup().get();
        ListView packageList = (ListView) group.findViewById(R.id.lv_group_package);
        assertEquals(2, packageList.getAdapter().getCount());
        packageList.performItemClick(null, 1, 1);
        Intent detail = shadowOf(group).getNextStartedActivity();
        assertEquals(PhysicalExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The package id travels as a string, "2" for the package at position 1, with the group id
        // 1 of the chosen exam.
        assertEquals("2", detail.getStringExtra("key_physical_package_id"));
        assertEquals(PhysicalBusinessType.GROUP, detail.getSerializableExtra("key_physical_business_type"));
        assertEquals(1, detail.getIntExtra("key_group_id_no", 0));
    }
}
