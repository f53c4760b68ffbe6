package com.hk1949.jkhypat.device.bloodsugar.device;

import android.support.annotation.UiThread;

/**
 * 设备连接状态变化的监听器
 *
 */

public interface OnDeviceStatusListener
{

    /**
     * 连接成功
     */
    @UiThread
    void onConnect();

    /**
     * 断开连接
     */
    @UiThread
    void onDisconnect();

}
