/*
 * Robolectric tests of the temperature screen and the plan list it leads to. Rows are written
 * straight into the server Store before the screen starts. Each test logs in as its own account
 * through LoggedIn, builds the activity, and waits through VolleyWait until the network-filled
 * views settle, then checks their text or the next started intent. A screen reached by a click is
 * built from the intent the earlier activity recorded, so the click must come before
 * getNextStartedActivity.
 */
package com.hk1949.jkhypat.device.temperature;

import android.app.Dialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentero.datepicker.wheelview.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nothing in the app opens this screen; started directly: the temperature screen shows
 * the member's latest reading from the server, also one just picked on the add screen; its plan
 * entry opens the temperature plans under their title, with a back button.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureActivityTest {

    @Test
    public void showsTheLatestReading() throws Exception {
        // The person id returned by the login is the owner written into every seeded row, so the
        // screen reads back this account's readings only.
        int me = LoggedIn.as("13900000621", "secret621").getPersonIdNo();
        // latest is one minute in the past, and the older reading sits 3,600,000 ms (one hour)
        // before it, so 37.8 is the newest row and the one the screen must pick.
        long latest = System.currentTimeMillis() - 60000;
        reading(me, 36.6, latest - 3600000);
        reading(me, 37.8, latest);

        TemperatureActivity screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        TextView last = (TextView) screen.findViewById(R.id.tv_last_temperature);
        // The reading arrives asynchronously, so the test waits for any text before asserting;
        // checking at once would see an empty view.
        VolleyWait.until(() -> last.getText().length() > 0);

        assertEquals("37.8", last.getText().toString());
        // The expected date is the same millisecond value stored as measureDatetime, formatted to
        // minutes, so seconds in latest do not affect the match.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(latest)),
                ((TextView) screen.findViewById(R.id.tv_last_datetime)).getText().toString());
    }

    @Test
    public void showsAReadingPickedOnTheAddScreenAsPicked() throws Exception {
        LoggedIn.as("13900000627", "secret627");
        TemperatureActivity screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        screen.findViewById(R.id.layout_record).performClick();
        // The add screen is built from the intent that the record entry started, so it runs with
        // what the temperature screen passed it.
        AddTemperatureActivity add = Robolectric.buildActivity(AddTemperatureActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.btn_record).performClick();
        // The picker is the latest dialog shown after the record button; its two wheels are set
        // and then confirmed with btn_yes.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wv_1)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.wv_2)).setCurrentItem(8);
        picker.findViewById(R.id.btn_yes).performClick();
        // The top-right text saves the reading while the temperature screen is still alive, and
        // that screen is expected to refresh its latest value.
        add.findViewById(R.id.lay_right_text).performClick();

        TextView last = (TextView) screen.findViewById(R.id.tv_last_temperature);
        // Waiting for a "37" prefix rather than any text keeps the test from asserting before the
        // new value is shown.
        VolleyWait.until(() -> last.getText().toString().startsWith("37"));
        assertEquals("37.8", last.getText().toString());
    }

    @Test
    public void thePlanEntryListsTemperaturePlansUnderTheirTitle() throws Exception {
        LoggedIn.as("13900000628", "secret628");
        TemperatureActivity screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        screen.findViewById(R.id.layout_fat).performClick();
        LowingTSchemeActivity plans = Robolectric.buildActivity(LowingTSchemeActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        // getRefreshableView returns the ListView inside the pull-to-refresh wrapper, whose
        // adapter fills once the plans load.
        ListView list = ((PullToRefreshListView) plans.findViewById(R.id.listView)).getRefreshableView();
        VolleyWait.until(() -> list.getAdapter().getCount() > 0);
        assertEquals("强质方案", ((TextView) plans.findViewById(R.id.tx_top_title)).getText().toString());
        plans.findViewById(R.id.iv_top_left_layout).performClick();
        // The back button is expected to finish the plans activity rather than start another
        // screen.
        assertTrue(plans.isFinishing());
    }

    @Test
    public void anAddedPlanOpensWithTheNumberWhoCompletedIt() throws Exception {
        int me = LoggedIn.as("13900000629", "secret629").getPersonIdNo();
        // The user joins plan 4 without completing it, and a second person, with an id 1000 higher
        // so it cannot clash, joins and completes it; the completed count for plan 4 is therefore
        // 1.
        joinPlan4(me, false);
        joinPlan4(me + 1000, true);
        LowingTSchemeActivity plans = Robolectric.buildActivity(LowingTSchemeActivity.class).setup().get();

        ListView list = ((PullToRefreshListView) plans.findViewById(R.id.listView)).getRefreshableView();
        // The wrapped adapter is used so that position 0 is the first plan row and not a header of
        // the pull-to-refresh list.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The wait ends only when the first row's button shows "已添加", which means the user's own
        // registration has been loaded.
        VolleyWait.until(() -> rows.getCount() > 0 && "已添加".equals(
                ((TextView) rows.getView(0, null, list).findViewById(R.id.btn_event)).getText().toString()));
        rows.getView(0, null, list).findViewById(R.id.btn_event).performClick();
        // The -1 default tells a missing extra apart from a real count of zero.
        assertEquals(1, shadowOf(plans).getNextStartedActivity().getIntExtra("completeCount", -1));
    }

    /**
     * Writes one planRegister row for plan 4; complete is 2 and completeStatus true for a
     * completed registration, otherwise 0 and false.
     */
    private static void joinPlan4(int personIdNo, boolean completed) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("planIdNo", 4);
        row.addProperty("complete", completed ? 2 : 0);
        row.addProperty("completeStatus", completed);
        row.addProperty("modifyLastTime", System.currentTimeMillis());
        Store.insert("planRegister", "registerIdNo", row);
    }

    /**
     * Writes one temperature row with deleteFlag 0 and the same time as measure and modify time.
     */
    private static void reading(int personIdNo, double temperature, long at) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("temperature", temperature);
        row.addProperty("measureDatetime", at);
        row.addProperty("modifyDatetime", at);
        row.addProperty("deleteFlag", 0);
        Store.insert("temperature", "temperatureIdNo", row);
    }
}
