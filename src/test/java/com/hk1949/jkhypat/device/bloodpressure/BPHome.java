package com.hk1949.jkhypat.device.bloodpressure;

import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.PopupWindow;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test entry: the blood-pressure dashboard, opened the way the home tab opens it (its iv_bp icon),
 * its "more" menu, and readings saved on the phone before a test.
 */
public final class BPHome {

    private BPHome() {
    }

    public static BloodPressureActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_bp).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BloodPressureActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BloodPressureActivity.class, started).setup().get();
    }

    /** Taps an item (layoutMember, layoutGoal, layoutRemind, layoutSync) of the title bar's menu. */
    public static void menu(BloodPressureActivity dashboard, int itemId) {
        dashboard.findViewById(R.id.iv_top_right).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = more.getContentView().findViewById(itemId);
        item.performClick();
    }

    /** A reading stored on the phone (not yet uploaded), measured minutesAgo before now. */
    public static BloodPressure saved(int personIdNo, int sbp, int dbp, int pulse, int minutesAgo) {
        BloodPressure bp = new BloodPressure();
        bp.setUuid("bp-" + sbp + "-" + minutesAgo);
        bp.setPersonIdNo(personIdNo);
        bp.setSbp(sbp);
        bp.setDbp(dbp);
        bp.setPulseRate(pulse);
        bp.setMeasureDatetime(System.currentTimeMillis() - minutesAgo * 60000L);
        bp.setModifyDatetime(bp.getMeasureDatetime());
        bp.setMeasureDayRange(bp.getDayRangeByTime());
        BloodPressureDBManager.getInstance().insert(bp, personIdNo);
        return bp;
    }
}
