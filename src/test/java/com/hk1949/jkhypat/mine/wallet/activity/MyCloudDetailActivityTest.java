/*
 * Seeds two cloud records for the logged-in user in the Store's cloudRecord table, opens the
 * detail screen under Robolectric and waits for the list to load. It then builds the first two
 * data rows through the adapter and checks their content and signed amount text. The record helper
 * writes one JSON row per call with every field the test varies. The checks rely on rows being
 * ordered by dispatchCloudTime and on dispatchType choosing the sign.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Cloud records: incoming records in "+", outgoing ones in "-", newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCloudDetailActivityTest {

    /**
     * Inserts one row keyed by recordNo. Time is a plain long, so a larger value is the newer
     * record. Clouds is a double that the screen shows with two decimals.
     */
    private static void record(int personIdNo, String content, int dispatchType, double clouds, long time) {
        JsonObject record = new JsonObject();
        record.addProperty("personIdNo", personIdNo);
        record.addProperty("content", content);
        record.addProperty("dispatchType", dispatchType);
        record.addProperty("dispatchCloudNumber", clouds);
        record.addProperty("dispatchCloudTime", time);
        Store.insert("cloudRecord", "recordNo", record);
    }

    @Test
    public void recordsShowTheirDirection() throws Exception {
        int user = LoggedIn.as("13800001011", "123456").getPersonIdNo();
        // Type 1 is written at time 1000 and type 0 at time 2000. The later type 0 record must
        // come first and carry the minus sign.
        record(user, "充值卡充值", 1, 100, 1000L);
        record(user, "赠送给李明", 0, 20, 2000L);
        MyCloudDetailActivity detail = Robolectric.buildActivity(MyCloudDetailActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
        // A ListView adapter also counts header and footer views, so both are subtracted. The wait
        // ends once exactly two data rows have arrived.
        VolleyWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Position getHeaderViewsCount() is the first data row, so header views never shift the
        // rows being checked.
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("赠送给李明", ((TextView) newest.findViewById(R.id.tv_content)).getText().toString());
        // An amount of 20 shows as -20.00朵: two decimals, with the minus sign coming from
        // dispatchType 0.
        assertEquals("-20.00朵", ((TextView) newest.findViewById(R.id.tv_count)).getText().toString());
        View older = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("+100.00朵", ((TextView) older.findViewById(R.id.tv_count)).getText().toString());
    }
}
