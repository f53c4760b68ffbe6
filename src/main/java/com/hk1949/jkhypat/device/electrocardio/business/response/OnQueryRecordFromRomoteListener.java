/*
 * Receives queryRecordDetailFromRemote's result: the record exactly as the server returned it, or
 * the failure's cause.
 */
package com.hk1949.jkhypat.device.electrocardio.business.response;

import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;

public interface OnQueryRecordFromRomoteListener {
    void onQueryRecordFromRomoteSuccess(EcgMeasureRecord recordDetail);

    void onQueryRecordFromRomoteFail(Exception e);
}
