package com.hk1949.jkhypat.account;

import android.app.Activity;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the next screen of the given class that was started for a result (Robolectric
 * records every start, in order, for the whole application).
 */
public final class StartedScreens {

    private StartedScreens() {
    }

    public static ShadowActivity.IntentForResult forResult(Activity from, Class<?> type) {
        ShadowActivity shadow = shadowOf(from);
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }
}
