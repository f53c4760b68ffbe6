/*
 * Prunes a booking-time list in place. Dates with a null or empty bookings list are dropped.
 * Within the other dates, bookings whose current count equals their limit are removed. The
 * caller's list and the nested booking lists are changed directly.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysicalBookingTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 团检可预约时间
 */

public final class GroupPhysicalTimeProcessor {

    public static void filterAppointFullDate(List<GroupPhysicalBookingTime> groupPhysicalBookingTimes) {

        // Removals are collected first and applied after the loops, so indexing is not disturbed
        // mid-iteration.
        List<GroupPhysicalBookingTime> needRemoveDate = new ArrayList<>();

        for (int i = 0; i < groupPhysicalBookingTimes.size(); i++) {
            GroupPhysicalBookingTime g = groupPhysicalBookingTimes.get(i);
            if (g.getBookings() == null || g.getBookings().isEmpty()) {
                needRemoveDate.add(g);
                continue;
            }

            List<GroupPhysicalBookingTime.Booking> needRemoveBooking = new ArrayList<>();
            for (int j = 0; j < g.getBookings().size(); j++) {
                GroupPhysicalBookingTime.Booking booking = g.getBookings().get(j);
                // Only exact equality counts as full: limit 10 with current 10 is removed, with
                // current 9 it stays.
                if (booking.getLimitPersonCount() == booking.getCurrentPersonCount()) {
                    needRemoveBooking.add(booking);
                }
            }
            // A date left with no bookings after this step is kept, because emptiness was tested
            // before pruning.
            g.getBookings().removeAll(needRemoveBooking);
        }

        // removeAll matches entries with equals.
        groupPhysicalBookingTimes.removeAll(needRemoveDate);
    }

}
