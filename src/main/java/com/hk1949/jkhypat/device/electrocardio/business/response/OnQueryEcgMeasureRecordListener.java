/*
 * Receives queryAllMeasureRecord's merged list: server records first with sync 1, then the phone's
 * unsent ones.
 */
package com.hk1949.jkhypat.device.electrocardio.business.response;

import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;

import java.util.List;

public interface OnQueryEcgMeasureRecordListener {
    void onQueryEcgMeasureRecordSuccess(List<EcgMeasureRecord> ecgMeasureRecords);

    void onQueryEcgMeasureRecordFail(Exception error);
}
