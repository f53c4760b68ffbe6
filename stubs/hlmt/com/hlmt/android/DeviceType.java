/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android;

/** Kind of meter on a link; NONE until a device has been detected. */
public class DeviceType {
    public static final int NONE = 0;
}
