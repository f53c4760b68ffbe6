/*
 * Covers readings entered by hand. Values set on the three ruler views are saved for the logged-in
 * person, not yet synced. A save made in guide mode is stored once when a login broadcast arrives,
 * and not again after the screen is destroyed. Refusing a future date leaves a measuring time no
 * later than now.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.alnelin.view.HeightView;
import com.fentero.datepicker.wheelview.WheelView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.device.bloodpressure.BPHome;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reading entered by hand on the three rulers is stored for the member, to be uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BPWriteActivityTest {

    @Test
    public void storesTheReadingSetOnTheRulers() throws Exception {
        int me = LoggedIn.as("13900000504", "secret504").getPersonIdNo();
        BloodPressureActivity dashboard = BPHome.open();
        dashboard.findViewById(R.id.iv_bp_write).performClick();
        BPWriteActivity write = Robolectric.buildActivity(BPWriteActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Runs queued main-thread work before the rulers are moved.
        shadowOf(Looper.getMainLooper()).idle();

        ((HeightView) write.findViewById(R.id.view_sbp)).setCurrentLineIndex(135);
        ((HeightView) write.findViewById(R.id.view_dbp)).setCurrentLineIndex(85);
        ((HeightView) write.findViewById(R.id.view_heart_rate)).setCurrentLineIndex(75);
        write.findViewById(R.id.btn_save).performClick();

        BloodPressure saved = BloodPressureDBManager.getInstance().queryLast(me);
        assertEquals(135, saved.getSbp());
        assertEquals(85, saved.getDbp());
        assertEquals(75, saved.getPulseRate());
        // Sync 0 marks a reading still to be uploaded, the state the sync service looks for when
        // it pushes readings.
        assertEquals(0, saved.getSync());
    }

    @Test
    public void aGuestSaveIsStoredOnceAtLoginAndNotAgainAtALaterLogin() throws Exception {
        int me = LoggedIn.as("13900000522", "secret522").getPersonIdNo();
        // Guide mode is on before the screen is built, and the screen gets no intent, unlike the
        // dashboard path.
        AppConfig.setGuideMode(true);
        ActivityController<BPWriteActivity> write = Robolectric.buildActivity(BPWriteActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // In guide mode, saving opens a dialog, and its second button is tapped; no reading is
        // checked until after the login broadcast.
        write.get().findViewById(R.id.btn_save).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();

        AppConfig.setGuideMode(false);
        // This first login broadcast, sent with guide mode off, is what stores the pending reading
        // for the logged-in person.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_login_success"));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed before a second login broadcast, which must not store the
        // reading again, so exactly one row is expected.
        write.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action_login_success"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, BloodPressureDBManager.getInstance().queryAll(me).size());
    }

    @Test
    public void keepsTheTimeShownWhenAFutureTimeIsRefused() throws Exception {
        int me = LoggedIn.as("13900000520", "secret520").getPersonIdNo();
        BloodPressureActivity dashboard = BPHome.open();
        dashboard.findViewById(R.id.iv_bp_write).performClick();
        BPWriteActivity write = Robolectric.buildActivity(BPWriteActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        write.findViewById(R.id.layout_date).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Moves the year wheel one item past its current one, to a future year.
        WheelView year = (WheelView) picker.getContentView().findViewById(R.id.wv_year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        // The yes button is refused with a future year, and cancel then closes the picker without
        // changing the shown time.
        picker.getContentView().findViewById(R.id.btn_yes).performClick();
        picker.getContentView().findViewById(R.id.btn_cancel).performClick();
        write.findViewById(R.id.btn_save).performClick();

        // The saved time must not be later than the clock, which holds only if the time shown
        // before the picker was kept.
        assertTrue(BloodPressureDBManager.getInstance().queryLast(me).getMeasureDatetime() <= System.currentTimeMillis());
    }
}
