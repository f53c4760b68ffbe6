/*
 * Checks the exam hospital entry of the home tab and the hospital detail behind it. The entry is
 * opened after the home tab's city fields are set to 淮安市 (code 320800). The hospital list must
 * show the city's two exam hospitals. The first hospital's package page must list three types,
 * each followed by its package. A second test shows the level label of a hospital that has no
 * level.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's exam hospital entry lists the hospitals of the home city that offer
 * exams; a hospital opens its detail, whose package page lists its packages under their types.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalHospitalActivityTest {

    @Test
    public void listsTheCitysExamHospitalsAndAHospitalsPackages() throws Exception {
        // LOCAL-START
        LoggedIn.as("13800000802", "pass802");
        // The home tab is built and the main looper run before the city fields below are set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // These static fields are set after the home tab has settled, so the hospital entry reads
        // this city rather than one the tab found itself.
        HomeFragment.cityCode = "320800";
        HomeFragment.cityName = "淮安市";
        HomeFragment.provinceCode = "320000";
        main.findViewById(R.id.query_physical_by_hospital).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // LOCAL-END
        PhysicalHospitalActivity activity = Robolectric.buildActivity(PhysicalHospitalActivity.class, opened).setup().get();
        // The city passed on from the home tab is shown as the screen's city name.
        assertEquals("淮安市", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
        final ListView hospitals = (ListView) activity.findViewById(R.id.physical_hospitals);
        // The hospital list loads asynchronously; the city has two exam hospitals.
        VolleyWait.until(() -> hospitals.getAdapter().getCount() == 2);
        assertEquals("淮安市第一人民医院", ((Hospital) hospitals.getAdapter().getItem(0)).getHospitalName());

        // Clicking the first hospital opens its detail page.
        hospitals.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhysicalHospitalDetailActivity.class.getName(), detail.getComponent().getClassName());
        final PhysicalHospitalDetailActivity hospital = Robolectric.buildActivity(PhysicalHospitalDetailActivity.class, detail).setup().get();
        // The level and type text of the first hospital includes the level 三级.
        assertTrue(((TextView) hospital.findViewById(R.id.tv_level_type)).getText().toString().contains("三级"));
        ((android.support.v4.view.ViewPager) hospital.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The package list may not exist yet, so it is checked for null before its six rows are
        // counted.
        VolleyWait.until(() -> packages(hospital) != null && packages(hospital).getAdapter().getCount() == 6);
        // three types (entrance, routine, youth), each followed by its one package
        ListView list = packages(hospital);
        // Type headers take rows 0, 2 and 4, so the packages sit at rows 1, 3 and 5 with service
        // ids 1, 2 and 5.
        assertEquals(1, ((PhysicalExamService) list.getAdapter().getItem(1)).getServiceIdNo());
        assertEquals(2, ((PhysicalExamService) list.getAdapter().getItem(3)).getServiceIdNo());
        assertEquals(5, ((PhysicalExamService) list.getAdapter().getItem(5)).getServiceIdNo());
    }

    @Test
    public void showsAHospitalWithoutALevel() throws Exception {
        LoggedIn.as("13800000802", "pass802");
        Hospital hospital = new Gson().fromJson("{\"hospitalIdNo\":5,\"hospitalName\":\"淮安市第一人民医院\",\"hospitalTypeLabel\":\"综合医院\"}", Hospital.class);
        PhysicalHospitalDetailActivity detail = Robolectric.buildActivity(PhysicalHospitalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhysicalHospitalDetailActivity.class)
                        .putExtra(PhysicalHospitalDetailActivity.KEY_HOSPITAL, hospital)).setup().get();
        // With no level, the label is a leading space followed by the type 综合, not the full type
        // label.
        assertEquals(" 综合", ((TextView) detail.findViewById(R.id.tv_level_type)).getText().toString());
    }

    /**
     * The list is looked up again on each call because it appears only once the package page has
     * been created.
     */
    private static ListView packages(PhysicalHospitalDetailActivity hospital) {
        return (ListView) hospital.findViewById(R.id.physical_packages);
    }
}
