/*
 * Exercises the student exam booking path: choosing a city and county in a wheel dialog loads that
 * county's schools, then the school and grade-class dialogs fill their labels, and the confirm
 * button opens the packages offered at that school. A package click must start the detail screen
 * tagged as a youth school booking. The second case skips the home screen and picks another
 * county, grade and class to check that the class wheel offers the chosen grade's classes. Dialogs
 * are reached through ShadowDialog's latest dialog, so each lookup must follow the click that
 * shows that dialog.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's student exam entry: picking the county, the school and the class lists
 * the youth packages offered at that school, and a package opens as a school booking.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSchoolInfoForYoungActivityTest {

    @Test
    public void countySchoolAndClassLeadToTheSchoolsPackages() throws Exception {
        LoggedIn.as("13800000806", "pass806");
        // LOCAL-START
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.young_physical).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // LOCAL-END
        SelectSchoolInfoForYoungActivity activity = Robolectric.buildActivity(SelectSchoolInfoForYoungActivity.class, opened).setup().get();

        activity.findViewById(R.id.choose_location_layout).performClick();
        // The city wheel fills asynchronously, so the wait below keeps setting item 2 until
        // reading it back gives 2.
        final Dialog places = ShadowDialog.getLatestDialog();
        final WheelView cities = (WheelView) places.findViewById(R.id.cities);
        VolleyWait.until(() -> {
            cities.setCurrentItem(2); // 淮安市 (the third city with exam hospitals), first county 淮安区
            return cities.getCurrentItem() == 2;
        });
        // Confirms the place, which starts loading that county's schools.
        places.findViewById(R.id.btn_yes).performClick();
        final TextView school = (TextView) activity.findViewById(R.id.tv_school);
        // the tip that the county has no youth exams goes once its schools have come
        VolleyWait.until(() -> activity.findViewById(R.id.tip).getVisibility() == android.view.View.GONE);

        activity.findViewById(R.id.choose_school_layout).performClick();
        // Confirming the school dialog without turning its wheel takes its first school.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("淮安区外国语学校", school.getText().toString());
        activity.findViewById(R.id.choose_grade_class_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("7年级 1班", ((TextView) activity.findViewById(R.id.tv_grade_class)).getText().toString());

        // With county, school and class set, confirm opens the youth package list.
        activity.findViewById(R.id.sure_button).performClick();
        Intent toPackages = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPackageForYoungActivity.class.getName(), toPackages.getComponent().getClassName());
        SelectPackageForYoungActivity packages = Robolectric.buildActivity(SelectPackageForYoungActivity.class, toPackages).setup().get();
        final ListView list = (ListView) packages.findViewById(R.id.physical_packages);
        // The adapter may still be null right after the screen is built, so it is guarded before
        // counting.
        VolleyWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(5, ((PhysicalExamService) list.getAdapter().getItem(0)).getServiceIdNo());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(packages).getNextStartedActivity();
        assertEquals(PhysicalExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets its business type through this extra; here it must be YOUNG_LYG.
        assertEquals(PhysicalBusinessType.YOUNG_LYG, detail.getSerializableExtra("key_physical_business_type"));
    }

    @Test
    public void anotherGradeOffersItsOwnClasses() throws Exception {
        LoggedIn.as("13800000806", "pass806");
        // Built without the home screen's intent; the place, school and class dialogs are driven
        // from this screen alone.
        final SelectSchoolInfoForYoungActivity activity = Robolectric.buildActivity(SelectSchoolInfoForYoungActivity.class).setup().get();
        activity.findViewById(R.id.choose_location_layout).performClick();
        final Dialog places = ShadowDialog.getLatestDialog();
        final WheelView cities = (WheelView) places.findViewById(R.id.cities);
        VolleyWait.until(() -> {
            cities.setCurrentItem(2); // 淮安市
            return cities.getCurrentItem() == 2;
        });
        ((WheelView) places.findViewById(R.id.counties)).setCurrentItem(1); // 清江浦区: 淮安市实验小学, grades 1-3|2-4
        places.findViewById(R.id.btn_yes).performClick();
        VolleyWait.until(() -> activity.findViewById(R.id.tip).getVisibility() == android.view.View.GONE);
        activity.findViewById(R.id.choose_school_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        // The grade-class dialog has two wheels with zero-based items, so grade item 1 and class
        // item 3 read as grade 2, class 4 below.
        activity.findViewById(R.id.choose_grade_class_layout).performClick();
        Dialog gradeClass = ShadowDialog.getLatestDialog();
        ((WheelView) gradeClass.findViewById(R.id.grades)).setCurrentItem(1);
        ((WheelView) gradeClass.findViewById(R.id.classies)).setCurrentItem(3);
        gradeClass.findViewById(R.id.btn_yes).performClick();
        assertEquals("2年级 4班", ((TextView) activity.findViewById(R.id.tv_grade_class)).getText().toString());
    }
}
