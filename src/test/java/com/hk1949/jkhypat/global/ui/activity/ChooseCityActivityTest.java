/*
 * Opens MainActivity in guide mode, clicks the home tab's city, captures the intent started for
 * result and builds ChooseCityActivity from it. It then types a search and picks the only match.
 * The test checks the result the picker sets and HomeFragment.cityCode, a static field, which must
 * become "330100". setUp clears the stored city history, so only the server's cities fill the
 * list.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.fragment.HomeFragment;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's city opens the city picker; a search narrows the server's cities, and the
 * picked city goes back to the home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    @Before
    public void setUp() {
        // The local server supplies the city list, and guide mode keeps the app logged out.
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
        // no recent cities left by an earlier test (the cache keeps the first test's folder)
        CacheUtil cache = CacheUtil.getInstance();
        cache.clearTypeCacheFolder(cache.getContext().getFilesDir(), "cache_city_history");
    }

    @Test
    public void searchAndPickACity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tvCity).performClick();
        // The picker must be started for result so that it can hand the city back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseCityActivity.class.getName(), request.intent.getComponent().getClassName());

        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class, request.intent).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.listView);
        // More than one row means the full list has arrived before it is filtered.
        VolleyWait.until(() -> list.getAdapter().getCount() > 1);
        ((EditText) picker.findViewById(R.id.etSearch)).setText("杭州");
        // Typing filters the list; the test waits until a single row is left.
        VolleyWait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("330100", ((City) list.getAdapter().getItem(0)).getCityCode());

        // Clicking a row built by getView runs that row's listener, which sets the result and the
        // static city code.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("杭州市", ((City) shadowOf(picker).getResultIntent().getSerializableExtra("city")).getCityName());
        // HomeFragment.cityCode is static, so the pick shows there even though the result is never
        // delivered back to MainActivity.
        assertEquals("330100", HomeFragment.cityCode);
    }
}
