/*
 * Callback for a batched save: success passes the saved records, and failure passes the exception.
 */
package com.hk1949.jkhypat.device.business.response;

import android.support.annotation.NonNull;

import java.util.List;

public interface OnDeviceDataSaveBatchedListener<T> {
    void onDeviceDataSaveBatchedSuccess(@NonNull List<T> datas);
    void onDeviceDataSaveBatchedFail(Exception exception);
}
