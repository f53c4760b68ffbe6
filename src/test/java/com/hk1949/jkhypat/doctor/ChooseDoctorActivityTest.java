/*
 * Robolectric tests of doctor search. The list is read through names, which keeps only DoctorBean
 * items and so skips any header or footer entries. Each test waits for the list to change, then
 * checks names in their listed order. Filters are set either by extras in the starting intent or
 * by clicking a popup row, which reloads the list.
 */
package com.hk1949.jkhypat.doctor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find doctors: the doctors of the city that offer a private or family doctor service,
 * narrowed by hospital, or by a name search that replaces the other filters.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDoctorActivityTest {

    /**
     * Every test runs logged in as the same account, so the city and the doctor set do not change
     * between tests.
     */
    @Before
    public void setUp() throws Exception {
        LoggedIn.as("13800001102", "123456");
    }

    /**
     * Returns the doctor names in adapter order; a missing adapter gives an empty list, not an
     * exception.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The type test keeps header and footer positions, which hold no DoctorBean, out of
            // the names.
            if (adapter.getItem(i) instanceof DoctorBean) {
                names.add(((DoctorBean) adapter.getItem(i)).getPersonName());
            }
        }
        return names;
    }

    @Test
    public void listsTheCitysDoctorsWithAnOpenService() {
        ChooseDoctorActivity activity = Robolectric.buildActivity(ChooseDoctorActivity.class, new Intent()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.ptrlv_doctor_list);
        // Waiting for any name means the first page has loaded; the full list is then compared in
        // order.
        VolleyWait.until(() -> !names(list).isEmpty());
        assertEquals(Arrays.asList("王建国", "李秀英", "张伟"), names(list));
    }

    @Test
    public void hospitalFilterAndNameSearch() {
        Intent intent = new Intent();
        // hospitalId and hospitalName set the hospital filter before the first load, so one doctor
        // is listed from the start.
        intent.putExtra("hospitalId", 6);
        intent.putExtra("hospitalName", "淮安健康体检中心");
        ChooseDoctorActivity activity = Robolectric.buildActivity(ChooseDoctorActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.ptrlv_doctor_list);
        VolleyWait.until(() -> !names(list).isEmpty());
        assertEquals(Arrays.asList("张伟"), names(list));

        ((EditText) activity.findViewById(R.id.filter_edit)).setText("李秀");
        // The name search is expected to run on text change alone; its result drops the hospital
        // filter, so a doctor outside hospital 6 appears.
        VolleyWait.until(() -> !names(list).contains("张伟"));
        assertEquals(Arrays.asList("李秀英"), names(list));
    }

    @Test
    public void departmentFilterTakesItsSubDepartments() {
        ChooseDoctorActivity activity = Robolectric.buildActivity(ChooseDoctorActivity.class, new Intent()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.ptrlv_doctor_list);
        // All three doctors must be loaded before filtering, so the later counts of 2 and 3 show
        // what the filter changed.
        VolleyWait.until(() -> names(list).size() == 3);
        activity.findViewById(R.id.layDepartment).performClick();
        // The department popup opens after a load, so the test waits for a popup to exist.
        VolleyWait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView departments = (ListView) popup.getContentView().findViewById(R.id.listView);
        // Item 1 of the department list is "内科", the department picked on the next line.
        assertEquals("内科", ((com.hk1949.jkhypat.bean.Department) departments.getAdapter().getItem(1)).getDeptName());
        departments.getAdapter().getView(1, null, departments).performClick();
        // That department and its sub-departments hold two of the three doctors.
        VolleyWait.until(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("王建国", "李秀英"), names(list));

        // choosing another hospital drops the department filter
        activity.findViewById(R.id.layHospital).performClick();
        // The latest popup may still be the department one, so the wait holds until its first item
        // is a Hospital.
        VolleyWait.until(() -> ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView)).getAdapter().getItem(0) instanceof com.hk1949.jkhypat.global.data.model.Hospital);
        ListView hospitals = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        hospitals.getAdapter().getView(0, null, hospitals).performClick();
        // After the hospital choice all three doctors are back, showing the department filter no
        // longer applies.
        VolleyWait.until(() -> names(list).size() == 3);
        assertEquals(Arrays.asList("王建国", "李秀英", "张伟"), names(list));
    }
}
