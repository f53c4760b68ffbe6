/*
 * Models one calendar day as a date plus a list of nested Booking periods. Each Booking carries
 * its own id, start and end times, and two head counts that together show how full the period is.
 * Both levels are plain beans with getters and setters and no logic.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;
import java.util.List;

/**
 * One day of a hospital's group-exam calendar with its booking periods.
 */
public class GroupPhysicalBookingTime extends DataModel {
    private long date;
    /**
     * Unlike childList in ExamProjectCategory, this list has no initializer, so getBookings
     * returns null until setBookings is called.
     */
    private List<Booking> bookings;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public List<Booking> getBookings() {
        return bookings;
    }

    public void setBookings(List<Booking> bookings) {
        this.bookings = bookings;
    }

    /**
     * A booking period of the day: its time span, how many may book it and how many have.
     */
    public static class Booking extends DataModel {
        private int bookingIdNo;
        private long bookingStartTime;
        private long bookingEndTime;
        /**
         * The places left in a period can be read as limitPersonCount minus currentPersonCount:
         * for example, 20 and 17 leave 3. Nothing here keeps the current count at or below the
         * limit, and nothing stops either count from going negative.
         */
        private int limitPersonCount;
        private int currentPersonCount;

        public int getBookingIdNo() {
            return bookingIdNo;
        }

        public void setBookingIdNo(int bookingIdNo) {
            this.bookingIdNo = bookingIdNo;
        }

        public long getBookingStartTime() {
            return bookingStartTime;
        }

        public void setBookingStartTime(long bookingStartTime) {
            this.bookingStartTime = bookingStartTime;
        }

        public long getBookingEndTime() {
            return bookingEndTime;
        }

        public void setBookingEndTime(long bookingEndTime) {
            this.bookingEndTime = bookingEndTime;
        }

        public int getLimitPersonCount() {
            return limitPersonCount;
        }

        public void setLimitPersonCount(int limitPersonCount) {
            this.limitPersonCount = limitPersonCount;
        }

        public int getCurrentPersonCount() {
            return currentPersonCount;
        }

        public void setCurrentPersonCount(int currentPersonCount) {
            this.currentPersonCount = currentPersonCount;
        }
    }
}
