package com.hk1949.jkhypat.device.bloodsugar;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test entry: the blood-sugar dashboard, opened the way the home tab opens it (its iv_bs icon),
 * its "more" menu, and readings saved on the phone before a test.
 */
public final class BSHome {

    private BSHome() {
    }

    public static BloodSugarActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_bs).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BloodSugarActivity.class.getName(), started.getComponent().getClassName());
        BloodSugarActivity dashboard = Robolectric.buildActivity(BloodSugarActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Taps an item (layoutMember, layoutGoal, layoutRemind, layoutSync) of the title bar's menu. */
    public static void menu(BloodSugarActivity dashboard, int itemId) {
        dashboard.findViewById(R.id.iv_top_right).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = more.getContentView().findViewById(itemId);
        item.performClick();
    }

    /** A reading stored on the phone (not yet uploaded), measured minutesAgo before now. */
    public static BloodSugar saved(int personIdNo, float value, int condition, int minutesAgo) {
        BloodSugar bs = new BloodSugar();
        bs.setUuid("bs-" + value + "-" + minutesAgo);
        bs.setPersonIdNo(personIdNo);
        bs.setBloodGlucose(value);
        bs.setMeasureCondition(condition);
        bs.setMeasureDatetime(System.currentTimeMillis() - minutesAgo * 60000L);
        bs.setModifyDatetime(bs.getMeasureDatetime());
        BSDBManager.getInstance(RuntimeEnvironment.getApplication()).insert(bs, personIdNo);
        return bs;
    }
}
