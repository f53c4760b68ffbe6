/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android.bt.command.bpm;

import com.hlmt.android.bt.command.BTCommand;

public class CommandRemoteStop extends BTCommand {
}
