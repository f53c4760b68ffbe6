/*
 * Delivers the GroupPhysicalBookingTime list of a group booking on success, or the exception on
 * failure.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.physicalexam.data.model.GroupPhysicalBookingTime;
import java.util.List;

public interface OnGetGroupBookingTimeListener {
    void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> bookingTimes);

    void onGetGroupBookingTimeFail(Exception e);
}
