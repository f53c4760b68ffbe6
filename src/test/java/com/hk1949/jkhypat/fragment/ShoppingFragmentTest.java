/*
 * Both tests log in, build MainActivity with "index" 4 and read, from the WebView's Robolectric
 * shadow, the last URL the mall view was told to load; no page is fetched. The first test also
 * finds the ShoppingFragment among the support fragments and calls its bridge method directly,
 * then checks that the Mine tab is selected. The second test checks the URL's scheme and token.
 */
package com.hk1949.jkhypat.fragment;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web mall tab: the mall page is loaded for the logged-in user, and its "Mine" bridge
 * call switches to the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingFragmentTest {

    @Test
    public void loadsTheMallAndItsBridgeOpensMine() throws Exception {
        LoggedIn.as("13800001016", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 4)).setup().get();
        // Runs the tab's posted setup so the WebView has been asked to load before the URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) main.findViewById(R.id.web_shopping)).getLastLoadedUrl();
        // The URL is the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.contains("#/mall/home") && url.contains("token="));

        ShoppingFragment mall = null;
        // Keeps the last ShoppingFragment found; if there is none, mall stays null and the call
        // below throws.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShoppingFragment) {
                mall = (ShoppingFragment) fragment;
            }
        }
        // Called directly, as the page's script would call it; the idle runs the tab switch if it
        // was posted.
        mall.gotoPeopleCenter();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());
    }

    @Test
    public void theMallPageWithTheTokenIsLoadedOverHttps() throws Exception {
        LoggedIn.as("13800001016", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 4)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) main.findViewById(R.id.web_shopping)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.contains("token="));
    }
}
