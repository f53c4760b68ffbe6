package com.hk1949.jkhypat.device.bmi;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test entry: the weight/body-fat dashboard, opened the way the home tab opens it (its iv_bmi
 * icon), its "more" menu, and readings saved on the phone before a test.
 */
public final class BFHome {

    private BFHome() {
    }

    public static BodyFatActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_bmi).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BodyFatActivity.class.getName(), started.getComponent().getClassName());
        BodyFatActivity dashboard = Robolectric.buildActivity(BodyFatActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Taps an item (layoutMember, layoutGoal, layoutRemind, layoutSync) of the title bar's menu. */
    public static void menu(BodyFatActivity dashboard, int itemId) {
        dashboard.findViewById(R.id.iv_top_right).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = more.getContentView().findViewById(itemId);
        item.performClick();
    }

    /** A reading stored on the phone (not yet uploaded), measured minutesAgo before now. */
    public static BMI saved(int personIdNo, double weight, double bmi, double fat, int minutesAgo) {
        BMI bean = new BMI();
        bean.setUuid("bf-" + weight + "-" + minutesAgo);
        bean.setPersonIdNo(personIdNo);
        bean.setWeight(weight);
        bean.setBmi(bmi);
        bean.setFatPrecentage(fat);
        bean.setMeasureDatetime(System.currentTimeMillis() - minutesAgo * 60000L);
        bean.setModifyDatetime(bean.getMeasureDatetime());
        BmiDBManager.getInstance(RuntimeEnvironment.getApplication()).insert(bean, personIdNo);
        return bean;
    }
}
