/*
 * Walks the discomfort flow end to end under Robolectric: the home screen's discomfort icon starts
 * DiscomfortActivity, whose title button starts NewAddDiscomfortActivity for a result, and the
 * saved form's result is then handed back so the record list reloads. The same ListView is kept
 * across the round trip, so one list is checked empty first and with a single record at the end.
 * Server work is awaited through VolleyWait conditions rather than by idling the looper alone.
 */
package com.hk1949.jkhypat.home.discomfort;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's discomfort entry lists the user's records; the title's right button
 * opens the by-body-part form, whose chosen labels and remark are saved and then listed.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscomfortActivityTest {

    @Test
    public void chosenDiscomfortsAreSavedAndListed() throws Exception {
        // Logs in before MainActivity is built so the home screen and the record list load for
        // this account; the empty-list check below depends on the account having no records yet.
        LoggedIn.as("13800001211", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted work, so the home tab's views exist before the
        // discomfort icon is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_discomfort).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscomfortActivity.class.getName(), opened.getComponent().getClassName());
        DiscomfortActivity records = Robolectric.buildActivity(DiscomfortActivity.class, opened).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.lv_discomfort_record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        records.findViewById(R.id.tv_title_right).performClick();
        // The title button starts the form for a result, so it is read from the for-result queue;
        // its intent is also needed later to deliver that result.
        ShadowActivity.IntentForResult add = shadowOf(records).getNextStartedActivityForResult();
        assertEquals(NewAddDiscomfortActivity.class.getName(), add.intent.getComponent().getClassName());
        final NewAddDiscomfortActivity form = Robolectric.buildActivity(NewAddDiscomfortActivity.class, add.intent).setup().get();
        final ListView parts = (ListView) form.findViewById(R.id.lv_discomfort);
        // The form fills its body parts asynchronously; getView below needs the adapter set and
        // holding all five rows first.
        VolleyWait.until(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 5);
        // second body part (chest): tap its first and third labels, then the first again to undo it
        View chestRow = parts.getAdapter().getView(1, null, parts);
        assertEquals("胸部", ((TextView) chestRow.findViewById(R.id.tv_part)).getText().toString());
        GridView grid = (GridView) chestRow.findViewById(R.id.gv_content);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        // The second tap on the first label deselects it, leaving only the third label chosen; the
        // single label checked in the listed row comes from that.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ((EditText) form.findViewById(R.id.et_other_discomfort)).setText("夜间明显");
        form.findViewById(R.id.btn_save_discomfort).performClick();
        // The form finishes once its save completes, so isFinishing is the sign that its RESULT_OK
        // has been set.
        VolleyWait.until(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Results are not passed between separately built activities, so the form's result is
        // delivered to the record list by hand with the original request intent; the list is
        // expected to reload from it.
        shadowOf(records).receiveResult(add.intent, Activity.RESULT_OK, null);
        VolleyWait.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // text1 carries the chosen label and text2 ends with the typed remark, so both parts of
        // the saved form show in the one row.
        assertEquals("心悸", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().endsWith("夜间明显"));
    }
}
