/*
 * Test helper that opens a fresh MainActivity, switches to the mine tab and taps the given row. It
 * then drains the activity's started intents until one names the expected class. If none does, the
 * test fails.
 */
package com.hk1949.jkhypat.account;

import android.content.Intent;
import android.os.Looper;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test entry: the "mine" tab of the main screen, where a row is tapped; returns the intent of the
 * screen the row opens.
 */
public final class MineTab {

    private MineTab() {
    }

    public static Intent tap(int rowId, Class<?> expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Runs posted work from the tab switch before the row is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(rowId).performClick();
        // Intents for other classes, or with no component, are dropped as the loop goes.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && expected.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        // Always fails here, with the class name in the message. The return after it only meets
        // Java's need for a returned value.
        assertNotNull(expected.getSimpleName() + " not opened", null);
        return null;
    }
}
