/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android.bt.command;

import com.hlmt.android.bt.handler.BlueToothCommandCallbackHandler;

import java.util.ArrayList;
import java.util.List;

/** A command for a meter; its answer goes to the handler set on it. */
public class BTCommand {
    private BlueToothCommandCallbackHandler callBackHandler;
    private final List<BTCommand> extraCommands = new ArrayList<>();

    public void setCallBackHandler(BlueToothCommandCallbackHandler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    /** Queues a command to go out on the same link after this one. */
    public void sendExtraCommands(BTCommand command) {
        if (command != this) {
            extraCommands.add(command);
        }
    }
}
