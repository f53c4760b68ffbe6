/*
 * Callback for fetching device records: success passes the list, and failure passes the exception.
 */
package com.hk1949.jkhypat.device.business.response;

import android.support.annotation.NonNull;

import java.util.List;

public interface OnGetDeviceDataListener<T>{
    void onGetDeviceDataSuccess(@NonNull List<T> datas);
    void onGetDeviceDataFail(Exception exception);
}
