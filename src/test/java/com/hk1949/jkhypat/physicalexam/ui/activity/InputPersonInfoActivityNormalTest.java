/*
 * Walks the booking path from the detail screen of package "2" through the person-info form to the
 * payment screen. It then commits the carried order through PhysicalExamOrderRequester directly,
 * in place of the payment screen, and checks the server's price, status and stored record. The
 * date is picked on the form's CalendarView two days ahead, turning to the next month first when
 * needed; clickDay finds that day's cell in the calendar's adapter and clicks it through
 * onItemClick.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetOrderListener;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.widget.CalendarView;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a package: the form of the package detail takes the examinee and a booking
 * period of the hospital's calendar, goes on to the payment step with the order, and the order the
 * payment step commits is priced by the server from the catalogue and waits for payment.
 */
@RunWith(RobolectricTestRunner.class)
public class InputPersonInfoActivityNormalTest {

    @Test
    public void bookingTakesExamineeAndPeriodAndTheOrderWaitsForPayment() throws Exception {
        LoggedIn.as("13800000804", "pass804");
        Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), PhysicalExamDetailActivity.class)
                .putExtra(PhysicalExamDetailActivity.KEY_PHYSICAL_PACKAGE_ID, "2");
        final PhysicalExamDetailActivity detail = Robolectric.buildActivity(PhysicalExamDetailActivity.class, toDetail).setup().get();
        // The button gets its listener only after the package detail has loaded, so both its
        // presence and the listener are polled.
        VolleyWait.until(() -> detail.findViewById(R.id.btnCommit) != null && detail.findViewById(R.id.btnCommit).hasOnClickListeners());
        detail.findViewById(R.id.btnCommit).performClick();
        // Read directly, not through started, so the launch must already be recorded when the
        // click returns.
        Intent toForm = shadowOf(detail).getNextStartedActivity();

        final InputPersonInfoActivityNormal form = Robolectric.buildActivity(InputPersonInfoActivityNormal.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.tvExamMember)).setText("王小明");
        ((EditText) form.findViewById(R.id.etIdNo)).setText("11010519491231002X");
        form.findViewById(R.id.rl_date).performClick();
        // Two days ahead of today: on the 30th of a 31-day month this is the 1st, the month
        // differs, and next_month is tapped first.
        final Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            form.findViewById(R.id.next_month).performClick();
        }
        final CalendarView calendar = (CalendarView) form.findViewById(R.id.appoint_calendar);
        // Retried because the calendar's days and periods come from the server; the wait ends when
        // the period dialog shows.
        VolleyWait.until(() -> {
            clickDay(calendar, day);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
        // Confirming without moving the wheel keeps the first period, whose time the next
        // assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(((TextView) form.findViewById(R.id.tvExamDate)).getText().toString().contains("08:00~10:00"));

        form.findViewById(R.id.tv_next).performClick();
        Intent toPay = shadowOf(form).getNextStartedActivity();
        assertEquals(ExamAppointPayActivity.class.getName(), toPay.getComponent().getClassName());
        // The order travels as a serializable extra under "key_exam_appoint".
        NewPhysicalExamOrder appoint = (NewPhysicalExamOrder) toPay.getSerializableExtra("key_exam_appoint");
        assertEquals("王小明", appoint.getPersonName());
        assertEquals(Integer.valueOf(5001), appoint.getBookingIdNo()); // hospital 5, first day, first period

        // A one-element array lets the callback hand the saved order out to the wait below.
        final NewPhysicalExamOrder[] saved = new NewPhysicalExamOrder[1];
        new PhysicalExamOrderRequester().commitOrder(UserManager.getInstance().getToken(), appoint, new OnGetOrderListener() {
            @Override
            public void onGetOrderSuccess(NewPhysicalExamOrder order) {
                saved[0] = order;
            }

            @Override
            public void onGetOrderFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        // Polled until the success callback has stored the order.
        VolleyWait.until(() -> saved[0] != null);
        // The delta of 0.001 is there because the charge is compared as a double.
        assertEquals(1100, saved[0].getFactCharge(), 0.001); // 880 and the level-1 add-on of 220
        // Status 1 is the state in which the order waits for payment.
        assertEquals(1, saved[0].getCurrentStatus());
        // Exactly one stored order for the person, carrying the booking id the form chose.
        List<JsonObject> orders = Store.where("physicalOrder", "personIdNo", UserManager.getInstance().getPersonId());
        assertEquals(1, orders.size());
        assertEquals(5001, orders.get(0).get("bookingIdNo").getAsInt());
    }

    /**
     * Cells that are not Calendar objects are skipped, and month and day are both compared so a
     * same-numbered day of a neighbouring month is not picked. The position doubles as the id, and
     * if nothing matches the method does nothing and the caller's wait tries again.
     */
    private static void clickDay(CalendarView calendar, Calendar day) {
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            Object item = calendar.getAdapter().getItem(i);
            if (item instanceof Calendar && ((Calendar) item).get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)
                    && ((Calendar) item).get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                calendar.onItemClick(calendar, null, i, i);
                return;
            }
        }
    }
}
