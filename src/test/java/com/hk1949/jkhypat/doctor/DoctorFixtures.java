package com.hk1949.jkhypat.doctor;

import android.content.Intent;

import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.doctor.business.request.DoctorRequester;
import com.hk1949.jkhypat.doctor.business.response.OnGetDoctorListener;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up for the doctor screens: a doctor of the backend stand-in's catalogue, read with the
 * app's own requester, and an order placed on the app's order screen.
 */
final class DoctorFixtures {

    private DoctorFixtures() {
    }

    static DoctorBean doctor(int doctorIdNo) {
        final DoctorBean[] doctor = new DoctorBean[1];
        new DoctorRequester().getDoctorById(UserManager.getInstance().getToken(), String.valueOf(doctorIdNo), new OnGetDoctorListener() {
            @Override
            public void onGetDoctorSuccess(DoctorBean doctorBean) {
                doctor[0] = doctorBean;
            }

            @Override
            public void onGetDoctorFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        VolleyWait.until(() -> doctor[0] != null);
        return doctor[0];
    }

    /** Orders the doctor's first service for two months; the screen the order screen opens next. */
    static Intent placeOrder(DoctorBean doctor) {
        Intent intent = new Intent();
        intent.putExtra("bean", doctor);
        intent.putExtra("service", doctor.getDoctorServicePrivateList().get(0));
        PrivateDoctorOrderDetailActivity activity = Robolectric.buildActivity(PrivateDoctorOrderDetailActivity.class, intent).setup().get();
        VolleyWait.until(() -> true);
        activity.findViewById(com.hk1949.jkhypat.R.id.btn_add_time).performClick();
        activity.findViewById(com.hk1949.jkhypat.R.id.btn_pay).performClick();
        VolleyWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
