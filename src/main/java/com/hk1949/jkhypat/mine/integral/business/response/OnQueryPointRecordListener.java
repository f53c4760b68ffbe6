/*
 * Callback pair through which PointRequester.queryPointRecord delivers the parsed history list or
 * an error.
 */
package com.hk1949.jkhypat.mine.integral.business.response;

import com.hk1949.jkhypat.mine.integral.data.model.PointRecord;

import java.util.List;

public interface OnQueryPointRecordListener {
    void onQueryPointRecordSuccess(List<PointRecord> data);

    void onQueryPointRecordFail(Exception error);
}
