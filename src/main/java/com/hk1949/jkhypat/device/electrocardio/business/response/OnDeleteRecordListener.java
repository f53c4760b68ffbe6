/*
 * Tells the caller whether deleteMeasureRecord removed the record; a fail carries the cause.
 */
package com.hk1949.jkhypat.device.electrocardio.business.response;

public interface OnDeleteRecordListener {
    void onDeleteRecordSuccess();

    void onDeleteRecordFail(Exception exception);
}
