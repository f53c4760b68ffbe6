/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android.bt.command.bpm;

import com.hlmt.android.bt.command.BTCommand;

/** Reads every record of a blood-pressure meter; finished once its answer has come. */
public class CommandGetDeviceAllRecords extends BTCommand {
    private boolean finished;

    public boolean getFinished() {
        return finished;
    }
}
