// Stand-in for the Hyphenate chat SDK's EMMipushReceiver (Xiaomi push for offline messages). The
// push service can't be had and the in-process chat service is never offline, so a broadcast that
// reaches it carries nothing to hand on.
package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EMMipushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
