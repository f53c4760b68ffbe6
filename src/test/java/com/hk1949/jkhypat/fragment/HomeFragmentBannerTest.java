/*
 * Checks that the home banner shows the home advertisements that are on and that each picture
 * opens the right screen. MainActivity is built, and the test waits until the banner's dot strip
 * has two children, one per advertisement. Every picture page is then clicked and all intents
 * started since are drained, keeping class names and skipping intents without a component. The
 * collected set must be exactly the physical exam detail screen and the product detail screen.
 */
package com.hk1949.jkhypat.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.jkhypat.product.ProductDetailActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home banner shows the home advertisements that are on, and each picture opens the
 * screen of its advertisement's type.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentBannerTest {

    @Test
    public void bannerShowsTheHomeAdsAndOpensThem() {
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        final ViewGroup banner = (ViewGroup) main.findViewById(R.id.banner);
        // The banner's second child is the dot strip, with one dot per loaded picture.
        final ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        VolleyWait.until(() -> dots.getChildCount() == 2);

        // The first child is the pager of pictures; its children are the pages laid out so far.
        ViewPager pictures = (ViewPager) banner.getChildAt(0);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < pictures.getChildCount(); i++) {
            pictures.getChildAt(i).performClick();
            // Drains every intent started so far, so intents from earlier clicks or from startup
            // are not counted for the wrong picture.
            for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) { // not the start's permission request
                    opened.add(started.getComponent().getClassName());
                }
            }
        }
        // Runs any main-thread work the clicks queued before the set is compared.
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> expected = new HashSet<>();
        expected.add(PhysicalExamDetailActivity.class.getName());
        expected.add(ProductDetailActivity.class.getName());
        // A set comparison ignores order and duplicate opens.
        assertEquals(expected, opened);
    }
}
