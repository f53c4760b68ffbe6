package com.hk1949.jkhypat.device.bloodsugar.device;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugarData;

import java.util.List;

/**
 * 解析数据的监听器
 *
 */

public interface OnParseDataListener
{

    /**
     * 当数据解析完成后，出发方法，dataList即为解析完成后得到的数据
     * @param dataList
     */
    @UiThread
    void onQueryData(@NonNull List<BloodSugarData> dataList);

}
