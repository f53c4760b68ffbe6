/*
 * Callbacks for the meter connecting and disconnecting, both marked to run on the UI thread.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.support.annotation.UiThread;

/**
 * 血压计状态接口，根据这个接口，用户可以直接获得血压计的连接和断开情况，从而通过设置界面上的标志给予用户提示
 */
public interface OnDeviceStatusListener {

    @UiThread
    void onConnect();

    @UiThread
    void onDisconnect();
}
