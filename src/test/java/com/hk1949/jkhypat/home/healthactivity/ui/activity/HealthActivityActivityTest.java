package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 98: the home tab's services "more" lists the health activities; one opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthActivityActivityTest {

    @Test
    public void listAndOpenAnActivity() {
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_more_service).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthActivityActivity.class.getName(), started.getComponent().getClassName());

        HealthActivityActivity list = Robolectric.buildActivity(HealthActivityActivity.class, started).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.lv_list);
        VolleyWait.until(() -> rows.getAdapter().getCount() == 2);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.layout_item).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("冬季健步走", ((HealthActivity) detail.getSerializableExtra("key_activity")).getActivityInfo().getActivityName());
    }
}
