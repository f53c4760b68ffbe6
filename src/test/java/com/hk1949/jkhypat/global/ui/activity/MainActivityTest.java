/*
 * Every test builds MainActivity against the local server in guide mode and asks shownTab which
 * fragment in the main frame is visible. shownTab first idles the main looper so that pending
 * fragment transactions are committed. Tabs are chosen by the extras on start, by a new intent, by
 * a bottom-bar click and by a direct setTabSelection call.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.fragment.MineFragment;
import com.hk1949.jkhypat.fragment.PreselectFragment;
import com.hk1949.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the tab comes from "key_launch_page" or "index", on start and on a new
 * intent; the bottom bar switches tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
    }

    private static Class<?> shownTab(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // getFragments may hold null entries, which are skipped; if several frame fragments
            // are visible, the last one wins.
            if (fragment != null && fragment.getId() == R.id.mainframe && !fragment.isHidden()) {
                shown = fragment;
            }
        }
        // Null when no fragment in the main frame is visible.
        return shown == null ? null : shown.getClass();
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void extrasPickTheTabOnStartAndOnNewIntent() {
        // key_launch_page 2 opens the messages tab at start.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, main().putExtra("key_launch_page", 2)).setup();
        assertEquals(MessageFragment.class, shownTab(controller.get()));
        // newIntent delivers the intent to the running activity; "index" 3 must then switch to the
        // catalogue tab.
        controller.newIntent(main().putExtra("index", 3));
        assertEquals(PreselectFragment.class, shownTab(controller.get()));
        // The bottom bar's button must follow the tab chosen by the intent.
        assertTrue(controller.get().findViewById(R.id.tab_preselect).isSelected());
    }

    @Test
    public void homeByDefaultAndBottomBarSwitches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, main()).setup().get();
        assertEquals(HomeFragment.class, shownTab(main));
        main.findViewById(R.id.tab_mine).performClick();
        assertEquals(MineFragment.class, shownTab(main));
        // setTabSelection is public and is called directly with the home tab's index 0.
        main.setTabSelection(0);
        assertEquals(HomeFragment.class, shownTab(main));
    }
}
