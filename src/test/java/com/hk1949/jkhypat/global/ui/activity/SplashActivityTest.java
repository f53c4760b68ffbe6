/*
 * Checks the splash by its timing. runFor moves the main looper's clock on, running delayed
 * messages as they fall due. On a first install the guide appears at about 2000 ms: still gone at
 * 1900, visible after 100 more. A later launch, after a first splash has run its 2000 ms and been
 * destroyed, starts MainActivity at about 1500 ms: nothing at 1400, started after 100 more.
 * Splashes destroyed before their delay ends start nothing.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a first install shows the guide, whose "taste" button or a login opens
 * the main screen; a later launch of the same version goes to the main screen after the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
    }

    /** Runs the main looper on; setting up an activity already moves the clock a few frames. */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent nextStarted() {
        // Pops the application's next started activity, or null if none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstInstallShowsGuideAndTasteOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runFor(1900);
        assertEquals(View.GONE, splash.findViewById(R.id.layout_guide).getVisibility());
        runFor(100);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_guide).getVisibility());
        // While the guide shows, nothing has been started yet.
        assertNull(nextStarted());
        splash.findViewById(R.id.taste).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the main screen also finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginFromTheGuideOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runFor(2000);
        splash.findViewById(R.id.login).performClick();
        // Discards the login screen that the click started, so the next pop is the main screen.
        nextStarted();
        // The broadcast stands for a finished login; runFor(0) runs its delivery, after which the
        // main screen must have been started.
        splash.sendBroadcast(new Intent("action_login_success"));
        runFor(0);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sameVersionSkipsGuideAndOpensMainAfterSplash() {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        runFor(2000);
        // The first splash is torn down completely before the second is built.
        first.pause().stop().destroy();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runFor(1400);
        assertNull(nextStarted());
        runFor(100);
        // The second splash never shows the guide.
        assertEquals(View.GONE, second.findViewById(R.id.layout_guide).getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void closingTheSplashOpensNoMainScreen() {
        // Both splashes are destroyed before their delays end, so running 2000 ms afterwards must
        // start nothing.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        runFor(2000);
        assertNull(nextStarted());
    }
}
