/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android.bt.handler;

import com.hlmt.android.bt.BTInfo;
import com.hlmt.tools.wt.hl620.WTRecord;

/** Link events of a meter; subclasses override the ones they need. */
public class BlueToothConnectionCallbackHandler {
    public void DeviceConnected(BTInfo aBTInfo) {
    }

    public void DeviceConnectionLost(BTInfo aBTInfo) {
    }

    public void DeviceHL620Data(BTInfo aBTInfo, WTRecord aWTRecord) {
    }

    public void DeviceHL620DataError(BTInfo aBTInfo, String sErrorString) {
    }

    public void DeviceRemotePhysicalStarting(BTInfo aBTInfo) {
    }

    public void DeviceUserChanged(BTInfo aBTInfo, int iUser) {
    }
}
