/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android.bt;

import com.hlmt.android.bt.command.BTCommand;

/**
 * A link to one meter. The app only declares fields of this type and never opens a link (its
 * meters are reached through Android's Bluetooth LE API), so this link is never connected and the
 * app only sends on it after checking isConnected().
 */
public class BlueToothDeviceConnection {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void stop() {
        connected = false;
    }

    public void sendBTCommand(BTCommand command) {
        // No meter is ever attached to this link, so there is nobody to send the command to.
    }
}
